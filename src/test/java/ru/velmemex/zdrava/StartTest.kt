/*
 * Checks that the manifest's launcher intent names LoginActivity, and that this screen inflates
 * with the expected hints on the e-mail and password fields and the expected labels on the login
 * and register buttons.
 */
package ru.velmemex.zdrava

import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.velmemex.zdrava.ui.login.LoginActivity

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsTheLoginScreen() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher is read from the manifest through the package manager, so changing the
        // launcher activity there fails this check.
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        assertEquals("E-mail", activity.findViewById<EditText>(R.id.email_edit_text).hint)
        assertEquals("Пароль", activity.findViewById<EditText>(R.id.password_edit_text).hint)
        assertEquals("Войти", activity.findViewById<Button>(R.id.login_button).text)
        assertEquals("Регистрация", activity.findViewById<Button>(R.id.registerButton).text)
    }
}
