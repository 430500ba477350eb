// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt): it serves no ad.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    /** A dialog that never has an ad ready to display. */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            @Override
            public boolean isAdReadyToDisplay() {
                return false;
            }

            // Shows nothing; AppLovin's dialog would display the ad.
            @Override
            public void showAndRender(AppLovinAd ad) {
            }

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
            }
        };
    }
}
