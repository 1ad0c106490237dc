/*
 * Compares version strings by their numeric parts.
 */
package app.common.util

object VersionUtils {

    /** Compares dotted versions part by part as numbers: is latest newer than current? */
    fun isNewVersion(current: String, latest: String): Boolean {
        // Parts that are missing or not numbers count as 0. So 1.2 equals 1.2.0, and 1.10 is newer
        // than 1.9 because 10 > 9.
        val now = current.split('.').map { it.trim().toIntOrNull() ?: 0 }
        val next = latest.split('.').map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(now.size, next.size)) {
            val a = now.getOrElse(i) { 0 }
            val b = next.getOrElse(i) { 0 }
            if (a != b) return b > a
        }
        return false
    }
}
