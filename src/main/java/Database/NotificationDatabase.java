package Database;

import android.arch.b.b.e_2;
import android.content.Context;

import app.notification.NotificationDao;

/**
 * Room database holding the Notification table; one process-wide instance is built lazily through
 * getInstance.
 */
public abstract class NotificationDatabase extends e_2 {

    public abstract NotificationDao getNotificationDao();

    private static NotificationDatabase instance;

    public static NotificationDatabase getInstance(Context appContext) {
        // Double-checked locking: the second null test inside the lock stops two threads that both
        // saw null from building two databases.
        if (instance == null) {
            synchronized (NotificationDatabase.class) {
                if (instance == null) {
                    instance = (NotificationDatabase) android.arch.b.b.d_2.a(appContext.getApplicationContext(), NotificationDatabase.class, "notification_database")
                            .a().b();
                }
            }
        }
        return instance;
    }

}
