/*
 * Records a GPS workout in a started foreground service, driven by intents carrying the four
 * companion actions: start, pause, resume and stop. Each GPS fix adds to a running distance. When
 * moving, the fix is also buffered and broadcast as "locationUpdated" for the UI. A handler writes
 * the buffer into a GPX temp file every 30 seconds while tracking is active. On stop, the
 * remaining points and a footer are written, and the file is renamed from the current time and
 * handed to FileUploader.
 */
package ru.velmemex.zdrava

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder

import androidx.core.app.ActivityCompat

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.velmemex.zdrava.data.AppPreferences
import ru.velmemex.zdrava.tools.CommonHelpers
import ru.velmemex.zdrava.tools.FileUploader
import ru.velmemex.zdrava.tools.GPXWriter

class LocationService : Service() {

    private lateinit var locationListener: LocationListener
    private lateinit var locationManager: LocationManager
    /**
     * Previous fix, used only to measure the step to the next one; it is null until the first fix
     * arrives.
     */
    private var lastLocation: Location? = null
    /**
     * Meters summed from Location.distanceTo over every consecutive pair of fixes, including slow
     * fixes that are never buffered.
     */
    private var totalDistance = 0.0f
    /**
     * Fixes waiting to be written to the GPX file; the listener fills it and each flush empties
     * it.
     */
    private val locationList: ArrayList<Location> = ArrayList()
    private lateinit var tempFile: File

    /**
     * Created with no looper argument, so it posts to the thread that builds the service, the main
     * thread, where location callbacks from onStartCommand's request also arrive.
     */
    private val handler = Handler()
    private val writeInterval: Long = 30000 // 30 секунд


    companion object {
        /**
         * Kept in the companion so other classes can read tracking state; a pause sets running to
         * false as well, so running means fixes are currently requested.
         */
        var isLocationUpdatesRunning = false
        var isLocationUpdatesPaused = false

        const val ACTION_START_LOCATION_UPDATES = "ACTION_START_LOCATION_UPDATES"
        const val ACTION_STOP_LOCATION_UPDATES = "ACTION_STOP_LOCATION_UPDATES"
        const val ACTION_PAUSE_LOCATION_UPDATES = "ACTION_PAUSE_LOCATION_UPDATES"
        const val ACTION_RESUME_LOCATION_UPDATES = "ACTION_RESUME_LOCATION_UPDATES"

    }


    /**
     * Reschedules itself only while tracking and not paused, so a pause or stop ends the loop at
     * its next tick, and a start or resume must post it again.
     */
    private val writeLocationListRunnable = object : Runnable {
        override fun run() {
            if (isLocationUpdatesRunning && !isLocationUpdatesPaused) {
                writeLocationListToFile(tempFile, locationList)
                locationList.clear()
                handler.postDelayed(this, writeInterval)
            }
        }
    }



    override fun onCreate() {
        super.onCreate()
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {

                val locationIntent = Intent("locationUpdated")
                val latitude = CommonHelpers.roundedLatLong(location.latitude)
                val longitude = CommonHelpers.roundedLatLong(location.longitude)
                val speed = CommonHelpers.getSpeed(location.speed)
                val altitude = location.altitude

                // Example: two fixes 12.5 m apart raise totalDistance by 12.5; the first fix only
                // seeds lastLocation.
                if (lastLocation != null) {
                    val distanceToLastLocation = location.distanceTo(lastLocation)
                    totalDistance += distanceToLastLocation
                }
                lastLocation = location

                // Below 0.5 m/s the fix still counts toward distance but is not saved to the
                // track, and the broadcast carries only a speed of 0.
                if (location.speed >= 0.5) {
                    locationIntent.putExtra("latitude", CommonHelpers.roundedLatLong(latitude))
                    locationIntent.putExtra("longitude", CommonHelpers.roundedLatLong(longitude))
                    // Location.speed is in meters per second, and multiplying by 3.6 gives km/h,
                    // so 2.5 m/s becomes 9.
                    locationIntent.putExtra("speed", CommonHelpers.getSpeed(speed * 3.6F))
                    locationIntent.putExtra("altitude", String.format("%.1f", altitude))
                    locationIntent.putExtra("distance", totalDistance)


                    locationList.add(location)

                    sendBroadcast(locationIntent)
                } else {
                    locationIntent.putExtra("speed", 0.0F)
                    sendBroadcast(locationIntent)
                }
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        }
        // Every later flush and the footer go to this same file until stop renames it.
        tempFile = File(applicationContext.filesDir, "workout.tmp")

        val appPreferences = AppPreferences(this)
        val activityType =
            appPreferences.getValue(
                appPreferences.ACTIVITY_TYPE_KEY,
                appPreferences.DEFAULT_ACTIVITY_TYPE
            )
                ?: appPreferences.DEFAULT_ACTIVITY_TYPE

        val trackName = getString(R.string.workout)
        GPXWriter.createGpxHeader(tempFile, activityType, trackName)

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Start and resume share one path; the permission check returns early only when both fine
        // and coarse location are denied.
        if (intent?.action == ACTION_START_LOCATION_UPDATES || intent?.action == ACTION_RESUME_LOCATION_UPDATES) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Нет разрешения на использование геолокации.
                return super.onStartCommand(intent, flags, startId)
            }


