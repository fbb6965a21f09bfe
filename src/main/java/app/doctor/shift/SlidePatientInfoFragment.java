/*
 * Renders one token slot of a doctor's shift: the token number, whether the slot is already past,
 * and either the booked patient's details or an empty-slot panel. onCreate restores the saved
 * fields when the fragment is recreated, then configures an AppointmentBookingDialog from the
 * facility, the chosen clinic doctor and the shift. A tap on the slide opens that dialog for this
 * token and its appointment. The appointment is optional and decides which panel is shown.
 */
package app.doctor.shift;

import Views.MyButton;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import java.util.Map;

import app.model.Appointment;
import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Shift;
import app.util2.AppointmentBookingDialog;
import app.util2.StringUtils;
import app.util2.TokenStatusHelper;

/**
 * One slide for a single token in a doctor's shift; setFacilityAndIndex, setTokenNumber and
 * setShift must be called before onCreate, as onCreate and setUpViews read departmentDoctor and
 * shift.
 */
public class SlidePatientInfoFragment extends BaseFragment{

    View rootView;
    Clinic facility;
    ClinicDoctor departmentDoctor;
    int index, tokenNumber;
    Shift shift;
    Appointment appointment;
    LinearLayout infoLayout;

    AppointmentBookingDialog bookingDialog;

    public SlidePatientInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_slide_patient_info, container, false);
        setUpViews();
        return rootView;
    }

    private void setUpViews(){

        infoLayout = (LinearLayout)rootView.findViewById(R.id.lyt_patient_info_slide);
        // Tokens before the shift's current token are faded. With current token 5, token 3 gets
        // alpha 0.4, while tokens 5 and 6 stay at 1.0.
        infoLayout.setAlpha(tokenNumber < shift.getCurrentTokenNo() ? 0.4f : 1.0f);

        MyButton tokenBtn = (MyButton) rootView.findViewById(R.id.txt_token_number);
        tokenBtn.setText(StringUtils.intToWords(tokenNumber));

        LinearLayout detailsLayout = (LinearLayout) rootView.findViewById(R.id.lyt_patient_details);
        LinearLayout noDetailsLayout = (LinearLayout) rootView.findViewById(R.id.lyt_no_details);

        // No appointment means a free slot, shown with a grey token button and the no-details
        // panel.
        if(appointment == null){

            tokenBtn.setColorResource(R.color.colorGrey);
            detailsLayout.setVisibility(View.GONE);
            noDetailsLayout.setVisibility(View.VISIBLE);

        } else {

            tokenBtn.setColorResource(R.color.colorPrimary);
            detailsLayout.setVisibility(View.VISIBLE);
            noDetailsLayout.setVisibility(View.GONE);

            TextView patientName = (TextView) rootView.findViewById(R.id.txt_patient_name);
            patientName.setText(appointment.getPatientName());

            TextView patientNumber = (TextView) rootView.findViewById(R.id.txt_patient_number);
            patientNumber.setText(appointment.getPatientMobileNumber());

            TextView patientAge = (TextView) rootView.findViewById(R.id.txt_patient_age);
            // Age is shown only when non-empty, wrapped in parentheses around the age_years
            // string.
            if (!StringUtils.isEmpty(appointment.getPatientAge())){
                patientAge.setVisibility(View.VISIBLE);
                patientAge.setText("(" + activity.getResources().getString(R.string.age_years, appointment.getPatientAge()) + ")");
            } else {
                patientAge.setVisibility(View.GONE);
            }

            MyButton isNewCase = (MyButton) rootView.findViewById(R.id.txt_is_new_case);
            int color;
            // New cases get the success colour and old cases light blue, each with its own label.
            if (appointment.isNewCase()) {
                isNewCase.setText(activity.getResources().getString(R.string.new_case));
                color = R.color.colorSuccess;
            } else {
                isNewCase.setText(activity.getResources().getString(R.string.old_case));
                color = R.color.colorLightBlue;
            }
            isNewCase.setColorResource(color);

            TextView status = (TextView) rootView.findViewById(R.id.txt_token_status);
            // The helper returns resource ids under the keys "text" and "color", chosen from the
            // appointment together with the shift.
            Map<String, Integer> style = TokenStatusHelper.getTokenStyleForShift(appointment, shift);
            status.setText(activity.getResources().getString(style.get("text")));
            status.setTextColor(activity.getResources().getColor(style.get("color")));
        }

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // appointment may be null here, so tapping an empty slot opens the dialog with its
                // token number and no appointment.
                bookingDialog.openForTokenAndAppointment(tokenNumber, appointment);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Goes through setFacilityAndIndex so that departmentDoctor, which is not saved, is
            // looked up again from the restored facility and index.
            setFacilityAndIndex((Clinic) savedInstanceState.getParcelable("facility"), savedInstanceState.getInt("index"));
            tokenNumber = savedInstanceState.getInt("token_number");
            shift = savedInstanceState.getParcelable("queue_status");
            appointment = savedInstanceState.getParcelable("appointment");
        }

        // Built after the restore, so departmentDoctor, facility and shift are set whether the
        // fragment is new or recreated. The dialog is told whether the doctor has receptionists.
        bookingDialog = new AppointmentBookingDialog(activity, departmentDoctor.hasReceptionists());
        bookingDialog.setBookingSource("PATIENT_INFO_SLIDE");
        bookingDialog.setHospital(facility);
        bookingDialog.setDoctor(departmentDoctor.getDoctor());
        bookingDialog.setShift(shift);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("facility", facility);
        outState.putInt("index", index);
        outState.putInt("token_number", tokenNumber);
        outState.putParcelable("queue_status", shift);
        outState.putParcelable("appointment", appointment);
    }

    @Override
    public void onStart(){ super.onStart();}

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    public void setFacilityAndIndex(Clinic facility, int index){
        this.facility = facility;
        this.index = index;
        // The doctor is looked up by position, so index must lie within the facility's doctor
        // list.
        this.departmentDoctor = facility.getDoctors().get(index);
    }

    public void setTokenNumber(int tokenNumber){
        this.tokenNumber = tokenNumber;
    }

    public void setShift(Shift shift){
        this.shift = shift;
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

}
