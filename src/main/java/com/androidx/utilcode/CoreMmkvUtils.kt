/*
 * Every read and write goes to the private SharedPreferences file core_mmkv. Writes use apply, so
 * reads see them at once while the disk write happens in the background. put and putString are
 * other names for set.
 */
package com.androidx.utilcode

import android.content.Context
import android.content.SharedPreferences
import com.common.app.App

/**
 * The app's one key-value store (login keys, agreement URLs, flags, timer state), backed by SharedPreferences.
 */
object CoreMmkvUtils {

    private val prefs: SharedPreferences
        get() = App.getInstance().getSharedPreferences("core_mmkv", Context.MODE_PRIVATE)

    fun set(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun set(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun set(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun put(key: String, value: Boolean) = set(key, value)

    fun put(key: String, value: Int) = set(key, value)

    fun put(key: String, value: String?) = set(key, value)

    fun putString(key: String, value: String?) = set(key, value)

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    /**
     * Missing keys read as false, 0 or an empty string, so callers cannot tell an unset key from a
     * stored default.
     */
    fun getString(key: String): String = prefs.getString(key, "") ?: ""
}
