/*
 * Holds one process-wide Volley request queue and an ImageLoader with a small in-memory bitmap
 * cache. getInstance creates the singleton on first use from that caller's context, and addRequest
 * hands requests to the lazily created queue.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static Context appContext;
    private static RequestManager instance;
    private ImageLoader imageLoader;

    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        // The application context of the first caller is kept for the life of the process, so no
        // Activity is held; later contexts are ignored.
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(this.requestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries by default, so this holds up to 20 bitmaps keyed by URL and
            // evicts the least recently used one.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two threads calling at once still create only one instance. The context
     * argument matters only on the first call.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is created on first use, which happens in the constructor before the
            // ImageLoader needs it.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addRequest(Request<T> req) {
        getRequestQueue().add(req);
    }
}
