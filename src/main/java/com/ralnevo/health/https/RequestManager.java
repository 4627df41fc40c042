package com.ralnevo.health.https;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley queue. Requests carry a tag, so a screen's requests can be cancelled
 * together.
 */
public class RequestManager {

    private static RequestManager instance;
    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * The app's calls are form POSTs whose answers change with the stored state, so none is
     * cached (Volley would also hold back a second call to the same URL while one is waiting).
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
