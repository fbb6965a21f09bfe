/*
 * Gives callers one place to read and change stored notifications. Reads come from the DAO as a
 * LiveData fetched once at construction and returned as the same object each time. insert and
 * deleteAll run their DAO calls on AsyncTask background threads so the calling thread is not
 * blocked; both tasks return nothing and have no completion hook.
 */
package app.repository;

import Database.NotificationDatabase;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.os.AsyncTask;

import app.model2.NotificationItem;
import app.notification.NotificationDao;

import java.util.List;

public class NotificationRepository {
    private NotificationDao dao;
    private LiveData<List<NotificationItem>> allNotifications;

    public NotificationRepository(Context context){
        NotificationDatabase database = NotificationDatabase.getInstance(context);
        this.dao = database.getNotificationDao();
        this.allNotifications = dao.getAll();
    }

    public LiveData<List<NotificationItem>> getAllNotifications() {
        return allNotifications;
    }

    public void insert(NotificationItem notification){
        new InsertTask(dao).execute(notification);
    }

    public void deleteAll(){
        new DeleteAllTask(dao).execute();
    }

    private static class DeleteAllTask extends AsyncTask<NotificationItem, Void, Void>{

        private NotificationDao dao;

        DeleteAllTask(NotificationDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(NotificationItem... items) {
            // Uses no items; the parameter type only matches InsertTask.
            dao.deleteAll();
            return null;
        }
    }

    private static class InsertTask extends AsyncTask<NotificationItem, Void, Void>{

        private NotificationDao dao;

        InsertTask(NotificationDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(NotificationItem... items) {
            // Only the first item is written; insert always executes the task with exactly one
            // item.
            dao.insert(items[0]);
            return null;
        }
    }
}
