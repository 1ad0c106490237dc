/*
 * Carries a numeric code next to the message given to Exception; message may be null.
 */
package core.net.exception

class ApiException(val code: Int, message: String?) : Exception(message)
