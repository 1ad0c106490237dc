/*
 * Builds and caches Retrofit services. getService picks a base URL by type, from the system
 * property first and the string resource second, and reuses one ApiService per URL from a
 * process-wide map. All services share one OkHttpClient, whose interceptor adds the stored login
 * token as a "token" header.
 */
package com.network.core

import com.androidx.utilcode.CoreMmkvUtils
import com.common.app.App
import com.jf.calendar.skywhooping.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's one network client. Type 1 is the app's backend, type 2 the list/key API. Base URLs come from the
 * system properties api.backend.url / api.list.url, else from the string resources of the same role.
 */
class ApiClient(private val type: Int) {

    fun getService(): ApiService {
        val baseUrl = if (type == 2) {
            System.getProperty("api.list.url") ?: App.getInstance().getString(R.string.api_list_url)
        } else {
            System.getProperty("api.backend.url") ?: App.getInstance().getString(R.string.api_backend_url)
        }
        // The key is the URL, not the type, so a changed property gives a new service.
        // ConcurrentHashMap's getOrPut may build twice under a race, but only one service is kept.
        return services.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }

    companion object {
        private val services = ConcurrentHashMap<String, ApiService>()

        // The stored token goes with every request, so the server knows whose data it is.
        private val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = CoreMmkvUtils.getString("login_token")
                // The token is read on every request, so a login or logout takes effect on the
                // next call; when the token is empty, the request goes out unchanged.
                val request = chain.request()
                chain.proceed(if (token.isEmpty()) request else request.newBuilder().header("token", token).build())
            }
            .build()
    }
}
