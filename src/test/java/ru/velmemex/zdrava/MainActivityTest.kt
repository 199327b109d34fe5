/*
 * Drives MainActivity under Robolectric and checks which fragment fills fragment_container and
 * which title the activity shows for each bottom-navigation tab. The first test also counts Volley
 * NetworkDispatcher threads before and after the tab round trip, and waits for the feed replies,
 * so that nothing started by the feed is still running afterwards. The second test checks that the
 * openRecordFragment extra opens the Record screen with its tab selected.
 */
package ru.velmemex.zdrava

import android.content.Intent
import android.widget.TextView
import com.android.volley.NetworkDispatcher
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import ru.velmemex.zdrava.ui.InfoFragment
import ru.velmemex.zdrava.ui.RecordFragment
import ru.velmemex.zdrava.ui.feed.FeedFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Returns whatever fragment currently sits in fragment_container; each check compares its
     * class after a navigation change.
     */
    private fun shown(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun tabsSwitchScreensAndTitles() {
        // Counts live threads that are Volley dispatchers; the count taken after setup must equal
        // the one taken at the end.
        fun requestThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val threads = requestThreads()
        assertTrue(shown(activity) is FeedFragment)
        assertEquals("Лента событий", activity.title)

        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // The order of the menu is checked as well: items 0, 1 and 2 must carry these titles in
        // this order.
        assertEquals(listOf("Лента", "Запись", "Профиль"), (0..2).map { navigation.menu.getItem(it).title.toString() })
        // Setting selectedItemId acts like a tap, so the activity's listener swaps the fragment
        // and the title.
        navigation.selectedItemId = R.id.navigation_record
        assertTrue(shown(activity) is RecordFragment)
        assertEquals("Запись тренировки", activity.title)

        navigation.selectedItemId = R.id.navigation_profile
        assertTrue(shown(activity) is InfoFragment)
        assertEquals("Ваш профиль", activity.title)
        // startsWith lets text after the version number vary without failing the check.
        assertTrue(activity.findViewById<TextView>(R.id.versionTextView).text.startsWith("Версия приложения: 0.1.7"))

        navigation.selectedItemId = R.id.navigation_home
        assertTrue(shown(activity) is FeedFragment)
        assertEquals("Лента событий", activity.title)
        // Not logged in, each feed is refused; the replies are awaited so that none outlives the test.
        waitFor("both feeds' replies") { ShadowToast.shownToastCount() == 2 }
        assertEquals(threads, requestThreads())
    }

    @Test
    fun notificationExtraOpensTheRecordScreen() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("openRecordFragment", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertTrue(shown(activity) is RecordFragment)
        assertEquals("Запись тренировки", activity.title)
        // The selected tab must follow the shown fragment, not only the title.
        assertEquals(R.id.navigation_record, activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
    }
}
