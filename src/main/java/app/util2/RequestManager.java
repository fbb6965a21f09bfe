package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide singleton holding one request queue and an image loader.
 */
public class RequestManager {
    private static Context appContext;
    private static RequestManager instance;
    private com.a.a.a.k_2 imageLoader;

    private com.a.a.n_2 requestQueue;

    private RequestManager(Context context) {
        // The context passed on the first call is kept for the life of the process; later contexts
        // are ignored.
        appContext = context;
        requestQueue = getRequestQueue();
        imageLoader = new com.a.a.a.k_2(this.requestQueue, new com.a.a.a.k_2.a_2() {
            // The image cache holds at most 20 entries, because LruCache counts entries when
            // sizeOf is not overridden.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
        });
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public com.a.a.n_2 getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context so no Activity is held by the queue.
            requestQueue = com.a.a.a.n_2.a(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addRequest(com.a.a.m_2<T> req) {
        getRequestQueue().a(req);
    }
}
