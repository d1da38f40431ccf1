/*
 * Handles the ad-settings response from Retrofit. Only a successful response with a body is used.
 * In that case each unit id that is present and non-empty replaces the matching value in Constant,
 * and any missing field keeps the current id. A failed request is only logged.
 */
package com.app.radio.sync;

import com.app.radio.sharing.Constant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Puts the ad unit ids sent by the content server into Constant; keeps the current ones on failure.
public class AdSettingsCallback implements Callback<BackendApiInterface.AdSettings> {

    @Override
    public void onResponse(Call<BackendApiInterface.AdSettings> call, Response<BackendApiInterface.AdSettings> response) {
        BackendApiInterface.AdSettings settings = response.body();
        if (!response.isSuccessful() || settings == null) {
            return;
        }
        if (isSet(settings.interstitial)) Constant.INSTANCE.setINTERSTITIAL(settings.interstitial);
        if (isSet(settings.rewarded)) Constant.INSTANCE.setREWARDED(settings.rewarded);
        if (isSet(settings.banner)) Constant.INSTANCE.setBANNER(settings.banner);
        if (isSet(settings.nativeAd)) Constant.INSTANCE.setNATIVE(settings.nativeAd);
    }

    @Override
    public void onFailure(Call<BackendApiInterface.AdSettings> call, Throwable t) {
        t.printStackTrace();
    }

    /**
     * Null and the empty string both count as not sent.
     */
    private static boolean isSet(String value) {
        return value != null && !value.isEmpty();
    }
}
