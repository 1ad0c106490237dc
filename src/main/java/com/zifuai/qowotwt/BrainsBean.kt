/*
 * The teaser text and its answer, both null until set.
 */
package com.zifuai.qowotwt

/** A brain teaser of the list API. */
class BrainsBean {
    var content: String? = null
    var answer: String? = null
}
