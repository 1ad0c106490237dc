/*
 * Writes the user_active flag to the store; nothing in this object reads it back.
 */
package app.settings.store

import com.androidx.utilcode.CoreMmkvUtils

/** Whether the account is active; false once it is unregistered or the agreement is revoked. */
object UserStatus {

    fun setActive(active: Boolean) = CoreMmkvUtils.set("user_active", active)
}
