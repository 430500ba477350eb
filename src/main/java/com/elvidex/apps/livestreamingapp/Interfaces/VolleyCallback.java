package com.elvidex.apps.livestreamingapp.Interfaces;

/** Answer of helperClass.getLink: the signed link, or that it could not be made. */
public interface VolleyCallback {
    /**
     * Gets the link signed with the address the API returned.
     */
    void onLinkGenerated(String channelLink);

    /**
     * Called when the request fails or its answer has no "ip_address".
     */
    void onErrorOccurred();
}
