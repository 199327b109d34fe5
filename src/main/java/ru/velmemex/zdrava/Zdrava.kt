/*
 * Sets up osmdroid map tiles once per process and holds the notification channel id that
 * LocationService passes to its notification builder.
 */
package ru.velmemex.zdrava

import android.app.Application
import android.preference.PreferenceManager

import java.io.File

import org.osmdroid.config.Configuration

import ru.velmemex.zdrava.tools.map.TileCacheManager

class Zdrava : Application() {
    override fun onCreate() {
        super.onCreate()

        // Очистка старых кэшированных тайлов osmdroid
        val osmdroidCacheDir = File(cacheDir, "osmdroid")
        // Tiles older than this many months are removed before osmdroid is pointed at the
        // directory, so stale tiles are not served.
        val maxAgeMonths = 1
        TileCacheManager.cleanOldTiles(osmdroidCacheDir, maxAgeMonths)

        // Установка директории кэша для osmdroid
        Configuration.getInstance().osmdroidTileCache = osmdroidCacheDir

        // load/initialize the osmdroid configuration
        Configuration.getInstance().load(
            applicationContext,
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
        )
        Configuration.getInstance().userAgentValue = "ru.velmemex.zdrava"
    }

    companion object{
        const val NOTIFICATION_CHANNEL_ID = "Zdrava"
    }
}
