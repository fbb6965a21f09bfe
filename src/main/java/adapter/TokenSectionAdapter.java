/*
 * Shows a shift's days as sections, each with a header button and a nested list of token buttons
 * run by a new TokenAdapter. Binding a section also syncs that day's appointment map from the
 * shift's JSON info for its token range, and records the user's own appointment on the shift.
 * setShift and setSchedule have to be called before the list is laid out, since binding reads both
 * without null checks.
 */
package adapter;

import Views.MyButton;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.Appointment;
import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.DaySchedule;
import app.model.Shift;
import app.prefs.UserPrefs;

import com.docalarm.sanganichildrenhospital.R;

import org.json.JSONObject;

public class TokenSectionAdapter extends RecyclerView.Adapter<TokenSectionAdapter.TokenSectionViewHolder> {
    Activity activity;
    ClinicDoctor departmentDoctor;
    Clinic hospital;
    Shift schedule;
    UserPrefs session;
    JSONObject scheduleJson;
    int selectedIndex;

    public TokenSectionAdapter(Activity activity) {
        this.activity = activity;

        session = new UserPrefs();
    }

    @Override
    public int getItemCount() {
        return schedule.getDays().size();
    }

    @Override
    public TokenSectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TokenSectionViewHolder holder, int position) {
        bindTokenSection(holder, position);
    }

    public TokenSectionViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tokens_section, parent, false);
        return new TokenSectionViewHolder(view);
    }

    public void bindTokenSection(TokenSectionViewHolder holder, final int position) {
        final DaySchedule daySchedule = schedule.getDays().get(position);
        int sectionStart = daySchedule.getId();
        // The day covers tokens from its id through its capacity, both inclusive: id 11 and
        // capacity 20 mean tokens 11 to 20.
        int sectionEnd = daySchedule.getCapacity();

        holder.timeSlotButton.setText(daySchedule.getDate());

        // The header is highlighted only when the shift has started and the current token lies in
        // this range. With tokens 11 to 20, current token 15 gives light blue and current token 21
        // gives grey.
        if (!schedule.isStarted() || schedule.getCurrentTokenNo() < sectionStart || schedule.getCurrentTokenNo() > sectionEnd) {
            holder.timeSlotButton.setColorResource(R.color.colorLightGrey);
            holder.timeSlotButton.setTextColor(activity.getResources().getColor(R.color.colorText));
        } else {
            holder.timeSlotButton.setColorResource(R.color.colorLightBlue);
            holder.timeSlotButton.setTextColor(activity.getResources().getColor(R.color.colorWhite));
        }

        // A token in the range stays in the day's map only when the JSON has a booked entry for
        // it. Missing or not-booked entries are removed, and empty or absent JSON clears the day,
        // so entries from an earlier schedule do not survive a rebind.
        if (scheduleJson != null && scheduleJson.length() > 0) {
            for (int tokenNumber = sectionStart; tokenNumber <= sectionEnd; tokenNumber++) {
                if (scheduleJson.has(String.valueOf(tokenNumber))) {
                    Appointment appointment = new Appointment(scheduleJson.optJSONObject(String.valueOf(tokenNumber)));

                    if (!appointment.isNotBooked()) {
                        daySchedule.putAppointment(tokenNumber, appointment);

                        if (appointment.isMine()) {
                            // A booked token that isMine is stored on the shift as its
                            // appointment; if several match, the last one bound wins.
                            schedule.setAppointment(appointment);
                        }
                    } else {
                        daySchedule.removeAppointment(tokenNumber);
                    }
                } else {
                    daySchedule.removeAppointment(tokenNumber);
                }
            }
        } else {
            daySchedule.clearAppointments();
        }

        // A fresh TokenAdapter per bind gets the hospital and doctor index first, then the shift,
        // then this day. This is the order its selectShift, setSchedule and setTokenSection
        // expect.
        TokenAdapter tokenAdapter = new TokenAdapter(activity);

        tokenAdapter.selectShift(hospital, selectedIndex);
        tokenAdapter.setSchedule(schedule);
        tokenAdapter.setTokenSection(daySchedule);

        holder.tokensList.setAdapter(tokenAdapter);
    }

    public void setShift(Clinic hospital, int position) {
        this.hospital = hospital;

        selectedIndex = position;
        departmentDoctor = hospital.getDoctors()
                .get(position);
    }

    public void setSchedule(Shift tokenQueue) {
        this.schedule = tokenQueue;
        scheduleJson = tokenQueue.getInfoAsJson();
    }

    public static class TokenSectionViewHolder extends RecyclerView.ViewHolder {
        MyButton timeSlotButton;
        RecyclerView tokensList;

        public TokenSectionViewHolder(View itemView) {
            super(itemView);

            timeSlotButton = (MyButton)itemView.findViewById(R.id.time_slot);
            tokensList = (RecyclerView) itemView.findViewById(R.id.recycle_tokens);
        }
    }
}
