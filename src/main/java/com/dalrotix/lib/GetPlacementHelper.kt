/*
 * Fetches the ad placement model for a package and reports the outcome through a single untyped
 * callback, so callers must tell an AdModel from a Throwable themselves.
 */
package com.dalrotix.lib

import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.data.network.PlacementService
import com.dalrotix.lib.data.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class GetPlacementHelper {

    /**
     * Calls back with the AdModel, or with the failure (HttpException or the network Throwable).
     */
    fun getAdPlacements(baseUrl: String, packageName: String, callback: (Any?) -> Unit) {
        // The URL is plain concatenation with no separator added: "base/" and "a.b" give
        // "base/a.b".
        RetrofitClient.retrofit.create(PlacementService::class.java)
            .getAdPlacements(baseUrl + packageName)
            .enqueue(object : Callback<AdModel> {
                override fun onResponse(call: Call<AdModel>, response: Response<AdModel>) {
                    val body = response.body()
                    // A successful status with no body is reported as an HttpException, the same
                    // as an error status.
                    if (response.isSuccessful && body != null) callback(body)
                    else callback(HttpException(response))
                }

                override fun onFailure(call: Call<AdModel>, t: Throwable) {
                    callback(t)
                }
            })
    }
}
