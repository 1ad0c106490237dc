/*
 * itemType returns type, so a multi-item adapter picks each tile's layout by that number.
 */
package com.media.gallery.data.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A gallery tile: type 1 a photo (url is its path), 4 the camera tile. */
class GalleryBean(val url: String, val type: Int) : MultiItemEntity {
    override val itemType: Int get() = type
}
