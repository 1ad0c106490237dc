package common.util.helper

import android.util.Base64

/** Base64 decoding of server replies. */
object Base64Codec {
    /** Bytes of [text] (NO_WRAP); empty for null or empty text. */
    fun decode(text: String?): ByteArray =
        if (text.isNullOrEmpty()) ByteArray(0) else Base64.decode(text, Base64.NO_WRAP)
}
