package ru.velmemex.zdrava.tools

import android.location.Location
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class GPXWriter {
    companion object {
        /**
         * Starts the file anew with a GPX 1.1 document holding one track. The points and the footer
         * are appended after it, so the three together form one document.
         */
        fun createGpxHeader(file: File, activityType: String, trackName: String) {
            file.writeText(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<gpx version=\"1.1\" creator=\"Zdrava\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n" +
                        "<trk>\n<name>$trackName</name>\n<type>$activityType</type>\n<trkseg>\n"
            )
        }

        // Один trkpt на каждую точку, время в UTC
        fun createGpxString(file: File, locations: List<Location>) {
            val timeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            timeFormat.timeZone = TimeZone.getTimeZone("UTC")
            val points = StringBuilder()
            for (location in locations) {
                points.append(
                    String.format(
                        Locale.US, "<trkpt lat=\"%.7f\" lon=\"%.7f\"><ele>%.1f</ele><time>%s</time></trkpt>\n",
                        location.latitude, location.longitude, location.altitude, timeFormat.format(Date(location.time))
                    )
                )
            }
            file.appendText(points.toString())
        }

        fun createGpxFooter(file: File) {
            file.appendText("</trkseg>\n</trk>\n</gpx>\n")
        }
    }
}
