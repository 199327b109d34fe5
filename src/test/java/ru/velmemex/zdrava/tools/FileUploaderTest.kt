/*
 * Exercises FileUploader against the server while logged in as ANNA, which @Before does for each
 * test. One test opens MainActivity and expects a leftover .gpx track in filesDir to be uploaded
 * and deleted, while another file in the same folder stays. The other test shows that a Wi-Fi-only
 * setting without Wi-Fi, and a 401 reply, each leave the track file in place. Uploads finish
 * asynchronously, so their results are awaited through waitFor on the main looper.
 */
package ru.velmemex.zdrava.tools

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import ru.velmemex.zdrava.ANNA
import ru.velmemex.zdrava.ANNA_PASSWORD
import ru.velmemex.zdrava.MainActivity
import ru.velmemex.zdrava.R
import ru.velmemex.zdrava.data.AppPreferences
import ru.velmemex.zdrava.logInAs
import ru.velmemex.zdrava.waitFor
import ru.velmemex.zdrava.writeTrack

@RunWith(RobolectricTestRunner::class)
class FileUploaderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val preferences = AppPreferences(app)

    @Before
    fun logIn() {
        logInAs(app, ANNA, ANNA_PASSWORD)
    }

    @Test
    fun leftoverWorkoutsAreUploadedWhenTheMainScreenOpens() {
        val gpx = writeTrack(app, "2026-12-01_08-00-00", 0)
        val other = File(app.filesDir, "notes.txt").apply { writeText("not a workout") }
        // Opened on the Record tab, so that no feed request outlives the test.
        val intent = Intent(app, MainActivity::class.java).putExtra("openRecordFragment", true)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        waitFor("the leftover upload") { !gpx.exists() }
        // Only the .gpx file is picked up; the .txt beside it must survive.
        assertTrue(other.exists())
    }

    @Test
    fun failedOrHeldUploadsKeepTheFile() {
        preferences.saveValue("upload.only.with.wifi", "true")
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Marks Wi-Fi as disconnected in the shadow ConnectivityManager, so the Wi-Fi-only check
        // refuses to send.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val held = writeTrack(app, "held", 0)
        FileUploader(app).uploadFile(held)
        // Read right after the call with no waiting, so the refusal comes before any request is
        // made.
        assertEquals(app.getString(R.string.wifi_not_available), ShadowToast.getTextOfLatestToast())

        preferences.saveValue("upload.only.with.wifi", "false")
        // A token the server does not know makes it answer 401, which the uploader logs under the
        // tag UPLOAD.
        preferences.saveValue("token", "not-a-token")
        val rejected = writeTrack(app, "rejected", 0)
        FileUploader(app).uploadFile(rejected)
        waitFor("the server's refusal") {
            ShadowLog.getLogsForTag("UPLOAD").any { it.msg == "Upload failed with response code: 401" }
        }
        // Neither the held nor the rejected upload deletes its file.
        assertTrue(rejected.exists())
        assertTrue(held.exists())
    }
}
