/*
 * Logs every HTTP call passing through the OkHttp chain as method, URL and response code once the
 * call has completed, and hands the response back unchanged.
 */
package com.dalrotix.lib.data.network

import com.dalrotix.lib.utils.Log
import okhttp3.Interceptor
import okhttp3.Response

class MyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        Log.d(TAG, "${request.method} ${request.url} -> ${response.code}")
        return response
    }

    companion object {
        private const val TAG = "MyInterceptor"
    }
}
