/*
 * Deletes cached map tiles that have not been modified for a given number of months, by filtering
 * the cache directory listing on each entry's modification time.
 */
package ru.velmemex.zdrava.tools.map

import java.io.File
import java.io.FilenameFilter
import java.util.Calendar

class TileCacheManager {
    companion object {
        fun cleanOldTiles(cacheDir: File, maxAgeInMonths: Int) {
            // The cutoff is now minus maxAgeInMonths calendar months. With 3, a tile last changed
            // four months ago is deleted and one changed two months ago is kept; with 0,
            // everything older than now goes.
            val expiredTime =
                Calendar.getInstance().apply { add(Calendar.MONTH, -maxAgeInMonths) }
            val cacheFilesFilter =
                FilenameFilter { dir, name ->
                    val file = File(dir, name)
                    // lastModified returns 0 for a file that can't be read, which counts as older
                    // than any cutoff.
                    val lastModifiedTime = file.lastModified()
                    val fileModificationDate = Calendar.getInstance().apply {
                        timeInMillis = lastModifiedTime
                    }
                    fileModificationDate.before(expiredTime)
                }
            // Only direct entries are checked. A directory can match by its own time, but
            // File.delete fails on it while it still has contents.
            val oldCacheFiles = cacheDir.listFiles(cacheFilesFilter)
            oldCacheFiles?.forEach { it.delete() }
        }
    }
}