            // Tapping the notification opens MainActivity with openRecordFragment set, which
            // MainActivity reads to show the recording screen.
            val notificationIntent = Intent(this, MainActivity::class.java)
            notificationIntent.putExtra("openRecordFragment", true)
            val pendingIntent = PendingIntent.getActivity(
                this, 0, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE
            )

            val notification = Notification.Builder(this, Zdrava.NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.notification_location_service))
                .setContentText(getString(R.string.notification_location_service_running_in_background))
                .setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build()

            startForeground(1, notification)

            // Uses GPS only, asking for a fix about every second with no distance filter.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                1000, // Минимальное время между обновлениями (мс)
                0f, // Минимальное расстояние между обновлениями (м)
                locationListener
            )

            isLocationUpdatesRunning = true
            isLocationUpdatesPaused = false

            // The first flush comes 30 seconds after a start or resume.
            handler.postDelayed(writeLocationListRunnable, writeInterval)

        } else if (intent?.action == ACTION_STOP_LOCATION_UPDATES) {
            // Flags are cleared first so a pending flush tick finds tracking stopped and does not
            // reschedule; the last points are written by renameAndUploadTempFile instead.
            isLocationUpdatesRunning = false
            isLocationUpdatesPaused = false
            stopForeground(true)
            stopSelf()
            locationManager.removeUpdates(locationListener)

            // Переименование и загрузка на сервер
            renameAndUploadTempFile()
        } else if (intent?.action == ACTION_PAUSE_LOCATION_UPDATES && !isLocationUpdatesPaused) {
            // Pausing only removes updates; buffered points stay in locationList until a later
            // flush or the stop.
            locationManager.removeUpdates(locationListener)
            isLocationUpdatesPaused = true
            isLocationUpdatesRunning = false
        }
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * Clients never bind to it; they reach it through start intents and hear back through the
     * broadcast.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun writeLocationListToFile(tempFile: File, locationList: ArrayList<Location>) {
        GPXWriter.createGpxString(tempFile, locationList)
    }


    /**
     * Writes any buffered points, closes the GPX with a footer, then renames and uploads it; the
     * order matters because the footer must come after the last points.
     */
    private fun renameAndUploadTempFile() {
        // Сохранение оставшихся данных перед загрузкой
        if (locationList.isNotEmpty()) {
            writeLocationListToFile(tempFile, locationList)
            locationList.clear()
        }

        GPXWriter.createGpxFooter(tempFile)

        // The pattern yyyy-MM-dd_HH-mm-ss gives each stop a name unique to the second.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault())
        val currentTime = dateFormat.format(Date())
        val newFileName = "$currentTime.gpx"
        val newFile = File(applicationContext.filesDir, newFileName)
        tempFile.renameTo(newFile)

        val fileUploader = FileUploader(this)
        fileUploader.uploadFile(newFile)
    }

    private fun uploadExistingFiles() {
        val fileUploader = FileUploader(this)
        fileUploader.uploadExistingFiles()
    }

}
