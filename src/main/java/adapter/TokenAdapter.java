/*
 * Shows the tokens of one day section as coloured buttons, numbered from the section's id, and
 * opens an AppointmentBookingDialog for the tapped token. The adapter owns one dialog helper
 * created with the "TOKEN_SELECT" source. selectShift and setSchedule pass the hospital, doctor,
 * admin flag and shift on to that helper, and setTokenSection supplies the section whose
 * appointments decide each button's colour. All three have to be called before the list is laid
 * out, because getItemCount and bindToken read the section and shift without null checks.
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
import app.util2.AppointmentBookingDialog;
import app.util2.StringUtils;

import com.docalarm.sanganichildrenhospital.R;

public class TokenAdapter extends RecyclerView.Adapter<TokenAdapter.TokenViewHolder> {
    ClinicDoctor departmentDoctor;
    Clinic hospital;
    Shift schedule;
    DaySchedule tokenSection;
    AppointmentBookingDialog bookingHelper;

    Activity activity;

    public TokenAdapter(Activity activity) {
        this.activity = activity;
        this.bookingHelper = new AppointmentBookingDialog(activity);

        bookingHelper.setBookingSource("TOKEN_SELECT");
    }

    @Override
    public int getItemCount() {
        // The item count is the section's booked count, and items map to consecutive token numbers
        // starting at the section id.
        return tokenSection.getBookedCount();
    }

    @Override
    public TokenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TokenViewHolder holder, int position) {
        bindToken(holder, position);
    }

    public TokenViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tokens, parent, false);
        return new TokenViewHolder(view);
    }

    public void bindToken(TokenViewHolder holder, final int position) {
        // Position is an offset from the section's first token: with section id 11, position 0 is
        // token 11 and position 3 is token 14.
        final int tokenNo = tokenSection.getId() + position;
        Appointment appointment = tokenSection.getAppointment(tokenNo);

        holder.tokenButton.setText(StringUtils.digitsToWords(String.valueOf(tokenNo)));

        int backgroundRes;
        int borderColorRes;
        int textColorRes = R.color.colorWhite;

        // Checked in order. With current token 14 and 16 pre-booked: free token 15 is disabled
        // grey, and free token 17 is white with primary border and text. Token 14 takes the accent
        // colour, and a booked token that isMine takes the success colour. Any other token, booked
        // or earlier, is disabled grey.
        if (tokenNo > schedule.getCurrentTokenNo() && appointment == null) {
            if (tokenNo <= schedule.getPreBooked()) {
                backgroundRes = R.color.colorPrimaryDisabled;
                borderColorRes = R.color.colorPrimaryDisabled;
            } else {
                backgroundRes = R.color.colorWhite;
                borderColorRes = R.color.colorPrimary;
                textColorRes = R.color.colorPrimary;
            }
        } else if (tokenNo == schedule.getCurrentTokenNo()) {
            backgroundRes = R.color.colorAccent;
            borderColorRes = R.color.colorAccent;
        } else if (appointment != null && appointment.isMine()) {
            backgroundRes = R.color.colorSuccess;
            borderColorRes = R.color.colorSuccess;
        } else {
            backgroundRes = R.color.colorPrimaryDisabled;
            borderColorRes = R.color.colorPrimaryDisabled;
        }

        holder.tokenButton.setColorResources(backgroundRes, borderColorRes);
        // Tokens before the current one are dimmed
        holder.tokenButton.getBackground().setAlpha(tokenNo < schedule.getCurrentTokenNo() ? 100 : 255);

        holder.tokenButton.setTextColor(activity.getResources().getColor(textColorRes));

        holder.tokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The appointment is looked up again at tap time, so the dialog gets the section's
                // current entry for that token, or null when it is free.
                bookingHelper.openForTokenAndAppointment(tokenNo, tokenSection.getAppointment(tokenNo));
            }
        });
    }

    public void setDepartmentDoctor(ClinicDoctor departmentDoctor) {
        this.departmentDoctor = departmentDoctor;

        // The admin flag given to the dialog is whether this doctor has receptionists.
        bookingHelper.setAdmin(departmentDoctor.hasReceptionists());
        bookingHelper.setDoctor(departmentDoctor.getDoctor());
    }

    public void setHospital(Clinic hospital) {
        this.hospital = hospital;

        bookingHelper.setHospital(hospital);
    }

    /**
     * The hospital must be set before setDepartmentDoctor so the helper receives both.
     */
    public void selectShift(Clinic hospital, int position) {
        setHospital(hospital);
        setDepartmentDoctor(hospital.getDoctors().get(position));
    }

    public void setSchedule(Shift schedule) {
        this.schedule = schedule;

        bookingHelper.setShift(schedule);
    }

    public void setTokenSection(DaySchedule tokenSection) {
        this.tokenSection = tokenSection;
    }

    public static class TokenViewHolder extends RecyclerView.ViewHolder {
        MyButton tokenButton;

        public TokenViewHolder(View itemView) {
            super(itemView);

            tokenButton = (MyButton)itemView.findViewById(R.id.token_number);
        }
    }
}
