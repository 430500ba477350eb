package com.elvidex.apps.livestreamingapp.MetaData;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one RequestQueue the app sends its API requests through. When the JVM property
 * "api.base" is set (e.g. http://127.0.0.1:8080), requests for the app's API host go there instead.
 */
public class volleyInstance {
    private static final String API_HOST = "https://streaming-api.example";
    private static volleyInstance vInstance;
    private final RequestQueue requestQueue;

    private volleyInstance(Context context) {
        // The application context keeps this long-lived queue from holding on to an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String apiBase = System.getProperty("api.base");
                if (apiBase != null && originalUrl.startsWith(API_HOST)) {
                    return apiBase + originalUrl.substring(API_HOST.length());
                }
                return originalUrl;
            }
        }));
    }

    /**
     * synchronized so two first calls at once still make only one queue.
     */
    public static synchronized volleyInstance getVInstance(Context context) {
        if (vInstance == null) {
            vInstance = new volleyInstance(context);
        }
        return vInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
