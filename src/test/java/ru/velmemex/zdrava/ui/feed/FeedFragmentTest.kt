/*
 * Checks the feed screen against real uploads. feedOfAnna logs in as BORIS and then ANNA, uploads
 * one writeTrack route (2.2 km, 20 minutes, 30 m climb) for each, opens MainActivity as ANNA and
 * waits until the list has laid out at least two cards. The tests read a card's texts, the share
 * text of each card, and the feed's reaction to an account with no workouts and to a token the
 * server refuses. One test calls FeedAdapter directly to check that rebinding one holder updates
 * its image views.
 */
package ru.velmemex.zdrava.ui.feed

import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.velmemex.zdrava.ANNA
import ru.velmemex.zdrava.ANNA_PASSWORD
import ru.velmemex.zdrava.BORIS
import ru.velmemex.zdrava.BORIS_PASSWORD
import ru.velmemex.zdrava.MainActivity
import ru.velmemex.zdrava.R
import ru.velmemex.zdrava.VERA
import ru.velmemex.zdrava.VERA_PASSWORD
import ru.velmemex.zdrava.data.AppPreferences
import ru.velmemex.zdrava.logInAs
import ru.velmemex.zdrava.stubFeed
import ru.velmemex.zdrava.ui.login.LoginActivity
import ru.velmemex.zdrava.uploadTrack
import ru.velmemex.zdrava.waitFor

@RunWith(RobolectricTestRunner::class)
class FeedFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    // A day ahead, so that these two are the newest workouts in the feed; of the same start, the later upload (Anna's) comes first.
    private val start = System.currentTimeMillis() + 86_400_000
    /**
     * start in the names makes each run's titles differ from those of other runs.
     */
    private val annasRun = "Anna's run $start"
    private val borisRun = "Boris's run $start"

    private fun feedOfAnna(): RecyclerView {
        // BORIS uploads first and ANNA last, so ANNA's session is the stored one when MainActivity
        // opens.
        logInAs(app, BORIS, BORIS_PASSWORD)
        uploadTrack(app, borisRun, start)
        logInAs(app, ANNA, ANNA_PASSWORD)
        uploadTrack(app, annasRun, start)
        val list = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recycler_view)
        // Waiting for the holder at position 1 as well as the count ensures the second card is
        // laid out before it is read.
        waitFor("the feed") { list.adapter!!.itemCount >= 2 && list.findViewHolderForAdapterPosition(1) != null }
        return list
    }

    private fun card(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
    private fun text(card: View, id: Int) = card.findViewById<TextView>(id).text.toString()

    @Test
    fun feedShowsACardAWorkout() {
        val card = card(feedOfAnna(), 0)
        assertEquals(annasRun, text(card, R.id.feed_item_title_text_view))
        assertEquals("Анна Смирнова", text(card, R.id.feedItemUserName))
        // writeTrack's 0.02° of latitude is about 2.23 km; over 20 minutes that is 2.23 × 3 ≈ 6.7
        // km/h, and only the rise from 100 to 130 m counts as gain.
        assertEquals("Дистанция:\n2.2 км", text(card, R.id.feedItemDistance))
        assertEquals("Ср. скорость:\n6.7 км/ч", text(card, R.id.feedItemAvgSpeed))
        assertEquals("Набор:\n30.0 м", text(card, R.id.feedItemAvgElevation))
        assertEquals("0", text(card, R.id.buttonComments))
        assertEquals("0", text(card, R.id.buttonLike))
        assertEquals(View.GONE, card.findViewById<View>(R.id.feed_item_image_view).visibility)
    }

    @Test
    fun aReusedCardShowsTheImageOfItsNewWorkout() {
        // Only imageUrl differs between the two items.
        fun workout(imageUrl: String) = FeedItem(1, 1, "Run", "", imageUrl, "Анна Смирнова", 1.0, 1.0, 1.0, "", 0, 0)
        val adapter = FeedAdapter()
        // The parent carries the app's theme, which the card's Material widgets need.
        val holder = adapter.onCreateViewHolder(FrameLayout(ContextThemeWrapper(app, R.style.Theme_Zdrava)), 0)
        // Binding the "null" item and then the one with a URL to the same holder checks that the
        // second bind shows the image and its rule again.
        adapter.updateFeed(listOf(workout("null"), workout("file:///no/photo.jpg")))
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.feed_item_image_view).visibility)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.feedItemUnderImageHr).visibility)
    }

    @Test
    fun shareWordsOnesOwnAndAnothersWorkout() {
        val list = feedOfAnna()
        // Maps each workout name to its id in the feed fetched with ANNA's stored token.
        val ids = stubFeed(AppPreferences(app).getValue("token", "")!!).let { feed ->
            (0 until feed.length()).map { feed.getJSONObject(it) }.associate { it.getString("name") to it.getInt("id") }
        }
        fun shared(position: Int): String {
            card(list, position).findViewById<View>(R.id.buttonShare).performClick()
            // Share starts a chooser; the intent inside it carries the message in EXTRA_TEXT.
            val chooser = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        }
        // Card 0 is ANNA's own and gets the first-person text; card 1 is BORIS's and names him.
        assertEquals("Посмотри мою тренировку в Zdrava: https://sports-tracker.example/activities/${ids[annasRun]}", shared(0))
        assertEquals("Посмотри тренировку спортсмена Борис Кузнецов в Zdrava: https://sports-tracker.example/activities/${ids[borisRun]}", shared(1))
    }

    @Test
    fun emptyFeedAndUnknownToken() {
        logInAs(app, VERA, VERA_PASSWORD)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // An account whose feed is empty gets the feed_no_workouts_found toast.
        waitFor("the empty feed") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.feed_no_workouts_found) }

        // With a token the server refuses, the feed sends the user back to LoginActivity, shows
        // the refusal and resets auth to false.
        AppPreferences(app).saveValue("token", "not-a-token")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Peeks rather than takes, and allows null until the reply has arrived.
        waitFor("the way back to login") { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertEquals("Unauthorized access", ShadowToast.getTextOfLatestToast())
        assertEquals("false", AppPreferences(app).getValue("auth", "false"))
    }
}
