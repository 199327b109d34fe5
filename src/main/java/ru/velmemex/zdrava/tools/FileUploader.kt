/*
 * Sends workout files to the tracking server. uploadFile checks the Wi-Fi-only setting, builds a
 * multipart POST with the stored token and enqueues it on OkHttp, and uploadExistingFiles feeds
 * the .gpx and .fit files of the app's files directory through it. UploadCallback receives the
 * result on an OkHttp thread and uses the main-looper handler made here for toasts. It deletes a
 * file only after a successful upload, so a file left in place is sent again by the next
 * uploadExistingFiles.
 */
package ru.velmemex.zdrava.tools

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import ru.velmemex.zdrava.R
import ru.velmemex.zdrava.data.AppPreferences

class FileUploader(internal val context: Context) {
    fun uploadFile(file: File) {
        // OkHttp calls the callback off the main thread, so toasts are posted through this
        // main-looper handler.
        val handler = Handler(Looper.getMainLooper())

        // The setting is stored as a string, and only "true" in any case makes toBoolean true, so
        // a missing key allows any network. The Toast here is shown on the calling thread, which
        // therefore needs a Looper.
        if (!isWifiConnected() && AppPreferences(context).getValue("upload.only.with.wifi", "false")?.toBoolean() == true) {
            Toast.makeText(context, context.getString(R.string.wifi_not_available), Toast.LENGTH_LONG).show()
            return
        }

        val url = "https://tracker.example/api/upload"
        val token: String = AppPreferences(context).getValue("token", "null") ?: "null"
        val client = OkHttpClient()
        // The file is sent as a single form part named "workout[]", with its own file name and a
        // generic binary media type.
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("workout[]", file.name, file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
            .build()

        val request = Request.Builder()
            .url(url)
            .addHeader("token", token)
            .addHeader("Authorization", "Bearer $token")
            .post(requestBody)
            .build()

        // enqueue returns at once, and the request runs on OkHttp's thread pool.
        client.newCall(request).enqueue(UploadCallback(handler, this, file))
    }

    fun uploadExistingFiles() {
        // listFiles gives null if the directory can't be read, and then nothing is sent. Each
        // matching file gets its own request, and none waits for another.
        context.filesDir.listFiles()?.forEach { file ->
            if (getFileExtension(file) in listOf("gpx", "fit")) {
                uploadFile(file)
            }
        }
    }

    private fun getFileExtension(file: File): String {
        val name = file.name
        val lastIndexOfDot = name.lastIndexOf('.')
        // Returns the text after the last dot: "ride.gpx" gives "gpx", while "ride." and "ride"
        // give "". The caller compares the result case-sensitively.
        return if (lastIndexOfDot == -1 || lastIndexOfDot == name.length - 1) {
            "" // Нет расширения или точка в конце
        } else {
            name.substring(lastIndexOfDot + 1)
        }
    }


    private fun isWifiConnected(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return networkInfo != null && networkInfo.isConnected
    }
}
