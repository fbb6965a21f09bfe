/*
 * Lists every token of one shift as a row, numbered from 1 up to the shift's token count, and
 * marks which tokens carry a booked appointment. Each row looks up its appointment in the shift's
 * JSON info by token number and shows patient details, case type and a status styled by
 * TokenStatusHelper; tokens already passed in a started shift are dimmed. A tap hands the token
 * number and its appointment, or null for a free token, to one AppointmentBookingDialog.
 * setSchedule, setDayItem or setDaySchedule, and setEntry keep that dialog in step with the list.
 * setEntry must run before rows are bound, since it fills both the token count and the token map.
 */
package app.adapters.lists;

import Views.MyButton;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Appointment;
import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Shift;

import app.util2.AppointmentBookingDialog;
import app.util2.StringUtils;
import app.util2.TokenStatusHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * Show the tokens of particular shift in list
 */
public class DoctorTokenListAdapter extends RecyclerView.Adapter<DoctorTokenListAdapter.DoctorTokenViewHolder> {

    /**
     * Current schedule
     */
    Clinic schedule;

    /**
     * The day item to show
     */
    ClinicDoctor dayItem;

    /**
     * The shift entry to show
     */
    Shift entry;

    /**
     * The tokens with appointment status
     */
    JSONObject tokens;

    String mode;

    Activity activity;

    /**
     * One booking helper shared by all rows; the setters below pass it the clinic, doctor and
     * shift so that a tap opens it for the current selection.
     */
    AppointmentBookingDialog tokenHelper;

    /**
     *Constructor to create Doctor Token List
     */
    public DoctorTokenListAdapter(Activity activity, String mode) {
        this.activity = activity;
        this.mode = mode;

        tokenHelper = new AppointmentBookingDialog(activity, true);
        // Set once here; the remaining context reaches the helper through the setters.
        tokenHelper.setBookingSource("DOCTOR_TOKEN_LIST");

    }

    @Override
    public int getItemCount() {
        // Zero rows until setEntry supplies a shift.
        if(entry==null){
            return 0;
        }else {
            return entry.getTokenCount();
        }
    }

    public static class DoctorTokenViewHolder extends RecyclerView.ViewHolder{
        LinearLayout rowLayout,detailsLayout,noDetailsLayout;
        TextView nameText, numberText, ageText, statusText;
        MyButton newCaseButton,tokenButton;

        public DoctorTokenViewHolder(View view){
            super(view);
            rowLayout =(LinearLayout) view.findViewById(R.id.lyt_patient_info_row);
            detailsLayout=(LinearLayout) view.findViewById(R.id.lyt_patient_details);
            noDetailsLayout= (LinearLayout) view.findViewById(R.id.lyt_no_details);
            tokenButton=(MyButton) view.findViewById(R.id.txt_token_number);
            nameText=(TextView) view.findViewById(R.id.txt_patient_name);
            numberText=(TextView) view.findViewById(R.id.txt_patient_number);
            ageText= (TextView) view.findViewById(R.id.txt_patient_age);
            statusText= (TextView) view.findViewById(R.id.txt_token_status);
            newCaseButton=(MyButton) view.findViewById(R.id.txt_is_new_case);
        }
    }

    @Override
    public DoctorTokenViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View tokenView= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dr_token_list,parent,false);
        return new DoctorTokenViewHolder(tokenView);
    }

    @Override
    public void onBindViewHolder(final DoctorTokenViewHolder holder, final int position) {

        // Rows are 0-based and tokens are 1-based: row 0 is token 1.
        final int tokenNo=position+1;

        Appointment appointment = null;

        // The token map is keyed by the token number as a string; a missing key, or an entry whose
        // isNotBooked is true, leaves the row as a free token.
        if(tokens.has(String.valueOf(tokenNo))) {
            Appointment parsed = new Appointment(tokens.optJSONObject(String.valueOf(tokenNo)));
            if (! parsed.isNotBooked()) {
                appointment= parsed;
            }
        }

        // Background and alpha are reset on every bind because a recycled row may still carry the
        // dimming from an earlier token.
        holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));

        holder.rowLayout.setAlpha(1);

        // In a started shift, tokens below the current one are dimmed: with current token 5,
        // tokens 1 to 4 show at 40% opacity.
        if(entry.isStarted() && tokenNo < entry.getCurrentTokenNo()){
            holder.rowLayout.setAlpha((float) 0.4);
        }

        holder.tokenButton.setText(StringUtils.intToWords(tokenNo));

        // A free token shows a grey number and the no-details layout in place of the patient
        // fields.
        if(appointment == null){
            holder.tokenButton.setColorResource(R.color.colorGrey);

            holder.noDetailsLayout.setVisibility(View.VISIBLE);
            holder.detailsLayout.setVisibility(View.GONE);

        }else{
            holder.tokenButton.setColorResource(R.color.colorPrimary);

            holder.noDetailsLayout.setVisibility(View.GONE);
            holder.detailsLayout.setVisibility(View.VISIBLE);

            holder.nameText.setText(appointment.getPatientName());
            holder.numberText.setText(appointment.getPatientMobileNumber());

            // The age line is hidden for an empty age so that a recycled row does not show an
            // earlier patient's age.
            if(!StringUtils.isEmpty(appointment.getPatientAge())) {
                holder.ageText.setVisibility(View.VISIBLE);
                holder.ageText.setText("(" + activity.getResources().getString(R.string.age_years,
                        appointment.getPatientAge()) + ")");
            } else {
                holder.ageText.setVisibility(View.GONE);
            }

            if(appointment.isNewCase()){
                holder.newCaseButton.setText(activity.getResources().getString(R.string.new_case));
                holder.newCaseButton.setColorResource(R.color.colorSuccess);
            }else{
                holder.newCaseButton.setText(activity.getResources().getString(R.string.old_case));
                holder.newCaseButton.setColorResource(R.color.colorLightBlue);
            }

            // The map's "text" and "color" values are resource ids that are unboxed below, so both
            // keys must be present.
            Map<String, Integer> tokenStyle = TokenStatusHelper.getTokenStyleForShift(appointment, entry);

            holder.statusText.setText(activity.getResources().getString(tokenStyle.get("text")));
            holder.statusText.setTextColor(activity.getResources().getColor(tokenStyle.get("color")));
        }

        // A final copy, because the anonymous listener cannot capture appointment, which is
        // assigned more than once.
        final Appointment tokenAppointment=appointment;

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tokenHelper.openForTokenAndAppointment(tokenNo, tokenAppointment);
            }
        });
    }

    /**
     * Set the day item to show
     *
     * @param dayItem
     */
    public void setDayItem(ClinicDoctor dayItem) {
        this.dayItem = dayItem;
        // Keeps the booking helper on the same doctor as this list.
        tokenHelper.setDoctor(dayItem.getDoctor());
    }

    /**
     * Set the current schedule
     *
     * @param schedule
     */
    public void setSchedule(Clinic schedule) {
        this.schedule = schedule;
        tokenHelper.setHospital(schedule);
    }

    public void setDaySchedule(Clinic schedule, int doctorPosition) {
        setSchedule(schedule);
        // doctorPosition indexes the schedule's doctor list.
        setDayItem(schedule.getDoctors().get(doctorPosition));
    }

    /**
     * Set the shift entry to show
     *
     * @param entry
     */
    public void setEntry(Shift entry) {
        this.entry = entry;
        // Replaces the token map wholesale; the adapter does not notify, so the RecyclerView shows
        // the new shift only after notifyDataSetChanged.
        tokens = entry.getInfoAsJson();
        tokenHelper.setShift(entry);
    }
}
