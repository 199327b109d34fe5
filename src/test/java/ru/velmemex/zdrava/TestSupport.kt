package ru.velmemex.zdrava

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import ru.velmemex.zdrava.data.AppPreferences
import ru.velmemex.zdrava.tools.FileUploader
import ru.velmemex.zdrava.tools.GPXWriter

// Accounts of stubs/accounts.csv: Anna and Boris follow each other, Vera follows nobody.
const val ANNA = "anna@zdrava.example"
const val ANNA_PASSWORD = "anna-run-2024"
const val BORIS = "boris@zdrava.example"
const val BORIS_PASSWORD = "boris-bike-2024"
const val VERA = "vera@zdrava.example"
const val VERA_PASSWORD = "vera-walk-2024"

/** Runs the main looper, where Volley, OkHttp's toasts and broadcasts arrive, until the condition holds. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Logs in at the server stand-in directly, as another device of the athlete would. */
fun stubLogin(email: String, password: String): JSONObject {
    val body = JSONObject(mapOf("email" to email, "password" to password, "deviceName" to "test"))
    val connection = URL("https://app.example/api/login").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/json")
    connection.outputStream.use { it.write(body.toString().toByteArray()) }
    return JSONObject(connection.inputStream.bufferedReader().readText())
}

fun stubFeed(token: String): JSONArray {
    val connection = URL("https://sports-tracker.example/api/feed").openConnection() as HttpURLConnection
    connection.setRequestProperty("Authorization", "Bearer $token")
    return JSONObject(connection.inputStream.bufferedReader().readText()).getJSONArray("activities")
}

fun fix(latitude: Double, longitude: Double, altitude: Double, time: Long, speed: Float = 3f) =
    Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        it.altitude = altitude
        it.time = time
        it.speed = speed
        it.accuracy = 5f
        it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

/** Logs in at the stand-in and stores the session as LoginActivity does. */
fun logInAs(context: Context, email: String, password: String) {
    val login = stubLogin(email, password)
    val preferences = AppPreferences(context)
    preferences.saveValue("auth", "true")
    preferences.saveValue("token", login.getString("token"))
    preferences.saveValue("userId", login.getString("userId"))
}

/** A 2.2 km track north along a meridian in 20 minutes, climbing 30 m, as NAME.gpx in filesDir. */
fun writeTrack(context: Context, name: String, start: Long) = File(context.filesDir, "$name.gpx").also {
    GPXWriter.createGpxHeader(it, "run", name)
    GPXWriter.createGpxString(it, listOf(fix(55.0, 37.0, 100.0, start),
        fix(55.01, 37.0, 130.0, start + 600_000), fix(55.02, 37.0, 120.0, start + 1_200_000)))
    GPXWriter.createGpxFooter(it)
}

/** Uploads the track of writeTrack as the app uploads, and waits until it is sent and deleted. */
fun uploadTrack(context: Context, name: String, start: Long) {
    val file = writeTrack(context, name, start)
    FileUploader(context).uploadFile(file)
    waitFor("the upload of $name") { !file.exists() }
}

/** Answers the activity's pending permission request as the user would in the system's dialog. */
fun answerPermissions(activity: Activity, request: Intent, permissions: Array<String>, result: Int) {
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(permissions.size) { result }))
}
