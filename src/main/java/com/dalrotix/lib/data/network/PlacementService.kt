package com.dalrotix.lib.data.network

import com.dalrotix.lib.data.model.AdModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface PlacementService {
    // A full URL here overrides RetrofitClient.BASE_URL.
    @GET
    fun getAdPlacements(@Url url: String): Call<AdModel>
}
