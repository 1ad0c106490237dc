/*
 * Parses text by pattern in the default locale with a new formatter per call; unparseable text
 * throws ParseException.
 */
package com.tools.util

import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {

    fun parse(text: String, pattern: String): Date = SimpleDateFormat(pattern).parse(text)!!
}
