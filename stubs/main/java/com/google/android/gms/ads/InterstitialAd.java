// Stand-in for Google Mobile Ads, which no registry here serves: every load answers "no ad".
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdRequest.answerNoAd(mAdListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
