/*
 * Exposes the notification list to the UI as LiveData and forwards clearing to a repository built
 * with the application.
 */
package ViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import app.model2.NotificationItem;
import app.repository.NotificationRepository;

import java.util.List;

public class NotificationViewModel extends AndroidViewModel {

    private NotificationRepository repository;
    private LiveData<List<NotificationItem>> notifications;

    public NotificationViewModel(Application application) {
        super(application);
        repository = new NotificationRepository(application);
        // Fetched once at construction, so every getNotifications call returns the same observable
        // instance.
        notifications = repository.getAllNotifications();
    }

    public LiveData<List<NotificationItem>> getNotifications() { return notifications; }

    public void clearNotifications() {
        repository.deleteAll();
    }

}
