/*
 * Login screen. On creation it asks for location permission if neither fine nor coarse location is
 * granted, and on Android O and later it creates the notification channel. When stored preferences
 * already mark the user as authorized, it goes straight to MainActivity. Otherwise the login
 * button checks that email and password are not empty, then posts them with the device model as
 * JSON through the shared Volley queue. A successful reply stores the auth flag, token and user id
 * in AppPreferences and opens MainActivity; a refused reply or a network error is shown as a
 * toast.
 */
package ru.velmemex.zdrava.ui.login

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject
import ru.velmemex.zdrava.MainActivity
import ru.velmemex.zdrava.R
import ru.velmemex.zdrava.Zdrava
import ru.velmemex.zdrava.data.AppPreferences
import ru.velmemex.zdrava.ui.feed.VolleySingleton
import java.util.HashMap

class LoginActivity : AppCompatActivity() {
    private lateinit var notificationManager: NotificationManager
    /**
     * Ties the result in onRequestPermissionsResult to the request made in
     * checkLocationPermissions.
     */
    private val locationPermissionRequestCode = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Check location permissions
        checkLocationPermissions()

        // Channels exist only from API 26, and notificationManager is assigned only inside this
        // branch, so on older versions it stays uninitialized and reading it would throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(Zdrava.NOTIFICATION_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        // Check if user is already authorized
        if (AppPreferences(this).getValue("auth", "false") == "true") {
            // Reached only when the stored "auth" value is exactly the string "true"; with the
            // "false" default, a fresh install falls through to the login form.
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }

        val loginButton = findViewById<Button>(R.id.login_button)
        loginButton.setOnClickListener {
            val email = findViewById<EditText>(R.id.email_edit_text).text.toString()
            val password = findViewById<EditText>(R.id.password_edit_text).text.toString()

            // Only emptiness is checked, so input made only of spaces still goes to the server.
            if (email.isEmpty()) {
                showErrorMessage(getString(R.string.invalid_username))
                return@setOnClickListener
            }

            if (password.isEmpty()) {
                showErrorMessage(getString(R.string.invalid_password))
                return@setOnClickListener
            }

            loginUser(email, password)
        }

        val registerButton = findViewById<Button>(R.id.registerButton)
        registerButton.setOnClickListener {
            val url = "https://app.example/auth/register"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
    }

    private fun checkLocationPermissions() {
        val fineLocation = Manifest.permission.ACCESS_FINE_LOCATION
        val coarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION
        val fineLocationPermission = ContextCompat.checkSelfPermission(this, fineLocation) == PackageManager.PERMISSION_GRANTED
        val coarseLocationPermission = ContextCompat.checkSelfPermission(this, coarseLocation) == PackageManager.PERMISSION_GRANTED
        // Both permissions are asked for together, and only when neither is held; coarse location
        // alone is enough to skip the dialog.
        if (!fineLocationPermission && !coarseLocationPermission) {
            ActivityCompat.requestPermissions(this, arrayOf(fineLocation, coarseLocation), locationPermissionRequestCode)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationPermissionRequestCode) {
            // Only the first result, fine location, decides here, so granting coarse location
            // alone still counts as refused.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission not granted: ask again, unless the system would no longer show the
                // dialog (denied for good), which would answer at once and ask without end
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    checkLocationPermissions()
                }
            }
        }
    }

    private fun loginUser(email: String, password: String) {
        val url = "https://app.example/api/login"

        val params = HashMap<String, String>()
        params["email"] = email
        params["password"] = password
        params["deviceName"] = Build.MODEL

        // A JSON body with email, password and deviceName.
        val request = JsonObjectRequest(Request.Method.POST, url, JSONObject(params),
            { response ->
                val success = response.getBoolean("success")
                // The message is read before the branch, so a reply without a "message" key throws
                // a JSONException even when success is true.
                val message = response.getString("message")

                if (success) {
                    val preferences = AppPreferences(this)
                    preferences.saveValue("auth", "true")
                    // The token and userId keys are read only on success, so a refused reply does
                    // not need them.
                    preferences.saveValue("token", response.getString("token"))
                    preferences.saveValue("userId", response.getString("userId"))
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    showErrorMessage(message)
                }
            },
            { error ->
                showErrorMessage(error.message)
            }
        )

        // The request runs asynchronously, and Volley delivers both listeners later on the main
        // thread, by which time the user may have left this screen.
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    /**
     * Takes a nullable string so that server messages and Volley error messages share one display
     * path.
     */
    private fun showErrorMessage(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
