/*
 * Binds a list of doctor unavailability periods into rows. Each row shows the doctor's picture,
 * name and specialty when a doctor is present, the length of the period in words and its date
 * range. A row gets a grey background when its period covers today. For the BACK_END user type, a
 * popup menu offers remove and notify, which pass the row position to the optional listener.
 * setAvailabilities must be called before the list is shown, because getItemCount reads the list
 * directly.
 */
package adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Doctor;
import app.model.Unavailability;
import app.prefs.LocalPrefs;
import app.util2.ApiClient;
import app.util2.DateUtils;
import app.util2.StringUtils;

import java.util.ArrayList;

public class DoctorAvailabilityAdapter extends RecyclerView.Adapter {

    ProgressDialog progressDialog;
    Activity activity;
    ArrayList<Unavailability> availabilities;
    LocalPrefs dataStore;
    ApiClient apiClient;
    String userType;
    AvailabilityListener listener;

    public DoctorAvailabilityAdapter(Activity context, String userType) {
        this.activity = context;
        this.userType = userType;
        initialize();
    }

    /**
     * The other constructor leaves the listener null; the menu actions then do nothing but still
     * consume the click.
     */
    public DoctorAvailabilityAdapter(Activity context, String userType, AvailabilityListener listener) {
        this.activity = context;
        this.userType = userType;
        this.listener = listener;
        initialize();
    }

    /**
     * Builds the progress dialog, API client and preference store for both constructors.
     */
    private void initialize() {
        progressDialog = new ProgressDialog(activity);
        apiClient = new ApiClient(activity);
        dataStore = new LocalPrefs();
    }

    @Override
    public int getItemCount() {
        return availabilities.size();
    }

