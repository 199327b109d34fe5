/*
 * Holds one Volley request queue for the whole process. The queue is built on first use from the
 * application context of whichever context was passed first.
 */
package ru.velmemex.zdrava.ui.feed

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton private constructor(context: Context) {

    val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(context.applicationContext)
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }

    companion object {
        @Volatile
        private var INSTANCE: VolleySingleton? = null

        fun getInstance(context: Context): VolleySingleton {
            // The volatile field is read without a lock, and only when it is null is it checked
            // again inside synchronized, so concurrent first calls create just one instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: VolleySingleton(context).also { INSTANCE = it }
            }
        }
    }
}
