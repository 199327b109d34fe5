/*
 * Keeps string settings in the app's private shared preferences file "zdrava". Every read, write
 * and removal goes through one SharedPreferences field, so instances made elsewhere see the same
 * values.
 */
package ru.velmemex.zdrava.data

import android.content.Context
import android.content.SharedPreferences

class AppPreferences(context: Context) {
    val ACTIVITY_TYPE_KEY = "activity_type"
    val DEFAULT_ACTIVITY_TYPE = "bike"


    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("zdrava", Context.MODE_PRIVATE)

    fun saveValue(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        // apply() changes the in-memory values at once and writes to disk in the background, so a
        // getValue that follows already sees the new value.
        editor.apply()
    }

    fun getValue(key: String, defaultValue: String): String? {
        return sharedPreferences.getString(key, defaultValue)
    }

    fun removeValue(key: String) {
        val editor = sharedPreferences.edit()
        editor.remove(key)
        editor.apply()
    }
}
