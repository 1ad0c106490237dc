/*
 * matches needs the whole string to fit, so spaces or a +86 prefix fail; callers trim first.
 */
package common.text.validation

object PhoneUtils {

    /** A mainland mobile number: 11 digits starting 13–19. */
    fun isPhoneNumber(phone: String): Boolean = Regex("1[3-9]\\d{9}").matches(phone)
}
