/*
 * Exactly one method runs per request: onSuccess with the data string, or error with no cause.
 */
package common.module.base.core

/** Outcome of a [PictureApi] request; called on OkHttp's background thread. */
interface ResultCallback {
    fun onSuccess(data: String?)
    fun error()
}
