// Stand-in for the StartApp ad SDK (an ad service, not rebuilt): it serves no ad.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    /** No ad is served: the listener hears at once that none was displayed. */
    public void showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(this);
    }
}
