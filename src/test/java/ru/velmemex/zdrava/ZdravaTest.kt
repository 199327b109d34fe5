/*
 * Runs the Application's onCreate over a prepared osmdroid cache folder and checks that a
 * 40-day-old file is deleted, that a 20-day-old one is kept, and that osmdroid's Configuration
 * uses that folder and the package name as its user agent.
 */
package ru.velmemex.zdrava

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZdravaTest {
    @Test
    fun startDropsTilesOlderThanAMonthAndSetsUpTheMap() {
        val app = RuntimeEnvironment.getApplication() as Zdrava
        val tiles = File(app.cacheDir, "osmdroid").apply { mkdirs() }
        // One day in milliseconds; 40 days lies past a month and 20 days within it.
        val day = 86_400_000L
        val old = File(tiles, "old.sqlite").apply { writeText("tile"); setLastModified(System.currentTimeMillis() - 40 * day) }
        val recent = File(tiles, "recent.sqlite").apply { writeText("tile"); setLastModified(System.currentTimeMillis() - 20 * day) }

        // Robolectric already ran onCreate before these files existed, so it is called again here.
        app.onCreate()
        assertFalse(old.exists())
        assertTrue(recent.exists())
        assertEquals(tiles, Configuration.getInstance().osmdroidTileCache)
        assertEquals("ru.velmemex.zdrava", Configuration.getInstance().userAgentValue)
    }
}
