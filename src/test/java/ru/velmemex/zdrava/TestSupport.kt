package ru.velmemex.zdrava

import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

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
