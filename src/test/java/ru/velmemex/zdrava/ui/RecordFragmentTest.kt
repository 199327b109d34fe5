/*
 * Drives the Record screen of MainActivity: taps start and stop, feeds GPS fixes through the
 * shadow LocationManager, and checks the speed and distance labels, the map polyline, the GPX text
 * in workout.tmp and the workout the server then lists. Robolectric does not run started services
 * by itself, so each click is followed by runServiceCommands, which takes the intents sent to
 * LocationService and delivers them to one ServiceController kept in service, destroying it on the
 * stop action. Setup grants location permissions and logs in as ANNA before the activity is built
 * with the openRecordFragment extra.
 */
package ru.velmemex.zdrava.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ru.velmemex.zdrava.ANNA
import ru.velmemex.zdrava.ANNA_PASSWORD
import ru.velmemex.zdrava.LocationService
import ru.velmemex.zdrava.MainActivity
import ru.velmemex.zdrava.R
import ru.velmemex.zdrava.answerPermissions
import ru.velmemex.zdrava.data.AppPreferences
import ru.velmemex.zdrava.fix
import ru.velmemex.zdrava.logInAs
import ru.velmemex.zdrava.stubFeed
import ru.velmemex.zdrava.waitFor

@RunWith(RobolectricTestRunner::class)
class RecordFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * Null until the first command arrives, and again after a stop destroys the service.
     */
    private var service: ServiceController<LocationService>? = null
    /**
     * Raised on each command, so every onStartCommand call gets a new id, as the system would
     * give.
     */
    private var startId = 0
    /**
     * Base time of the fixes; gps() adds its seconds to it.
     */
    private val start = System.currentTimeMillis()

    @Before
    fun openTheRecordScreen() {
        // The companion's flags outlive a test in this JVM, as they outlive a service in the app.
        LocationService.isLocationUpdatesRunning = false
        LocationService.isLocationUpdatesPaused = false
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        logInAs(app, ANNA, ANNA_PASSWORD)
        val intent = Intent(app, MainActivity::class.java).putExtra("openRecordFragment", true)
        screen = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = screen.get()
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Start and stop send intents to the service, so they are delivered right after the click.
        runServiceCommands()
    }

    // The host runs the commands that the app sent to LocationService.
    private fun runServiceCommands() {
        while (true) {
            // nextStartedService takes the intent off the queue, so the loop ends once every
            // pending command is delivered.
            val command = shadowOf(app).nextStartedService ?: break
            // The first command creates the service, and later ones reuse it, as a running service
            // receives further start calls.
            val controller = service ?: Robolectric.buildService(LocationService::class.java, command).create()
            service = controller
            controller.withIntent(command).startCommand(0, ++startId)
            // After a stop the controller is destroyed and dropped, so the next start builds a new
            // service.
            if (command.action == LocationService.ACTION_STOP_LOCATION_UPDATES) {
                controller.destroy()
                service = null
            }
        }
    }

    private fun gps(latitude: Double, seconds: Int, speed: Float = 3f) {
        val locationManager = app.getSystemService(LocationManager::class.java)
        // Only latitude moves, and 0.001° of it is about 111.3 m; altitude is 150 plus the
        // seconds, so the fix at 120 s sits at 270 m.
        shadowOf(locationManager).simulateLocation(fix(latitude, 37.0, 150.0 + seconds, start + seconds * 1000L, speed))
        // Runs the location callback and the UI updates it posts before the next check.
        ShadowLooper.idleMainLooper()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * The .gpx files in filesDir; empty once the upload has deleted the recorded track.
     */
    private fun recorded() = app.filesDir.listFiles()!!.filter { it.name.endsWith(".gpx") }

    @Test
    fun recordingIsShownSavedAndUploaded() {
        click(R.id.start_button)
        // The foreground notification's content intent must carry openRecordFragment, the extra
        // that MainActivity opens this screen with.
        val notification = shadowOf(service!!.get()).lastForegroundNotification
        assertTrue(shadowOf(notification.contentIntent).savedIntent.getBooleanExtra("openRecordFragment", false))
        // While recording, the activity type cannot be changed and the stop button is shown.
        assertFalse(activity.findViewById<View>(R.id.buttonActivityType).isEnabled)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.stop_button).visibility)

        gps(55.000, 0)
        gps(55.001, 40)
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        // The second fix appears with seven decimals, as GPXWriter formats coordinates.
        assertTrue(File(app.filesDir, "workout.tmp").readText().contains("<trkpt lat=\"55.0010000\" lon=\"37.0000000\">"))
        gps(55.002, 80)
        gps(55.003, 120)
        // 3 m/s of the last fix × 3.6 = 10.8 km/h; three steps of 0.001° at about 111.3 m each
        // make 334.0 m.
        assertEquals("Скорость\n10.8 км/ч", text(R.id.speedTextView))
        assertEquals("Расстояние\n334.0 м", text(R.id.distanceTextView))
        // The first overlay is the track, with one point for each accepted fix.
        val track = activity.findViewById<MapView>(R.id.mapView).overlays.first() as Polyline
        assertEquals(listOf(55.0, 55.001, 55.002, 55.003), track.actualPoints.map { it.latitude })

        click(R.id.stop_button)
        // Stop sends the stop command, after which the track is uploaded, deleted and confirmed by
        // a toast.
        waitFor("the upload") { recorded().isEmpty() && ShadowToast.getTextOfLatestToast() == "Тренировка загружена" }
        assertTrue(activity.findViewById<View>(R.id.buttonActivityType).isEnabled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.stop_button).visibility)
        val feed = stubFeed(AppPreferences(app).getValue("token", "")!!)
        // The newest workout in the feed is the one with the highest id.
        val workout = (0 until feed.length()).map { feed.getJSONObject(it) }.maxBy { it.getInt("id") }
        assertEquals("Тренировка", workout.getString("name"))
        // The expected distance comes from Location.distanceBetween over the same 0.003° span and
        // is compared in km within 2 m.
        val metres = FloatArray(1).also { Location.distanceBetween(55.0, 37.0, 55.003, 37.0, it) }[0]
        assertEquals(metres / 1000.0, workout.getDouble("distance"), 0.002)
        // Altitudes 150, 190, 230 and 270 m rise throughout, giving a gain of 120 m.
        assertEquals(120.0, workout.getDouble("elevationGain"), 0.01)
    }

    @Test
    fun activityTypeIsChosenSavedAndGivenToTheTrack() {
        click(R.id.buttonActivityType)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Велосипед", "Бег", "Ходьба"), (0..2).map { dialog.listView.adapter.getItem(it).toString() })
        // Position 1 is the second entry of the list above; choosing it must close the dialog and
        // store it under activity_type.
        dialog.listView.performItemClick(null, 1, 1)
        assertFalse(dialog.isShowing)
        assertEquals("Бег", AppPreferences(app).getValue("activity_type", ""))
        val button = activity.findViewById<MaterialButton>(R.id.buttonActivityType)
        assertEquals(R.drawable.activity_run, shadowOf(button.icon).createdFromResId)

        click(R.id.start_button)
        // The chosen type goes into the <type> element of the GPX header when recording starts.
        assertTrue(File(app.filesDir, "workout.tmp").readText().contains("<type>Бег</type>"))
    }

    @Test
    fun slowFixesAndPausesAddNothingToTheTrack() {
        click(R.id.start_button)
        gps(55.000, 0)
        gps(55.001, 40)
        // A fix at 0.2 m/s is left out: the speed shows 0.0 and the distance stays at one step,
        // 111.3 m.
        gps(55.002, 80, speed = 0.2f)
        assertEquals("Скорость\n0.0 км/ч", text(R.id.speedTextView))
        assertEquals("Расстояние\n111.3 м", text(R.id.distanceTextView))

        // A second tap on start pauses the recording instead of starting it again.
        click(R.id.start_button)
        assertEquals("Продолжить", text(R.id.start_button))
        assertEquals("Запись на паузе", text(R.id.speedTextView))
        assertTrue(LocationService.isLocationUpdatesPaused)
        // A fix far north at 55.010 during the pause must change neither the label nor the track.
        gps(55.010, 120)
        assertEquals("Запись на паузе", text(R.id.speedTextView))

        click(R.id.start_button)
        assertEquals("Пауза", text(R.id.start_button))
        // After resuming, the fix at 55.003 counts from 55.001: 0.002° ≈ 222.7 m, so the total is
        // 111.3 + 222.7 = 334.0 m, and the slow and paused fixes stay out of the track.
        gps(55.003, 160)
        assertEquals("Скорость\n10.8 км/ч", text(R.id.speedTextView))
        assertEquals("Расстояние\n334.0 м", text(R.id.distanceTextView))
        val track = activity.findViewById<MapView>(R.id.mapView).overlays.first() as Polyline
        assertEquals(listOf(55.0, 55.001, 55.003), track.actualPoints.map { it.latitude })
    }

    @Test
    fun stateIsSavedWithTheRecordScreenOnTheBackStack() {
        // InfoFragment replaces the Record screen on the back stack, so RecordFragment loses its
        // view but keeps existing.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, InfoFragment()).addToBackStack(null).commit()
        activity.supportFragmentManager.executePendingTransactions()
        // With no assertions, the test passes as long as pausing, stopping and saving state throw
        // nothing.
        screen.pause().stop().saveInstanceState(Bundle())
    }

    @Test
    fun startAsksForLocationFirst() {
        val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app).denyPermissions(*location)
        click(R.id.start_button)
        // Without permission, start sends no command and starts the permission request activity
        // instead.
        assertFalse(LocationService.isLocationUpdatesRunning)
        val request = shadowOf(activity).nextStartedActivity

        shadowOf(app).grantPermissions(*location)
        // The shadow grant comes first, so that the permission check made when the result arrives
        // sees it granted.
        answerPermissions(activity, request, location, PackageManager.PERMISSION_GRANTED)
        // The granted result makes the screen send the start command, delivered here.
        runServiceCommands()
        assertTrue(LocationService.isLocationUpdatesRunning)
    }
}
