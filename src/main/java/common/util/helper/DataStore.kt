/*
 * One shared instance turns lists into Gson JSON and stores them as strings under the caller's
 * keys.
 */
package common.util.helper

import com.androidx.utilcode.CoreMmkvUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Lists kept as Gson JSON in the app's key-value store (CoreMmkvUtils). */
class DataStore private constructor() {
    @PublishedApi
    internal val gson = Gson()

    /** The stored list under [key]; empty when absent. */
    inline fun <reified T> getDataList(key: String): ArrayList<T> {
        val json = CoreMmkvUtils.getString(key)
        if (json.isEmpty()) return ArrayList()
        // Reified T inside an anonymous TypeToken keeps the element type at runtime, so Gson
        // builds T objects rather than generic maps.
        return gson.fromJson(json, object : TypeToken<ArrayList<T>>() {}.type)
    }

    fun <T> putDataList(key: String, list: ArrayList<T>) = CoreMmkvUtils.set(key, gson.toJson(list))

    companion object {
        private val shared = DataStore()

        fun getInstance(): DataStore = shared
    }
}
