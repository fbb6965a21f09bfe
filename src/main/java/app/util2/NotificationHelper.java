/*
 * Builds, posts and records one local notification. A caller creates a helper, which registers the
 * channel, then sets the title, message and an optional data map, and calls show. show builds a
 * default tap intent to the splash screen when none was set, posts the notification and stores a
 * copy through NotificationRepository. The data map adds tap extras, a close action and an
 * AlarmService start for appointment reminders, and an image downloaded synchronously on the
 * calling thread.
 */
package app.util2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.AlarmService;
import com.evtaNex.MyApplication;
import com.evtaNex.NotificationDismissReceiver;
import com.evtaNex.SplashActivity;

import app.model2.NotificationItem;
import app.repository.NotificationRepository;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class NotificationHelper {
    Context context;
    PendingIntent contentIntent;
    String title;
    String message;
    Map<String, String> data;
    /**
     * Used both for the channel and for every notification built, so the two must stay the same
     * string.
     */
    private String channelId = "com.example.clinic";

    public NotificationHelper() {
        this.context = MyApplication.getAppContext();
        createNotificationChannel();
    }

    public NotificationHelper(Context context) {
        this.context = context;
        createNotificationChannel();
    }

    private void buildContentIntent() {
        Intent intent =new Intent(this.context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE to fit an int, so two
        // notifications in the same second get the same id.
        int notificationId = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
        if(this.data != null) {
            String notificationType = this.data.get("notificationType");
            // Type and meta data are only attached when a non-empty notificationType is present.
            if(!StringUtils.isEmpty(notificationType)) {
                intent.putExtra("notification_type", notificationType);
                intent.putExtra("notification_meta", data.get("metaData"));
            }
        }
        // The notification id is the request code, so each notification keeps its own extras; one
        // shown in the same second replaces the previous one's, as it replaces the notification.
        this.contentIntent = PendingIntent.getActivity(this.context, notificationId /*Request code*/, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Registering a channel whose id already exists still leaves a single channel, so this runs on
     * every construction.
     */
    public void createNotificationChannel() {
        // Create the NotificationChannel only on API 26+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = context.getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);

            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Build and show notification
     */
    public void show() {
        NotificationCompat.Builder builder = null;

        // A content intent set through setContentIntent is kept. Otherwise the default splash
        // intent is built here, after setData, so it can read the map.
        if(this.contentIntent == null) buildContentIntent();
        builder = new NotificationCompat.Builder(this.context, channelId)
                .setWhen(Calendar.getInstance().getTime().getTime())
                .setShowWhen(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setContentTitle(this.title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(this.message))
                .setContentText(this.message).setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroup("reminder") //Notification group key
                .setContentIntent(this.contentIntent)
                .setAutoCancel(true);

        // Recomputed here and used for both the dismiss extra and notify, so a later notification
        // in the same second replaces this one.
        int notificationId = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
        if(this.data != null) {
            String notificationType = this.data.get("notificationType");
            // The brace-less if governs only the reminder block; the image check below runs
            // whenever data is present.
            if(!StringUtils.isEmpty(notificationType))
            if(notificationType.equals("appointment_reminder")) {
                //Dismiss action
                Intent intent = new Intent(this.context, NotificationDismissReceiver.class);
                intent.putExtra("notification_id", notificationId);
                // Request code 1 is fixed, so all reminder close actions share one PendingIntent,
                // and FLAG_UPDATE_CURRENT overwrites its notification_id with the latest one.
                // Swiping the notification away sends the same broadcast.
                PendingIntent dismissIntent = PendingIntent.getBroadcast(this.context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_bell_24, context.getResources().getString(R.string.close), dismissIntent)
                        .setDeleteIntent(dismissIntent);

                Intent i = new Intent(this.context, AlarmService.class);
                this.context.startService(i);
            }
            //Image set expanded notification layout
            String imageUrl = this.data.get("imageUrl");
            if(!StringUtils.isEmpty(imageUrl)) {
                Bitmap bitmap = ImageUtils.downloadBitmap(imageUrl);
                if(bitmap != null) {
                    // BigPictureStyle replaces the BigTextStyle set above; a failed download keeps
                    // the text style.
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                }
            }

        }
        // Get an instance of the NotificationManager service
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.context);
        // Build the notification and issues it with notification manager.
        notificationManager.notify(notificationId, builder.build());
        saveNotification();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the title, message and current time only when a data map was set and its accountType
     * is not doctor; a null map stores nothing.
     */
    public void saveNotification() {
        if(this.data != null) {
            String accountType = this.data.get("accountType");
            if(StringUtils.isEmpty(accountType) || !accountType.equals("doctor")) {
                NotificationItem item = new NotificationItem(this.title, this.message, Calendar.getInstance().getTimeInMillis());
                new NotificationRepository(this.context).insert(item);
            }
        }
    }
}
