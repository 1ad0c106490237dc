/*
 * selector defaults to false and is the field SolatAdapter reads to tint the row; the other fields
 * start at 0 or null.
 */
package com.zifuai.model

/** A solar term of the list API: its id, name and date, and whether the user picked it. */
class JieqiItem {
    var jieqiid: Int = 0
    var name: String? = null
    var date: String? = null
    var selector: Boolean = false
}
