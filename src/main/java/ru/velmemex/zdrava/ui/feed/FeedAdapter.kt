/*
 * Shows the workout feed as RecyclerView rows, each filled from one FeedItem. updateFeed replaces
 * the whole list, and RecyclerView then calls onCreateViewHolder and onBindViewHolder for the rows
 * it shows. bind sets the texts, loads the image with Glide and wires the share button. The
 * context saved when a holder is created is shared by all holders, and the share action uses it to
 * read the stored user id.
 */
package ru.velmemex.zdrava.ui.feed

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ru.velmemex.zdrava.R
import ru.velmemex.zdrava.data.AppPreferences

class FeedAdapter : RecyclerView.Adapter<FeedAdapter.FeedViewHolder>() {

    /**
     * Backing list owned by the adapter; positions given to onBindViewHolder index into it, and
     * only updateFeed changes it.
     */
    private val feedItems = mutableListOf<FeedItem>()
    /**
     * Set in onCreateViewHolder, so it exists only after at least one row has been created; the
     * share click depends on that.
     */
    private lateinit var context: Context

    /**
     * Copies the items into the adapter's own list rather than keeping the caller's list, then
     * redraws every row; an empty list clears the feed.
     */
    fun updateFeed(newItems: List<FeedItem>) {
        feedItems.clear()
        feedItems.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.feed_item_layout, parent, false)
        // Overwritten with the parent's context on each call.
        context = parent.context
        return FeedViewHolder(view)
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        val feedItem = feedItems[position]
        holder.bind(feedItem)
    }

    override fun getItemCount(): Int {
        return feedItems.size
    }

    inner class FeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each bind sets the state of every view, visibility included in both directions, because
         * a recycled holder keeps whatever the previous item left there.
         */
        fun bind(feedItem: FeedItem) {
            itemView.findViewById<TextView>(R.id.feed_item_title_text_view).text = feedItem.name
            itemView.findViewById<TextView>(R.id.feedItemUserName).text = feedItem.userName
            val imageView = itemView.findViewById<ImageView>(R.id.feed_item_image_view)

            // Compares against the text "null", so an image URL that arrived as JSON null (read as
            // a string) hides the image and its divider. A recycled row shows them again.
            if (feedItem.imageUrl != "null") {
                imageView.visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.feedItemUnderImageHr).visibility = View.VISIBLE
                Glide.with(itemView.context)
                    .load(feedItem.imageUrl)
                    .into(imageView)
            } else {
                imageView.visibility = View.GONE;
                itemView.findViewById<View>(R.id.feedItemUnderImageHr).visibility = View.GONE;
            }

            // The fragment has already rounded these values to one decimal, so a distance of
            // 12.345 arrives as 12.3 and shows as "12.3 км".
            itemView.findViewById<TextView>(R.id.feedItemDistance).text = "Дистанция:\n${feedItem.distance} км"
            itemView.findViewById<TextView>(R.id.feedItemAvgSpeed).text = "Ср. скорость:\n${feedItem.avgSpeed} км/ч"
            itemView.findViewById<TextView>(R.id.feedItemAvgElevation).text = "Набор:\n${feedItem.elevationGain} м"

            // The comment and like counts are shown as the buttons' own labels.
            itemView.findViewById<TextView>(R.id.buttonComments).text = feedItem.comments.toString()
            itemView.findViewById<TextView>(R.id.buttonLike).text = feedItem.numLikes.toString()

            itemView.findViewById<Button>(R.id.buttonComments).setOnClickListener {

            }

            itemView.findViewById<Button>(R.id.buttonLike).setOnClickListener {

            }

            // The listener captures the item from this bind, so the link always carries the id of
            // the row as it was last bound.
            itemView.findViewById<Button>(R.id.buttonShare).setOnClickListener {
                val shareIntent: Intent = Intent(Intent.ACTION_SEND)
                shareIntent.setType("text/plain")
                val preferences = AppPreferences(context)

                var textMessage = "Посмотри мою тренировку в Zdrava: https://sports-tracker.example/activities/${feedItem.id}"

                // The wording depends on who owns the workout: if the item's user_id differs from
                // the stored "userId" (0 when absent), the text names the athlete. For example,
                // stored 7 and user_id 7 keeps the first-person text.
                if (feedItem.user_id != (preferences.getValue("userId", "0")?.toInt() ?: 0)) {
                    textMessage = "Посмотри тренировку спортсмена ${feedItem.userName} в Zdrava: https://sports-tracker.example/activities/${feedItem.id}"
                }

                shareIntent.putExtra(Intent.EXTRA_TEXT, textMessage)
                // A chooser is shown, so the user picks the target app on every share.
                itemView.context.startActivity(Intent.createChooser(shareIntent, "Поделиться"))
            }
        }

    }
}
