package com.elvidex.apps.livestreamingapp.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One channel as the API's get_channels gives it. Every field is read with getString, so a link
 * that is JSON null is held as the text "null", which the pages check for.
 */
public class AllChannelModel {
    private final String id;
    private final String name;
    private final String category;
    private final String link1;
    private final String link2;
    private final String link3;

    /**
     * A missing key throws JSONException; numbers come back as text, so an id of 1 is held as "1".
     */
    public AllChannelModel(JSONObject channel) throws JSONException {
        id = channel.getString("id");
        name = channel.getString("name");
        category = channel.getString("category");
        link1 = channel.getString("link1");
        link2 = channel.getString("link2");
        link3 = channel.getString("link3");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getLink1() {
        return link1;
    }

    public String getLink2() {
        return link2;
    }

    public String getLink3() {
        return link3;
    }
}
