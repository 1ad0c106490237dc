/*
 * A multi-type adapter: type 4 items use the camera tile layout and type 1 items the photo layout.
 * The chosen state is a set of adapter positions kept apart from the items and drawn in convert.
 */
package com.app.main.ui.gallery

import android.app.Activity
import android.view.View
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.calendar.skywhooping.R
import com.media.gallery.data.bean.GalleryBean

/** The gallery grid: the camera tile, then the photos; one photo can be marked chosen. */
class GalleryAdapter(private val activity: Activity, items: MutableList<GalleryBean>, huoshanType: Int) :
    BaseMultiItemQuickAdapter<GalleryBean, BaseViewHolder>(items) {

    /**
     * The set holds positions, not items, and changing it redraws no row, so callers notify the
     * adapter after editing it.
     */
    private val selected = HashSet<Int>()

    init {
        addItemType(4, R.layout.item_gallery_camera)
        addItemType(1, R.layout.item_gallery_photo)
        // Clicks on ll_pz and iv_test reach the adapter's child-click listener rather than the
        // item-click listener.
        addChildClickViewIds(R.id.ll_pz, R.id.iv_test)
    }

    fun clearSelection() = selected.clear()

    fun setSelected(position: Int, isSelected: Boolean) {
        if (isSelected) selected.add(position) else selected.remove(position)
    }

    override fun convert(holder: BaseViewHolder, item: GalleryBean) {
        // Rows that are not photos, such as the camera tile, need no binding here.
        if (item.type != 1) return
        Glide.with(activity).load(item.url).into(holder.getView(R.id.iv_test))
        holder.getView<View>(R.id.iv_selected).visibility =
            if (holder.bindingAdapterPosition in selected) View.VISIBLE else View.GONE
    }
}
