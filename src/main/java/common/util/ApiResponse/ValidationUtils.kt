/*
 * True for empty text and for whitespace-only text such as "  ".
 */
package common.util.ApiResponse

object ValidationUtils {

    fun isBlank(text: String): Boolean = text.isBlank()
}
