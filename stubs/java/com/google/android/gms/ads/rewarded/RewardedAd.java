// Stand-in for Google Mobile Ads: nothing ever loads; a load reports a failure, and show() reports that no ad is ready.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ServerSideVerificationOptions serverSideVerificationOptions;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        serverSideVerificationOptions = options;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        handler.post(() -> callback.onRewardedAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill")));
    }

    /**
     * Always posts ERROR_CODE_NOT_READY because this stub never loads an ad, whereas the library
     * would show a loaded ad.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        handler.post(() -> callback.onRewardedAdFailedToShow(new AdError(RewardedAdCallback.ERROR_CODE_NOT_READY, "The ad is not ready")));
    }
}
