package com.evtaNex;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.d_2;

import app.util2.NotificationHelper;

/**
 * Turns each incoming push message into a local notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void a(d_2 remoteMessage) {
        super.a(remoteMessage);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        // Title and body are read from the message, and its data map is passed along to the
        // notification.
        notificationHelper.setTitle(remoteMessage.b().a());
        notificationHelper.setMessage(remoteMessage.b().b());
        notificationHelper.setData(remoteMessage.a());
        notificationHelper.show();
    }

    @Override
    public void a(String s) {
        super.a(s);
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
