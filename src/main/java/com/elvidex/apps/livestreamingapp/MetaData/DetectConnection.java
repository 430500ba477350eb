/*
 * Reports whether the device has a usable network right now by asking ConnectivityManager for its
 * active network and checking that the network exists and is connected.
 */
package com.elvidex.apps.livestreamingapp.MetaData;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DetectConnection {
    /** Whether the device has a connected network now. */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
