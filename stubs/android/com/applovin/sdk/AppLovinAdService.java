// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt): it serves no ad.
package com.applovin.sdk;

public class AppLovinAdService {
    /** No ad is served: the loader reports that none came. */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        // Fails at once; the real SDK reports later.
        listener.failedToReceiveAd(204);
    }
}
