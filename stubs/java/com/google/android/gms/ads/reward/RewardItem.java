// Stand-in for Google Mobile Ads: a rewarded video reward (never earned here, since no ad is ever served).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
