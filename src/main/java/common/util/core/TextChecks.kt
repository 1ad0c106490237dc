/*
 * True for null or zero-length text; unlike isBlank, "  " counts as not empty.
 */
package common.util.core

fun isEmptyText(text: String?): Boolean = text.isNullOrEmpty()
