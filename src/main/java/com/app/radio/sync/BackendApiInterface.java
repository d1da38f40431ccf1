package com.app.radio.sync;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

// Content-server API: ad settings of the app from uid.php?uid=<package>&json=true
public interface BackendApiInterface {

    @GET
    Call<AdSettings> getAdSettings(@Url String url);

    // AdMob unit ids; each may be absent
    class AdSettings {
        String interstitial;
        String rewarded;
        String banner;
        @SerializedName("native")
        String nativeAd;
    }
}
