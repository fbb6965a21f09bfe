/*
 * Declares storage for notification items: insert one, observe the whole list live, and delete
 * all.
 */
package app.notification;

import android.arch.lifecycle.LiveData;

import java.util.List;

import app.model2.NotificationItem;

public interface NotificationDao {

    void insert(NotificationItem notification);

    LiveData<List<NotificationItem>> getAll();


    void deleteAll();
}
