// Stand-in for Google Mobile Ads: a reward (never earned here, since no ad is ever served).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
