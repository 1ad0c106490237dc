package app.feature.auth.timer

/** A selectable timer length in seconds. */
data class TimeItem(val time: Int, var isSelected: Boolean)
