/*
 * Inflates the generated bindings of the feed card, feed fragment and record fragment layouts, and
 * checks that each listed field is non-null and that root is the expected top view. The second
 * test removes one view before bind() and checks that the NullPointerException names the missing
 * id by its full resource name.
 */
package ru.velmemex.zdrava.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.velmemex.zdrava.R

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    // A themed context, as the fragments inflate with, since the layouts hold Material widgets.
    private val inflater = LayoutInflater.from(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())

    @Test
    fun bindingsGiveEveryViewOfTheirLayouts() {
        val card = FeedItemLayoutBinding.inflate(inflater)
        // The card view itself is the layout's top element, so root and feedItemCardView must be
        // the same object.
        assertSame(card.root, card.feedItemCardView)
        listOf(card.buttonComments, card.buttonLike, card.buttonShare, card.feedItemAvgElevation, card.feedItemAvgSpeed,
            card.feedItemDistance, card.feedItemImageView, card.feedItemTitleTextView, card.feedItemUnderImageHr,
            card.feedItemUserName).forEach { assertNotNull(it) }

        val feed = FragmentFeedBinding.inflate(inflater)
        assertSame(feed.root, feed.container)
        listOf(feed.feedList, feed.recyclerView, feed.swipeRefreshLayout).forEach { assertNotNull(it) }

        val record = FragmentRecordBinding.inflate(inflater)
        // The map field is checked by id, which shows that the binding picked the view with
        // R.id.mapView.
        assertEquals(R.id.mapView, record.mapView.id)
        listOf(record.buttonActivityType, record.buttonRoutes, record.distanceTextView, record.mapContainer,
            record.speedTextView, record.startButton, record.stopButton).forEach { assertNotNull(it) }
    }

    @Test
    fun aMissingViewIsNamed() {
        // Inflated with no parent, so the bare tree can be changed before bind() is called on it.
        val root = inflater.inflate(R.layout.feed_item_layout, null)
        val userName = root.findViewById<android.view.View>(R.id.feedItemUserName)
        (userName.parent as ViewGroup).removeView(userName)
        val error = assertThrows(NullPointerException::class.java) { FeedItemLayoutBinding.bind(root) }
        // The message holds the resource name in package:id/name form.
        assertEquals("Missing required view with ID: ru.velmemex.zdrava:id/feedItemUserName", error.message)
    }
}
