/*
 * Uploads a multipart form with a POST request and shows its progress in a notification. The
 * caller builds the task with the endpoint and headers, calls buildEntity to attach the parts,
 * then executes it with an optional callback. onPreExecute shows the bar at zero, the request
 * body's progress listener feeds publishProgress so updateProgress can refresh it, doInBackground
 * runs upload on a worker thread, and onPostExecute hands the body to handleResponse, which
 * removes the notification, shows toasts and tells the callback the outcome.
 */
package app.task;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.MyApplication;

import app.util.ProgressRequestBody;
import app.util2.AppUtils;
import app.util2.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<UploadTask.UploadCallback, Integer, String> {
    NotificationManagerCompat notificationManager;
    NotificationCompat.Builder builder;
    Context context;
    Integer notificationId;
    Activity activity;

    HttpPost request;
    ProgressRequestBody requestBody;
    long totalLength = 0;
    /**
     * False from onPreExecute until handleResponse runs, so it marks an upload in flight.
     */
    Boolean idle = true;

    private UploadCallback callback;

    private final Runnable serverErrorToast = new Runnable() {
        @Override
        public void run() {
            AppUtils.toastResource(R.string.server_error);
        }
    };

    public UploadTask(final Activity activity, String uploadFileApi, Map<String, String> headers){
        this.context = MyApplication.getAppContext();
        this.activity = activity;

        request = new HttpPost(uploadFileApi);
        // Removes the entry from the caller's map itself, not from a copy, before the remaining
        // headers are copied onto the request.
        headers.remove("Content-Type");
        for(Map.Entry<String, String> header : headers.entrySet()){
            request.addHeader(header.getKey(), header.getValue());
        }

        initNotification();
    }

    private void initNotification(){
        String NOTIFICATION_CHANNEL_ID = "com.example.clinic_upload";

        long when = new Date().getTime();
        // Uses whole seconds as the id, so two tasks built in the same second share one
        // notification; the modulo keeps the value in int range, for example 2,147,483,650 seconds
        // gives 3.
        notificationId = (int) ((when / 1000) % Integer.MAX_VALUE);

        // Notification channels exist only from API 26, so the channel is created only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getResources().getString(R.string.app_name);
            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            NOTIFICATION_CHANNEL_ID,
                            name,
                            NotificationManager.IMPORTANCE_LOW);
            // No sound, so the repeated progress updates on this channel stay silent.
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_upload_24)
                .setColor(activity.getResources().getColor(R.color.colorPrimary))
                .setContentTitle(activity.getResources().getString(R.string.uploading));

        notificationManager = NotificationManagerCompat.from(context);
    }

    protected String upload(UploadCallback... callbacks) {
        // The callback is optional: executing with no arguments leaves it null, and handleResponse
        // then skips the callback calls.
        if(callbacks.length != 0)
            callback = callbacks[0];

        String response = null;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = httpClient.execute(request);
            HttpEntity httpEntity = httpResponse.getEntity();

            // Only status 200 yields a body; any other status or an IOException returns null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                response = EntityUtils.toString(httpEntity);
            } else{
                // This runs on the worker thread, and a toast can only be made on the main thread.
                activity.runOnUiThread(serverErrorToast);
            }
        } catch (IOException e) {
            e.printStackTrace();

            activity.runOnUiThread(serverErrorToast);
        } finally {
            // Releases the connection, also when the body of a failed answer was never read.
            httpClient.getConnectionManager().shutdown();
        }
        return response;
    }

    protected void handleResponse(String response){
        idle = true;
        notificationManager.cancel(notificationId.intValue());

        // Only whether the body is empty decides failure; the JSON contents never turn a nonempty
        // body into onUploadFailed.
        if(StringUtils.isEmpty(response)){
            AppUtils.toastResource(R.string.err_upload_failed);
            if(callback != null)
                callback.onUploadFailed();
        }else{
            try{
                JSONObject jsonObject = new JSONObject(response);
                // optString returns an empty string for a missing key, so an absent field shows no
                // toast.
                String error = jsonObject.optString("error");
                if(!StringUtils.isEmpty(error))
                    AppUtils.makeToast(error);

                String success = jsonObject.optString("success");
                // A success field reading "true" in any letter case is not shown; any other
                // nonempty text is shown as a message.
                if(!StringUtils.isEmpty(success) && !success.equalsIgnoreCase("true"))
                    AppUtils.makeToast(success);
            }catch (Exception e){
                e.printStackTrace();
            }

            // A body that is not valid JSON still reaches onUploadSucceeded, since the parse error
            // is only printed.
            if(callback != null)
                callback.onUploadSucceeded(response);
        }

        super.onPostExecute(response);
    }

    public void buildEntity(Map<String, Map<String, String>> paramsMap){
        requestBody = new ProgressRequestBody(new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long transferred) {
                // Converts bytes sent into a whole percentage of totalLength: with 2000 bytes
                // total and 500 transferred this publishes 25.
                publishProgress((int) ((transferred / (float) totalLength) * 100));
            }
        });

        for(Map.Entry<String, Map<String, String>> entry : paramsMap.entrySet()){
            String type = entry.getValue().get("type");
            // Parts whose type is neither STRING nor FILE are skipped; FILE values are taken as
            // file paths.
            switch(type){
                case "STRING":
                    requestBody.addPart(entry.getKey(),
                            new StringBody(entry.getValue().get("value"), ContentType.DEFAULT_TEXT));
                    break;
                case "FILE":
                    requestBody.addPart(entry.getKey(),
                            new FileBody(new File(entry.getValue().get("value"))));
                    break;
            }
        }

        // Read after every part is added, so it covers the whole body the progress listener
        // measures against.
        totalLength = requestBody.getContentLength();
        request.setEntity(requestBody);
    }

    protected void updateProgress(Integer... progress){
        // Only the first progress value is used, on a fixed scale of 100.
        builder.setProgress(100, progress[0], false);
        notificationManager.notify(notificationId.intValue(), builder.build());
    }

    @Override
    protected String doInBackground(UploadCallback... callbacks) {
        return upload(callbacks);
    }

    @Override
    protected void onPostExecute(String response) {
        handleResponse(response);
    }

    @Override
    protected void onPreExecute() {
        idle = false;
        builder.setProgress(100, 0, false);
        notificationManager.notify(notificationId.intValue(), builder.build());
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

    public interface UploadCallback{
        void onUploadSucceeded(String response);
        void onUploadFailed();
    }
}
