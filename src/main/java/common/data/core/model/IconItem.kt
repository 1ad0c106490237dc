package common.data.core.model

/** A selectable timer icon. */
data class IconItem(val imageRes: Int, var isChecked: Boolean)
