/*
 * Posts an image job as JSON to base + "image/process" on a shared OkHttp client and reports
 * through ResultCallback. The body combines the caller's parameters with the stored key pair. The
 * pair is read on every call, so a changed stored value takes effect at once. enqueue runs the
 * call off the main thread and both outcomes call back on OkHttp's thread, so callers must switch
 * threads before touching views.
 */
package common.module.base.core

import com.androidx.utilcode.CoreMmkvUtils
import com.common.app.App
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jf.calendar.skywhooping.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The app's client of the image API. Base URL from -Dapi.image.url, else R.string.api_image_url;
 * the key pair comes from the stored "huoshan_ak"/"huoshan_sk".
 */
class PictureApi {

    fun request(type: Int, base64: String, style: String, prompt: String, strength: Int, extra: String, callback: ResultCallback) {
        // The system property wins over the resource; the path is appended directly, so base must
        // end with a slash.
        val base = System.getProperty("api.image.url") ?: App.getInstance().getString(R.string.api_image_url)
        val body = mapOf(
            "type" to type, "image" to base64,
            "ak" to CoreMmkvUtils.getString("huoshan_ak"), "sk" to CoreMmkvUtils.getString("huoshan_sk"),
            "style" to style, "prompt" to prompt, "strength" to strength, "extra" to extra
        )
        val request = Request.Builder().url(base + "image/process").post(RequestBody.create(JSON, gson.toJson(body))).build()
        client.newCall(request).enqueue(object : Callback {
            // Connection failures and timeouts reach error() with no cause passed on.
            override fun onFailure(call: Call, e: IOException) = callback.error()

            // {code, message, data}: code 200 carries the result as a string
            override fun onResponse(call: Call, response: Response) {
                val json = try {
                    response.use { JsonParser.parseString(it.body()!!.string()).asJsonObject }
                } catch (e: Exception) {
                    // A missing, unreadable or non-object body ends in error() without throwing
                    // out of onResponse.
                    return callback.error()
                }
                val data = json.get("data")
                // Only code 200 with data present and not JSON null succeeds, passing data's
                // string value on.
                if (json.get("code").asInt == 200 && data != null && !data.isJsonNull) callback.onSuccess(data.asString) else callback.error()
            }
        })
    }

    companion object {
        private val JSON = MediaType.parse("application/json; charset=utf-8")
        private val gson = Gson()
        /**
         * One client for all instances, so every call shares its connection pool and the 60-second
         * read timeout.
         */
        private val client = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()
    }
}
