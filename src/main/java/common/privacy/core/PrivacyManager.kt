/*
 * Reads and writes one stored boolean under "privacy_agreed"; for a key never set, isAgreed
 * returns the store's default.
 */
package common.privacy.core

import com.androidx.utilcode.CoreMmkvUtils

/** Whether the user agreed to the privacy policy and user agreement, kept in the store. */
object PrivacyManager {

    fun isAgreed(): Boolean = CoreMmkvUtils.getBoolean("privacy_agreed")

    fun setAgreed(agreed: Boolean) = CoreMmkvUtils.set("privacy_agreed", agreed)
}
