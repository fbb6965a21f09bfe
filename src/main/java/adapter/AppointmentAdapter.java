/*
 * Shows a list of Appointment records as RecyclerView rows, each inflated from one layout and
 * filled in by bindAppointment. The list is supplied through setAppointments or grown with
 * addAppointments. The booking source given at construction and the signed-in user read from
 * UserPrefs decide which details a row shows, such as the patient's number, who booked it and
 * whether the row can be tapped. For mobile bookings that have a shift, tapping a row opens an
 * AppointmentBookingDialog filled with that appointment's facility, doctor and shift.
 */
package adapter;

import Views.MyButton;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Appointment;
import app.prefs.UserPrefs;
import app.util2.AppointmentBookingDialog;
import app.util2.DateUtils;
import app.util2.StringUtils;
import app.util2.TokenStatusHelper;

import com.docalarm.sanganichildrenhospital.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.AppointmentViewHolder> {

    /**
     * Backing list read by getItemCount and bindAppointment; setAppointments replaces it and
     * addAppointments appends to it.
     */
    ArrayList<Appointment> appointments = new ArrayList<>();
    Activity activity;
    UserPrefs session;
    String bookingSource;
    /**
     * Booking sources that count as mobile bookings for isMobileBooking. It holds one value, the
     * same literal that bindAppointment also compares against directly when deciding whether to
     * show the patient's number.
     */
    private String[] bookingTypes = {"BY_HOSP_DOC_MOBILE"};

    /**
     * True only when bookingSource is non-empty and equals an entry of bookingTypes:
     * "BY_HOSP_DOC_MOBILE" gives true, while any other source or an empty one gives false.
     */
    private Boolean isMobileBooking() {
        return !StringUtils.isEmpty(bookingSource) && Arrays.asList(bookingTypes).contains(bookingSource);
    }

    public AppointmentAdapter(Activity activity, String bookingSource) {
        this.activity = activity;
        this.bookingSource = bookingSource;
        // The session is read while binding, for the signed-in user's mobile number and user id.
        session = new UserPrefs();
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    @Override
    public AppointmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AppointmentViewHolder holder, int position) {
        bindAppointment(holder, position);
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller has to trigger
     * a refresh afterwards.
     */
    public void setAppointments(ArrayList<Appointment> appointments) {
        this.appointments = appointments;
    }

    /**
     * Appends every item of list in order, first creating the backing list if it was set to null.
     * Like setAppointments, it does not notify the RecyclerView.
     */
    public void addAppointments(ArrayList<Appointment> list) {
        if (appointments == null) {
            appointments = new ArrayList<>();
        }

        for (int i = 0; i < list.size(); i++) {
            appointments.add(list.get(i));
        }
    }

    public AppointmentViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_patient_appointment, parent, false);
        return new AppointmentViewHolder(view);
    }

    /**
     * Fills one row from the appointment at position. Each optional view gets its visibility set
     * on both branches, so a recycled row carries nothing over from an earlier bind.
     */
    public void bindAppointment(AppointmentViewHolder holder, final int position) {
        final Appointment appointment = appointments.get(position);

        // The token number is passed through StringUtils.intToWords before display.
        holder.tokenNumber.setText(StringUtils.intToWords(appointment.getTokenNo()));

        holder.patientName.setText(appointment.getPatientName());

        if (!StringUtils.isEmpty(appointment.getPatientAge())) {
            holder.patientAge.setVisibility(View.VISIBLE);
            // The age_years string is formatted with the age as its argument and wrapped in
            // parentheses.
            holder.patientAge.setText("(" + activity.getResources().getString(R.string.age_years, appointment.getPatientAge()) + ")");
        } else {
            holder.patientAge.setVisibility(View.GONE);
        }

        holder.date.setText(DateUtils.formatDateDmy(appointment.getDate()));

        // The number is shown only when it differs from the signed-in user's number with prefix
        // and the source is not the mobile source. This hides it on the user's own bookings and on
        // all mobile bookings.
        if (!appointment.getPatientMobileNumber().equals(session.getMobileNumberWithPrefix()) && !bookingSource.equals("BY_HOSP_DOC_MOBILE")) {
            holder.patientNumber.setVisibility(View.VISIBLE);
            holder.patientNumber.setText(appointment.getPatientMobileNumber());
        } else {
            holder.patientNumber.setVisibility(View.GONE);
        }

        if (appointment.getShift() != null) {
            // Each comma, with one optional space on either side, becomes a single space, so
            // "Morning , 9 AM" becomes "Morning 9 AM". The same label fills both shift views.
            String shiftLabel = appointment.getShift().getLabel().replaceAll("( )?+,( )?+", " ");

            holder.patientShiftLabel.setVisibility(View.VISIBLE);
            holder.patientShiftLabel.setText(shiftLabel);

            holder.appointWithShiftLabel.setVisibility(View.VISIBLE);
            holder.appointWithShiftLabel.setText(shiftLabel);
        } else {
            holder.patientShiftLabel.setVisibility(View.GONE);
            holder.appointWithShiftLabel.setVisibility(View.GONE);
        }

        int labelRes;
        int colorRes;

        // New and old cases differ only in string and colour, and the same pair is applied to both
        // newCaseButton and newCaseLabel.
        if (appointment.isNewCase()) {
            labelRes = R.string.new_case;
            colorRes = R.color.colorSuccess;
            holder.newCaseButton.setText(activity.getResources().getString(R.string.new_case));
            holder.newCaseButton.setColorResource(R.color.colorSuccess);
        } else {
            labelRes = R.string.old_case;
            colorRes = R.color.colorLightBlue;
            holder.newCaseButton.setText(activity.getResources().getString(R.string.old_case));
            holder.newCaseButton.setColorResource(R.color.colorLightBlue);
        }

        holder.newCaseLabel.setText(activity.getResources().getString(labelRes));
        holder.newCaseLabel.setColorResource(colorRes);

        // The style map holds two resource ids under the keys "text" and "color". The colour tints
        // both the status text and the token number button.
        Map<String, Integer> style = TokenStatusHelper.getTokenStyle(appointment);
        holder.tokenStatus.setText(activity.getResources().getString(style.get("text")));
        holder.tokenStatus.setTextColor(activity.getResources().getColor(style.get("color")));

        holder.tokenNumber.setColorResource(style.get("color"));

        // This has to run after the shift block because it overrides it. When both facility and
        // doctor are present, it hides patientShiftLabel again, leaving the shift label only
        // inside the appoint-with layout. Otherwise patientShiftLabel keeps the visibility set
        // above.
        if (appointment.getFacility() != null && appointment.getDoctor() != null) {
            holder.appointWithLayout.setVisibility(View.VISIBLE);

            holder.patientShiftLabel.setVisibility(View.GONE);
            holder.newCaseButton.setVisibility(View.GONE);

            holder.doctorName.setText(appointment.getDoctor().getName());
            holder.hospitalName.setText(appointment.getFacility().getName() + " (" + appointment.getFacility().getLocality() + ")");
        } else {
            holder.appointWithLayout.setVisibility(View.GONE);
            holder.newCaseButton.setVisibility(View.VISIBLE);
        }

        // Chosen in priority order. A booker of "admin" gives booked_by_admin. Otherwise, outside
        // mobile bookings, a booker id equal to the session's user id gives booked_by_you.
        // Otherwise the booking user's display name is used if there is one. An empty result hides
        // the booked-by layout.
        String bookedByText = "";

        if (appointment.getBookedBy().equals("admin")) {
            bookedByText = StringUtils.getStringRes(R.string.booked_by_admin);
        } else if (!isMobileBooking() && appointment.getBookedById() == session.getUserId()) {
            bookedByText = StringUtils.getStringRes(R.string.booked_by_you);
        } else {
            if (appointment.getBookedByUser() != null) {
                bookedByText = appointment.getBookedByUser().getDisplayName();
            }
        }

        if (!StringUtils.isEmpty(bookedByText)) {
            holder.bookedByLayout.setVisibility(View.VISIBLE);
            holder.bookedByLabel.setText(activity.getResources().getString(R.string.booked_by_message, bookedByText));
        } else {
            holder.bookedByLayout.setVisibility(View.GONE);
        }

        // The listener is only set in this case and cleared otherwise, so a recycled row never
        // keeps a listener from an earlier bind.
        if (isMobileBooking() && appointment.getShift() != null) {
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on each tap from this row's appointment, which the
                    // listener captures as a final local.
                    AppointmentBookingDialog bookingDialog = new AppointmentBookingDialog(activity, isMobileBooking());

                    bookingDialog.setBookingSource(bookingSource);
                    bookingDialog.setHospital(appointment.getFacility());
                    bookingDialog.setDoctor(appointment.getDoctor());
                    bookingDialog.setShift(appointment.getShift());

                    bookingDialog.openForTokenAndAppointment(appointment.getTokenNo(), appointment);
                }
            });
        } else {
            holder.infoLayout.setOnClickListener(null);
        }
    }

    /**
     * Looks up every view of one inflated row once, so bindAppointment can refill them on each
     * recycle without further lookups.
     */
    public static class AppointmentViewHolder extends RecyclerView.ViewHolder {
        MyButton tokenNumber, newCaseButton, newCaseLabel;
        TextView patientName, patientAge, patientNumber, date, tokenStatus, patientShiftLabel, appointWithShiftLabel, doctorName, hospitalName, bookedByLabel;
        LinearLayout infoLayout, appointWithLayout, bookedByLayout;

        public AppointmentViewHolder(View itemView) {
            super(itemView);

            infoLayout = (LinearLayout) itemView.findViewById(R.id.lyt_appointment_info);

            tokenNumber = (MyButton) itemView.findViewById(R.id.txt_token_number);
            patientName = (TextView) itemView.findViewById(R.id.txt_patient_name);
            patientAge = (TextView) itemView.findViewById(R.id.txt_patient_age);
            date = (TextView) itemView.findViewById(R.id.txt_date);
            patientNumber = (TextView) itemView.findViewById(R.id.txt_patient_number);
            tokenStatus = (TextView) itemView.findViewById(R.id.txt_token_status);
            patientShiftLabel = (TextView) itemView.findViewById(R.id.txt_shift_label_1);
            newCaseButton = (MyButton) itemView.findViewById(R.id.txt_is_new_case_1);

            appointWithLayout = (LinearLayout) itemView.findViewById(R.id.lyt_appoint_with_container);

            doctorName = (TextView) itemView.findViewById(R.id.txt_doc_name);
            hospitalName = (TextView) itemView.findViewById(R.id.txt_hosp_name);
            appointWithShiftLabel = (TextView) itemView.findViewById(R.id.txt_shift_label_2);
            newCaseLabel = (MyButton) itemView.findViewById(R.id.txt_is_new_case_2);

            bookedByLayout = (LinearLayout) itemView.findViewById(R.id.lyt_booked_by);
            bookedByLabel = (TextView) itemView.findViewById(R.id.txt_booked_by_label);
        }
    }
}
