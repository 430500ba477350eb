package com.elvidex.apps.livestreamingapp.Interfaces;

/** Answers of the player-choice dialog, with the chosen player's key. */
public interface DialogueActionListener {
    /**
     * "Just once": play with this key without storing it.
     */
    void onJustOnceClicked(String player);

    /**
     * "Always": play with this key and keep it as the choice.
     */
    void onAlwaysClicked(String player);
}
