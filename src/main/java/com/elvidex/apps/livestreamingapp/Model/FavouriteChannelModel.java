package com.elvidex.apps.livestreamingapp.Model;

/** The channel a long press offers to add to the favourites. */
public class FavouriteChannelModel {
    /**
     * Null until setId; this is the value added to the favourites set.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
