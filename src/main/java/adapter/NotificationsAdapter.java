/*
 * Displays notifications as rows of title, message and relative time. The list is optional: before
 * setNotifications is called, or after it is given null, the adapter reports no rows.
 * setNotifications keeps the given list reference and does not notify the view, so changes appear
 * only after the caller refreshes.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import java.util.List;

import app.model2.NotificationItem;
import app.util2.DateUtils;

public class NotificationsAdapter extends RecyclerView.Adapter {

    Activity activity;
    /**
     * A null value here is valid and means the list is empty.
     */
    private List<NotificationItem> notifications;

    public NotificationsAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, and a list of 3 gives 3 rows.
        if(this.notifications != null) {
            return this.notifications.size();
        }

        return 0;
    }

    public NotificationViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_notifications, parent, false);
        return new NotificationViewHolder(view);
    }

    public void bindNotification(NotificationViewHolder holder, int position) {
        // This guard mirrors getItemCount() returning 0 for null, so a bind after the list is cleared does
        // nothing.
        if(this.notifications != null) {
            NotificationItem notification = this.notifications.get(position);

            holder.titleView.setText(notification.getTitle());
            holder.messageView.setText(notification.getMessage());
            // DateUtils turns the timestamp into relative text at bind time, so the text refreshes
            // only when the row is rebound.
            holder.dateView.setText(DateUtils.formatRelativeTime(notification.getTimestamp()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNotification((NotificationViewHolder) holder, position);
    }

    public void setNotifications(List<NotificationItem> notifications) {
        this.notifications = notifications;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * Caches the three text views of a notification row.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView messageView;
        TextView dateView;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(R.id.txt_title);
            this.messageView = itemView.findViewById(R.id.txt_message);
            this.dateView = itemView.findViewById(R.id.txt_date);
        }
    }
}
