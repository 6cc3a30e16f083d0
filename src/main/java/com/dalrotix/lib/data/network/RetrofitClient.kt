/*
 * Holds one shared Retrofit instance for the ad server API. Requests pass through a network
 * interceptor, a logging interceptor with logging turned off, and 10-second connect, read and
 * write timeouts.
 */
package com.dalrotix.lib.data.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {
    /**
     * Relative endpoint paths resolve against this URL, and Retrofit requires the trailing slash.
     */
    const val BASE_URL = "https://adserver.example/api/accounts/1/apps/"
    private val interceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    private val client = OkHttpClient.Builder()
        .addNetworkInterceptor(MyInterceptor())
        .addInterceptor(interceptor)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * The instance is built on first access and uses Gson to convert request and response bodies.
     */
    val retrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

}
