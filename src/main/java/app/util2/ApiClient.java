/*
 * Sends Volley string requests to the app's API and reports the outcome through ApiCallback.
 * sendRequest resolves the URL with buildUrl, adds headers from buildHeaders and optional form
 * parameters, sets a timeout with one retry, and queues the request on the shared RequestManager
 * queue. On a response, any "error" text in the JSON, and any "success" text other than "true", is
 * shown as a toast before the raw body goes to the callback. A transport failure shows a
 * server-error toast and calls onFailure. get, post and postEmpty fix the method and use a
 * ten-second timeout.
 */
package app.util2;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.prefs.UserPrefs;
import app.util.LocaleHelper;

public class ApiClient {
    Context context;

    public ApiClient() {
        context = MyApplication.getAppContext();
    }

    public ApiClient(Context context) {
        this.context = context;
    }

    public StringRequest sendRequest(String api, int method, final Map<String, String> postParams, final ApiCallback callback, int timeout) {
        StringRequest request = new StringRequest(method, buildUrl(api), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // callback.onSuccess still receives the raw body when it isn't JSON; a parse
                // failure here only skips the toasts.
                try {
                    JSONObject apiResponse = new JSONObject(s);
                    String error = apiResponse.optString("error");
                    if (!StringUtils.isEmpty(error)) {
                        AppUtils.makeToast(error);
                    }
                    String success = apiResponse.optString("success");
                    // A success value of "true", in any case, is treated as a flag and not shown;
                    // any other text is shown as a message.
                    if (!StringUtils.isEmpty(success) && !success.equalsIgnoreCase("true")) {
                        AppUtils.makeToast(success);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppUtils.toastResource(R.string.server_error);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Null for GET and postEmpty, in which case no form body is sent.
                return postParams;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Volley calls this when it asks for headers, so the token and device id are read
                // then and not when the request object is created.
                return buildHeaders();
            }
        };

        // The timeout is given in seconds, so 10 becomes a 10000 ms socket timeout. There is one
        // retry, and the backoff multiplier of 1.0 makes the retry wait just as long.
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * timeout, 1, 1.0f));

        RequestManager.getInstance(context).addRequest(request);
        return request;
    }

    public StringRequest get(String api, ApiCallback callback) {
        return sendRequest(api, Request.Method.GET, null, callback, 10);
    }

    public StringRequest post(String api, Map<String, String> postParams, ApiCallback callback) {
        return sendRequest(api, Request.Method.POST, postParams, callback, 10);
    }

    public String buildUrl(String api) {
        // Full URLs, including https ones, pass through unchanged. A relative path such as
        // "vaccination/patient/5/remove" becomes base + saved language +
        // "/api/vaccination/patient/5/remove", and the base comes from the "api.base" system
        // property when it is set.
        if (!api.startsWith("http")) {
            api = System.getProperty("api.base", "https://api.example/") + LocaleHelper.getSavedLanguage(context)
                    + "/api/" + api;
        }
        return api;
    }

    public Map<String, String> buildHeaders() {
        UserPrefs userPrefs = new UserPrefs();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept", "application/json");
        headers.put("Authorization", userPrefs.getToken());
        headers.put("VendorId", "YOUR_VENDOR_ID");
        headers.put("DeviceId", userPrefs.getDeviceId());

        return headers;
    }

    public StringRequest postEmpty(String api, ApiCallback callback) {
        return sendRequest(api, Request.Method.POST, null, callback, 10);
    }

    public interface ApiCallback {
        public void onSuccess(String response);

        public void onFailure();
    }
}
