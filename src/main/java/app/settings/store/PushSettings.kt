/*
 * A singleton over one boolean in CoreMmkvUtils. Every read and write goes straight to the store,
 * with nothing cached here.
 */
package app.settings.store

import com.androidx.utilcode.CoreMmkvUtils

/** Whether the user takes push messages, kept in the store. */
class PushSettings private constructor() {

    /**
     * An unset value reads as false, the default of getBoolean.
     */
    var isEnabled: Boolean
        get() = CoreMmkvUtils.getBoolean("push_enabled")
        set(value) = CoreMmkvUtils.set("push_enabled", value)

    companion object {
        private val instance = PushSettings()

        fun getInstance() = instance
    }
}
