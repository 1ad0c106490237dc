/*
 * Keeps the label list as one Gson JSON string under label_list. addLabel reads the whole list,
 * edits it and writes it all back.
 */
package app.ui.schedule.edit.dialog

import com.androidx.utilcode.CoreMmkvUtils
import com.example.calendar.module.bean.LabelBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The labels the user has saved bills with, newest first, kept in the store. */
object LabelRepository {

    private const val KEY = "label_list"

    fun getLabelList(): List<LabelBean>? {
        val json = CoreMmkvUtils.getString(KEY)
        // An empty string means nothing has been saved, and that case returns null rather than an
        // empty list.
        if (json.isEmpty()) return null
        return Gson().fromJson(json, object : TypeToken<List<LabelBean>>() {}.type)
    }

    fun addLabel(label: String) {
        // Dropping any equal label first moves a reused label to the front instead of duplicating
        // it: [b, a] plus a gives [a, b].
        val labels = (getLabelList() ?: emptyList()).filter { it.labelContent != label }
        CoreMmkvUtils.set(KEY, Gson().toJson(listOf(LabelBean(label)) + labels))
    }
}