    /**
     * Inflates with attachToRoot false so that the RecyclerView attaches the row itself.
     */
    public AvailabilityViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_doctor_availability, parent, false);
        return new AvailabilityViewHolder(view);
    }

    public void bindAvailability(final AvailabilityViewHolder holder, final int position) {
        Unavailability unavailability = availabilities.get(position);
        // Start of today in milliseconds, compared below with the from and to dates converted by
        // dateToMillis.
        long now = DateUtils.getTodayStartMillis();
        // Rows whose from-to range contains today, inclusive at both ends, get the grey
        // background.
        if (now >= DateUtils.dateToMillis(unavailability.getFromDate()) && now <= DateUtils.dateToMillis(unavailability.getToDate()))
            holder.container.setBackgroundColor(activity.getResources().getColor(R.color.colorWhiteGrey));
        else
            holder.container.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));

        // A null doctor hides the picture, info and spacer areas, leaving only the period text and
        // the actions.
        Doctor doctor = unavailability.getDoctor();
        if (doctor != null) {
            // Every visibility is set in both branches because rows are recycled; otherwise a row
            // would keep the previous row's state.
            holder.profilePicLayout.setVisibility(View.VISIBLE);
            holder.doctorInfoLayout.setVisibility(View.VISIBLE);
            holder.extraSpaceLayout.setVisibility(View.VISIBLE);
            String profilePic = doctor.getProfilePicThumb();
            // With an empty picture URL no load is started and the default image is shown, so a
            // recycled row does not keep the previous doctor's image.
            if (!StringUtils.isEmpty(profilePic)) {
                // Glide shows the male doctor drawable while loading and when the load fails.
                com.bumptech.glide.Glide.with(activity).load(profilePic)
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.doctor_male).error(R.drawable.doctor_male))
                        .into(holder.docImage);
            } else {
                com.bumptech.glide.Glide.with(activity).clear(holder.docImage);
                holder.docImage.setImageResource(R.drawable.doctor_male);
            }
            holder.doctorName.setText(doctor.getName());
            holder.specialization.setText(doctor.getSpeciality());
        } else {
            holder.profilePicLayout.setVisibility(View.GONE);
            holder.doctorInfoLayout.setVisibility(View.GONE);
            holder.extraSpaceLayout.setVisibility(View.GONE);
        }
        // One is added to what daysBetween returns, so a period whose dates differ by 2 is passed
        // to intToWords as 3.
        int daysBetween = DateUtils.daysBetween(unavailability.getFromDate(), unavailability.getToDate()) + 1;
        String daysString = StringUtils.intToWords(daysBetween);
        holder.notAvailableText.setText(activity.getResources().getString(R.string.not_available_for_days, daysString));
        String from = DateUtils.formatDateDmy(unavailability.getFromDate());
        String to = DateUtils.formatDateDmy(unavailability.getToDate());
        holder.fromToTimeText.setText(activity.getResources().getString(R.string.not_available_from_to, from, to));

        // Only the BACK_END user type sees the actions area and the notification-sent marker,
        // which appears when the record's notify flag is set; other types have both hidden.
        // userType must not be null here.
        if (userType.equals("BACK_END")) {
            holder.actionsLayout.setVisibility(View.VISIBLE);
            holder.notificationSentText.setVisibility(unavailability.isNotify() ? View.VISIBLE : View.GONE);

            // Each bind replaces the previous listener. The popup is built anew on every click and
            // anchored to the options text.
            holder.optionsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(activity, holder.optionsText);
                    popup.inflate(R.menu.menu_doctor_availability);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_remove:
                                    if (listener != null) {
                                        // The listener receives the position captured when this
                                        // row was bound.
                                        listener.onRemove(position);
                                    }
                                    return true;
                                case R.id.action_notify:
                                    if (listener != null) {
                                        listener.onNotify(position);
                                    }
                                    return true;
                            }
                            // Unknown menu items return false, so the popup treats the click as
                            // unhandled.
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        } else {
            holder.notificationSentText.setVisibility(View.GONE);
            holder.actionsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder always returning an AvailabilityViewHolder.
        bindAvailability((AvailabilityViewHolder) holder, position);
    }

    public void setAvailabilities(ArrayList<Unavailability> availabilities) {
        // Null becomes an empty list so that counting and binding never see null. The list is kept
        // by reference and the adapter is not notified here.
        this.availabilities = availabilities == null ? new ArrayList<Unavailability>() : availabilities;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * Looks up every row view once, at creation. The casts require the layout ids to name views of
     * these types.
     */
    public static class AvailabilityViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        LinearLayout profilePicLayout;
        LinearLayout doctorInfoLayout;
        LinearLayout actionsLayout;
        LinearLayout extraSpaceLayout;
        ImageView docImage;
        TextView doctorName;
        TextView specialization;
        TextView notAvailableText;
        TextView fromToTimeText;
        TextView optionsText;
        TextView notificationSentText;

        public AvailabilityViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.lyt_container);
            profilePicLayout = (LinearLayout) itemView.findViewById(R.id.lyt_profile_pic);
            doctorInfoLayout = (LinearLayout) itemView.findViewById(R.id.lyt_doctor_info);
            actionsLayout = (LinearLayout) itemView.findViewById(R.id.lyt_actions);
            extraSpaceLayout = (LinearLayout) itemView.findViewById(R.id.lyt_extra_space);
            docImage = (ImageView) itemView.findViewById(R.id.doc_image);
            doctorName = (TextView) itemView.findViewById(R.id.txt_doc_name);
            specialization = (TextView) itemView.findViewById(R.id.txt_specialization);
            notAvailableText = (TextView) itemView.findViewById(R.id.txt_not_available);
            fromToTimeText = (TextView) itemView.findViewById(R.id.txt_from_to_time);
            optionsText = (TextView) itemView.findViewById(R.id.txt_options);
            notificationSentText = (TextView) itemView.findViewById(R.id.txt_notification_sent);
        }
    }

    /**
     * Receives the row position chosen from the remove or notify menu item.
     */
    public interface AvailabilityListener {
        void onRemove(int position);
        void onNotify(int position);
    }

}
