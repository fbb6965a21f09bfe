package com.evtaNex;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import app.model.Appointment;
import app.model.Shift;
import app.util2.ShiftStatusHelper;
import app.util2.ShiftTokenLoader;
import app.util2.StringUtils;

import com.docalarm.sanganichildrenhospital.R;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.Map;

/**
 * Details of one booked token ("token" extra): doctor, hospital, shift, the token number, the
 * live queue of the shift and the appointment's alarm.
 */
public class AppointmentDetailsActivity extends BaseActivity {

    /**
     * Taken from the "token" extra and replaced in part whenever the live queue sends a new shift.
     */
    Appointment appointment;

    TextView currentTokenText;
    TextView shiftStatusText;
    ListenerRegistration statusListener;

    /**
     * Shows a dash until the shift has started, then the current token in words, and the shift
     * status in its colour.
     */
    private void refreshStatus() {
        // Reset on every refresh, so a shift that is not yet started never keeps an older token
        // number.
        currentTokenText.setText("-");
        if (appointment.getShift().isStarted()) {
            currentTokenText.setText(StringUtils.intToWords(appointment.getShift().getCurrentTokenNo()));
        }
        // The "color" and "long_text" attributes are resource ids, resolved here through the
        // resources.
        Map<String, Integer> attr = ShiftStatusHelper.getStatusAttributes(appointment.getShift());
        shiftStatusText.setTextColor(getResources().getColor(attr.get("color")));
        shiftStatusText.setText(getResources().getString(attr.get("long_text")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_details);
        setTitle(getResources().getString(R.string.appointment_details));

        // The screen must be started with this extra; every view set below reads from it.
        appointment = getIntent().getParcelableExtra("token");

        ((TextView) findViewById(R.id.txt_doc_name)).setText(appointment.getDoctor().getName());
        ((TextView) findViewById(R.id.txt_hosp_name)).setText(appointment.getFacility().getName());
        // Commas with optional surrounding spaces become a single space
        ((TextView) findViewById(R.id.txt_shift_label)).setText(appointment.getShift().getLabel().replaceAll("( )?+,( )?+", " "));
        ((TextView) findViewById(R.id.txt_your_token_no)).setText(StringUtils.intToWords(appointment.getTokenNo()));

        TextView alarmText = (TextView) findViewById(R.id.txt_alarm);
        if (appointment.isAlarmActive()) {
            // The number of tokens before the alarm is shown in words inside the
            // alarm_before_tokens text.
            alarmText.setText(getResources().getString(R.string.alarm_before_tokens, StringUtils.intToWords(appointment.getAlarmBefore())));
        } else {
            alarmText.setText(getResources().getString(R.string.alarm_off));
        }

        currentTokenText = (TextView) findViewById(R.id.txt_current_token_no);
        shiftStatusText = (TextView) findViewById(R.id.txt_shift_status);
        // The stored status shows first; the live queue then updates it on every change.
        refreshStatus();
        // The registration is kept so onDestroy can stop the updates. Each update replaces the
        // appointment's shift before the status is redrawn.
        statusListener = ShiftTokenLoader.loadShiftTokens(appointment.getShift(), new ShiftTokenLoader.ShiftTokenCallback() {
            @Override
            public void onSuccess(Shift shift) {
                appointment.setShift(shift);
                refreshStatus();
            }

            // On failure, the status already shown stays as it is.
            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops updates from reaching views of a destroyed screen.
        statusListener.remove();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home arrow behaves the same as the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
