/*
 * Shows one appointment in a slide: the doctor, the facility, the patient's token, the shift label
 * and a live shift status. The appointment comes from setAppointment as JSON or from the saved
 * state as a parcel, and it must be present before onCreateView for the views to be filled.
 * bindViews fills the fixed text and starts loadAppointmentStatus. That method draws the current
 * shift state at once and then registers a listener, and each update from the listener replaces
 * the appointment's shift and redraws. onDestroyView removes that listener, and tapping the token
 * block opens the appointment details screen.
 */
package app.doctor.shift;

import Views.MyButton;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Appointment;
import app.model.Shift;
import app.util2.ShiftStatusHelper;
import app.util2.ShiftTokenLoader;
import app.util2.StringUtils;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.AppointmentDetailsActivity;

import java.util.Map;

import org.json.JSONObject;

import com.google.firebase.firestore.ListenerRegistration;

public class AppointmentFragment extends BaseFragment implements View.OnClickListener {


    View rootView;

    Appointment appointment;

    TextView currentTokenText;

    MyButton shiftButton;

    ListenerRegistration statusListener;


    /**
     * Resets the current token to a dash and shows it in words only once the shift has started.
     * The button's colour and text come from resource ids that ShiftStatusHelper maps under the
     * keys color and text.
     */
    private void refreshStatus() {
        currentTokenText.setText("-");
        if (appointment.getShift().isStarted()) {
            currentTokenText.setText(StringUtils.intToWords(appointment.getShift().getCurrentTokenNo()));
        }
        Map<String,Integer> attr=ShiftStatusHelper.getStatusAttributes(appointment.getShift());
        shiftButton.setColorResource(attr.get("color"));
        // Commas with optional surrounding spaces become a single space
        shiftButton.setText(this.activity.getResources().getString(attr.get("text")).replaceAll("( )?+,( )?+", " "));
    }

    /**
     * Wired separately from bindViews, so the tap handler is attached whether or not an
     * appointment is set.
     */
    private void setupClickListeners() {
        LinearLayout tokenBlock = (LinearLayout) rootView.findViewById(R.id.tokenSection);
        tokenBlock.setOnClickListener(this);
    }

    private void bindViews() {

        if (appointment != null) {

            TextView doctorName=(TextView)rootView.findViewById(R.id.txt_doc_name);
            doctorName.setText(appointment.getDoctor().getName());

            TextView facilityName = (TextView) rootView.findViewById(R.id.txt_hosp_name);
            facilityName.setText(appointment.getFacility().getName());

            TextView tokenText = (TextView) rootView.findViewById(R.id.txt_your_token_no);
            tokenText.setText(StringUtils.intToWords(appointment.getTokenNo()));

            TextView shiftLabelText=(TextView) rootView.findViewById(R.id.txt_shift_label);
            // Commas with optional surrounding spaces become a single space
            shiftLabelText.setText(appointment.getShift().getLabel().replaceAll("( )?+,( )?+", " "));

            // shiftButton and currentTokenText are looked up only here, so refreshStatus must not
            // run before this point.
            shiftButton = (MyButton) rootView.findViewById(R.id.btn_shift_status);

            currentTokenText=(TextView) rootView.findViewById(R.id.txt_current_token_no);

            loadAppointmentStatus();
        }
    }

    private void loadAppointmentStatus() {
        // Drawn first from the shift already held, so the view is filled before the listener's
        // first update arrives.
        refreshStatus();
        statusListener = ShiftTokenLoader.loadShiftTokens(this.appointment.getShift(), new ShiftTokenLoader.ShiftTokenCallback() {
            @Override
            public void onSuccess(Shift shift) {
                // The fresh shift replaces the old one on the appointment, so a later save of the
                // state parcels the latest status.
                appointment.setShift(shift);
                refreshStatus();
            }

            @Override
            public void onFailure() {

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_slide_appointment, container, false);
        setupClickListeners();
        bindViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            appointment = savedInstanceState.getParcelable("appointment");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("appointment", appointment);
    }

    public void setAppointment(JSONObject appointmentObj) {
        this.appointment = new Appointment(appointmentObj);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nothing listens when there was no appointment to show.
        if (statusListener != null) statusListener.remove();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tokenSection:
                Intent intent = new Intent(this.activity, AppointmentDetailsActivity.class);
                // The details screen gets the appointment id, and the whole appointment as a
                // parcelable extra under the key token.
                intent.putExtra("appointment_id", appointment.getId());
                intent.putExtra("token", appointment);
                activity.startActivity(intent);
                break;
        }

    }
}
