/*
 * Drives LoginActivity, built in a field initializer, so JUnit's new instance per test gives each
 * test a fresh activity; logIn fills both fields and taps login. A good login must store auth,
 * token and userId and open MainActivity, and a later start must skip straight ahead. Empty fields
 * are refused locally, while a wrong password is refused by the server's reply. Register opens the
 * web page, and the location request repeats until the user denies it for good, with the
 * notification channel created.
 */
package ru.velmemex.zdrava.ui.login

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.velmemex.zdrava.ANNA
import ru.velmemex.zdrava.ANNA_PASSWORD
import ru.velmemex.zdrava.MainActivity
import ru.velmemex.zdrava.R
import ru.velmemex.zdrava.answerPermissions
import ru.velmemex.zdrava.data.AppPreferences
import ru.velmemex.zdrava.waitFor

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun logIn(email: String, password: String) {
        activity.findViewById<EditText>(R.id.email_edit_text).setText(email)
        activity.findViewById<EditText>(R.id.password_edit_text).setText(password)
        activity.findViewById<Button>(R.id.login_button).performClick()
    }

    @Test
    fun loggingInStoresTheTokenAndOpensTheMainScreen() {
        logIn(ANNA, ANNA_PASSWORD)
        // Login answers asynchronously; the activity finishing marks the move to MainActivity.
        waitFor("the main screen") { activity.isFinishing }

        val preferences = AppPreferences(app)
        assertEquals("true", preferences.getValue("auth", "false"))
        assertEquals(48, preferences.getValue("token", "")!!.length)
        // ANNA's account comes back with userId 1.
        assertEquals("1", preferences.getValue("userId", "0"))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Logged in, the next start goes straight on to the main screen.
        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With auth stored, a fresh LoginActivity finishes during setup and starts MainActivity.
        assertTrue(next.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun wrongOrMissingCredentialsShowTheirMessage() {
        logIn("", ANNA_PASSWORD)
        // An empty e-mail or password is refused at once by a toast, before any request, so both
        // toasts are counted without waiting.
        assertEquals(app.getString(R.string.invalid_username), ShadowToast.getTextOfLatestToast())
        logIn(ANNA, "")
        assertEquals(app.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast())
        assertEquals(2, ShadowToast.shownToastCount())

        logIn(ANNA, "not-her-password")
        // The third toast comes from the server's reply, so it is awaited.
        waitFor("the server's answer") { ShadowToast.shownToastCount() == 3 }
        assertEquals("Неверный e-mail или пароль", ShadowToast.getTextOfLatestToast())
        // A refused login keeps the screen open and auth false.
        assertFalse(activity.isFinishing)
        assertEquals("false", AppPreferences(app).getValue("auth", "false"))
    }

    @Test
    fun registerOpensTheRegisterPage() {
        activity.findViewById<Button>(R.id.registerButton).performClick()
        val intent = shadowOf(app).nextStartedActivity
        // Registration happens in a browser through ACTION_VIEW on the register page's URI.
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://app.example/auth/register"), intent.data)
    }

    @Test
    fun asksForLocationUntilDeniedForGoodAndCreatesTheChannel() {
        val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Answers the pending request with a denial; the rationale flag is true unless forGood,
        // and the next started activity is peeked without being taken.
        fun deny(forGood: Boolean): Intent? {
            val request = shadowOf(activity).nextStartedActivity
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.action)
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(location[0], !forGood)
            answerPermissions(activity, request, location, PackageManager.PERMISSION_DENIED)
            return shadowOf(activity).peekNextStartedActivity()
        }
        // While a rationale may still be shown, a denial is followed by a new request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, deny(forGood = false)!!.action)
        // Once denied for good, no new request follows.
        assertNull(deny(forGood = true))

        val notifications = app.getSystemService(NotificationManager::class.java)
        // The channel with id "Zdrava" exists after the activity has started.
        assertNotNull(notifications.getNotificationChannel("Zdrava"))
    }
}
