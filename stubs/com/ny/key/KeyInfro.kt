/*
 * Stand-in for the key SDK (not served): it asks the stub server (the list/key API, -Dapi.list.url, else this
 * machine's port 8080) for the keys of an app and account over HTTP and calls back on the main thread.
 */
package com.ny.key

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object KeyInfro {

    fun getAcccount(app: String, flag: Boolean, account: String, callBack: AccountCallBack) {
        val base = System.getProperty("api.list.url") ?: "http://127.0.0.1:8080/"
        Thread {
            try {
                val query = "app=" + URLEncoder.encode(app, "UTF-8") + "&account=" + URLEncoder.encode(account, "UTF-8")
                val connection = URL(base + "key/account?" + query).openConnection() as HttpURLConnection
                val keys = JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject.getAsJsonObject("data")
                Handler(Looper.getMainLooper()).post {
                    callBack.jishuInfro(keys.get("jisuKey").asString)
                    callBack.zijieInfro(keys.get("ak").asString, keys.get("sk").asString)
                }
            } catch (e: Exception) {
                Handler(Looper.getMainLooper()).post { callBack.jishuInfro(null) }
            }
        }.start()
    }
}
