/*
 * Handles the outcome of one file upload on OkHttp's callback thread. Failures are logged and
 * shown as a toast. A successful response is announced, its file deleted and its body logged, and
 * any other status is only logged. Toasts go through the handler because this code is not on the
 * main thread.
 */
package ru.velmemex.zdrava.tools

import android.os.Handler
import android.util.Log
import android.widget.Toast
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import ru.velmemex.zdrava.R

class UploadCallback(
    private val handler: Handler,
    private val uploader: FileUploader,
    private val file: File
) : Callback {
    /**
     * A network error leaves the file in place, so it can be sent again later.
     */
    override fun onFailure(call: Call, e: IOException) {
        Log.e("UPLOAD", e.message.toString())
        handler.post {
            Toast.makeText(uploader.context, e.message.toString(), Toast.LENGTH_LONG).show()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            handler.post {
                Toast.makeText(
                    uploader.context,
                    uploader.context.getString(R.string.uploader_file_upload_success),
                    Toast.LENGTH_LONG
                ).show()
            }
            // The file is removed only after a 2xx reply, and the body is read and logged after
            // that.
            file.delete()
            val responseData = response.body?.string()

            if (responseData != null) {
                Log.i("UPLOAD", responseData)
            }
        } else {
            // A non-2xx reply keeps the file and shows no toast.
            Log.e("UPLOAD", "Upload failed with response code: ${response.code}")
        }
        // Closing releases the connection even when the body was not read.
        response.close()
    }
}
