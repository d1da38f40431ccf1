// Stand-in for Google Mobile Ads: the AdMob adapter, named only as the key of a request's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
