package com.elvidex.apps.livestreamingapp.Interfaces;

/** Answer of the link-choice dialog. */
public interface LinksDialogSelectionListener {
    /**
     * Gets one of the links that were set, never the text "null".
     */
    void onLinkSelected(String link);
}
