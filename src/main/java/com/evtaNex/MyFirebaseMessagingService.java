/*
 * Shows each incoming push message as a notification built by NotificationHelper from the
 * message's notification title and body and its data map. A new messaging token is saved to
 * UserPrefs.
 */
package com.evtaNex;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.prefs.UserPrefs;
import app.util2.NotificationHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.setTitle(remoteMessage.getNotification().getTitle());
        notificationHelper.setMessage(remoteMessage.getNotification().getBody());
        // The message's key-value data is handed to the helper along with the title and body
        // before the notification is shown.
        notificationHelper.setData(remoteMessage.getData());
        notificationHelper.show();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stored for the sign-in request, which sends it as firebase_id.
        new UserPrefs().setFirebaseId(token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
