// Stand-in for Firebase Cloud Firestore's com.google.firebase.firestore.DocumentReference. The document is read
// with a GET of <base>firestore/<collection>/<document>, base = system property api.base (default
// https://api.example/): HTTP 200 carries the fields as a JSON object, 404 means the document does not exist.
// Reads run on background threads; task results and listener events are delivered on the main looper.
// A snapshot listener polls every two seconds and reports the first read and every change after it.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DocumentReference {
    private static final long POLL_SECONDS = 2;

    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "firestore-stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String collectionPath;
    private final String documentPath;

    DocumentReference(String collectionPath, String documentPath) {
        this.collectionPath = collectionPath;
        this.documentPath = documentPath;
    }

    public Task<DocumentSnapshot> get() {
        final TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(read());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        // The task delivers its listeners on the main thread.
        return source.getTask();
    }

    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        final Poller poller = new Poller(listener);
        // Held while scheduling so a first poll that fails finds its future set.
        synchronized (poller) {
            poller.future = executor.scheduleWithFixedDelay(poller, 0, POLL_SECONDS, TimeUnit.SECONDS);
        }
        return poller;
    }

    private class Poller implements Runnable, ListenerRegistration {
        private final EventListener<DocumentSnapshot> listener;
        private volatile boolean removed;
        private boolean delivered;
        private Map<String, Object> lastData;
        ScheduledFuture<?> future;

        Poller(EventListener<DocumentSnapshot> listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            final DocumentSnapshot snapshot;
            try {
                snapshot = read();
            } catch (IOException e) {
                // Like Firestore offline, an unreachable server is retried on the next poll.
                return;
            } catch (final FirebaseFirestoreException e) {
                // Any other answer ends the listener with an error, as Firestore does.
                synchronized (this) {
                    future.cancel(false);
                }
                deliver(null, e);
                return;
            }
            Map<String, Object> data = snapshot.getData();
            if (delivered && (data == null ? lastData == null : data.equals(lastData))) {
                return;
            }
            delivered = true;
            lastData = data;
            deliver(snapshot, null);
        }

        private void deliver(final DocumentSnapshot snapshot, final FirebaseFirestoreException error) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) {
                        listener.onEvent(snapshot, error);
                    }
                }
            });
        }

        @Override
        public synchronized void remove() {
            removed = true;
            future.cancel(false);
        }
    }

    private DocumentSnapshot read() throws IOException, FirebaseFirestoreException {
        String base = System.getProperty("api.base", "https://api.example/");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "firestore/" + collectionPath + "/" + documentPath).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return new DocumentSnapshot(null);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new FirebaseFirestoreException("HTTP " + code + " reading " + collectionPath + "/" + documentPath);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new DocumentSnapshot(toMap(new JSONObject(out.toString("UTF-8"))));
        } catch (JSONException e) {
            throw new FirebaseFirestoreException("Bad document " + collectionPath + "/" + documentPath + ": " + e.getMessage());
        } finally {
            connection.disconnect();
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
