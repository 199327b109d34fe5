/*
 * Hosts three screens in one fragment container switched by a bottom navigation bar: feed, workout
 * recording and profile. On creation it opens the recording screen when launched with the
 * openRecordFragment extra from the tracking notification. Otherwise it shows the feed on a fresh
 * start. It also asks FileUploader to send any files already present.
 */
package ru.velmemex.zdrava

import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomnavigation.BottomNavigationView

import ru.velmemex.zdrava.tools.FileUploader
import ru.velmemex.zdrava.ui.InfoFragment
import ru.velmemex.zdrava.ui.RecordFragment
import ru.velmemex.zdrava.ui.feed.FeedFragment

class MainActivity : AppCompatActivity() {
    private var navView: BottomNavigationView? = null
    private val fileUploader = FileUploader(this)
    /**
     * Both flags are set only by openRecordFragment.
     */
    private var isNotificationClicked = false
    private var isRecordFragmentSelected = false

    // открывает фрагмент записи тренировки и выделяет его в нижней панели
    private fun openRecordFragment() {
        isNotificationClicked = true
        isRecordFragmentSelected = true
        title = "Запись тренировки"
        // commitNow replaces the fragment synchronously, so it is attached before the bar
        // selection changes.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, RecordFragment())
            .commitNow()
        // During onCreate this runs before the item listener is attached, so it only marks the bar
        // item.
        navView?.selectedItemId = R.id.navigation_record
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val data: Uri? = intent.data
        if (data != null) {
            val scheme = data.scheme
            val host = data.host
            val path = data.path
        }


        navView = findViewById(R.id.bottomNavigationView)

        // The extra is put by the intent behind the LocationService notification.
        if (intent?.getBooleanExtra("openRecordFragment", false) == true) {
            openRecordFragment()
        } else if (savedInstanceState == null) {
            title = "Лента событий"
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    FeedFragment.newInstance("0")
                )
                .commitNow()
        }

        // Each item replaces the container and returns true so the bar marks it; unknown ids
        // return false and leave the selection unchanged.
        navView?.setOnItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.navigation_home -> {
                    title = "Лента событий"
                    supportFragmentManager.beginTransaction()
                        .replace(
                            R.id.fragment_container,
                            FeedFragment.newInstance("0")
                        )
                        .commitNow()
                    true
                }

                R.id.navigation_record -> {
                    title = "Запись тренировки"
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, RecordFragment())
                        .commitNow()
                    true
                }

                R.id.navigation_profile -> {
                    title = "Ваш профиль"
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, InfoFragment())
                        .commitNow()
                    true
                }

                else -> false
            }
        }

        // Runs on every activity creation, including recreation.
        fileUploader.uploadExistingFiles()

        // Check if the notification was clicked and the RecordFragment was not selected
        if (isNotificationClicked && !isRecordFragmentSelected) {
            openRecordFragment()
        }


    }
}
