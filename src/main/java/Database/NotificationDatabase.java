/*
 * Keeps one process-wide Room database for notifications, built lazily on first request, and
 * exposes its DAO through the abstract accessor.
 */
package Database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import app.notification.NotificationDao;

public abstract class NotificationDatabase extends RoomDatabase {

    public abstract NotificationDao getNotificationDao();

    private static volatile NotificationDatabase instance;

    /**
     * Double-checked locking on the volatile field builds the database once. The application
     * context is used so no activity is held, and a schema version change drops and recreates the
     * tables.
     */
    public static NotificationDatabase getInstance(Context appContext) {
        if (instance == null) {
            synchronized (NotificationDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(appContext.getApplicationContext(), NotificationDatabase.class, "notification_database")
                            .fallbackToDestructiveMigration().build();
                }
            }
        }
        return instance;
    }

}
