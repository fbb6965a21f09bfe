/*
 * Picks a message and an optional link from the selected doctor's state. The cases are no shifts
 * at all, shifts while marked unavailable, and any other state, which is reported as an unexpected
 * error. The user type, "FRONT_END" unless set otherwise, changes the wording and where the link
 * leads. The selection is held as a hospital plus an index into its doctor list, and the doctor
 * object is always derived from those two values.
 */
package app.doctor.shift;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.Clinic;
import app.model.ClinicDoctor;
import app.util2.StringUtils;
import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.DoctorAvailabilityActivity;
import com.evtaNex.DoctorDetailsActivity;
import com.evtaNex.DoctorTimingsActivity;

/**
 * Explains why a doctor can't be shown and offers a link onward. Both setSelection and setUserType
 * have to be called before the view is created; both are kept in the saved state, so a fragment the
 * system recreates shows the same doctor again.
 */
public class DoctorNotAvailableFragment extends BaseFragment {
    Clinic hospital;
    ClinicDoctor doctor;
    View rootView;
    int doctorPosition;
    /**
     * Any value other than "BACK_END" takes the front-end path in initViews.
     */
    String userType = "FRONT_END";

    private void initViews() {
        TextView notAvailableText = (TextView) rootView.findViewById(R.id.txt_not_available);
        TextView actionLnkText = (TextView) rootView.findViewById(R.id.txt_action_lnk);

        // Zero means "no text", and the visibility blocks at the end hide any view whose id stays
        // zero. The error case sets only the message, so its link is hidden.
        int notAvailableTextId = 0, actionLnkTextId = 0;

        // Checked first, so a doctor without shifts lands here even when also marked unavailable.
        if (doctor.getShifts().size() == 0) {
            if (userType.equals("BACK_END")) {
                notAvailableTextId = R.string.no_shifts_exists_message;
            } else {
                notAvailableTextId = R.string.doctor_not_available_today;
            }

            actionLnkTextId = R.string.click_to_view_all_timings;

            actionLnkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The timings screen receives the hospital and the doctor's index in that
                    // hospital, not the doctor object.
                    Intent intent = new Intent(activity, DoctorTimingsActivity.class);
                    intent.putExtra("hospital", hospital);
                    intent.putExtra("department_doctor_position", doctorPosition);
                    activity.startActivity(intent);
                }
            });
        } else if(!doctor.getDoctor().isAvailable())
        {
            notAvailableTextId  = R.string.today_on_leave_long;
            actionLnkTextId = R.string.click_to_view_schedule;
            actionLnkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // Back-end users go to the availability screen. Everyone else goes to the
                    // doctor's details screen with its AVAILABILITY tab selected.
                    if(userType.equals("BACK_END")) {
                        intent = new Intent(activity, DoctorAvailabilityActivity.class);
                    } else {
                        intent = new Intent(activity, DoctorDetailsActivity.class);
                        intent.putExtra("doctor", doctor.getDoctor());
                        intent.putExtra("selected_tab", "AVAILABILITY");
                    }

                    startActivity(intent);
                }
            });
        }
        else {
            notAvailableTextId = R.string.unexpected_error;
        }

        if (notAvailableTextId == 0) {
            notAvailableText.setVisibility(View.GONE);
        } else {
            notAvailableText.setVisibility(View.VISIBLE);
            notAvailableText.setText(activity.getResources().getString(notAvailableTextId));
        }

        if (actionLnkTextId == 0) {
            actionLnkText.setVisibility(View.GONE);
        } else {
            actionLnkText.setVisibility(View.VISIBLE);
            actionLnkText.setText(activity.getResources().getString(actionLnkTextId));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_doctor_not_available, container, false);

        initViews();

        return rootView;
    }

    public DoctorNotAvailableFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null, so the values already given through setSelection
        // and setUserType stay. After recreation they are restored from the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            setSelection((Clinic) savedInstanceState.getParcelable("hospital"), savedInstanceState.getInt("department_doctor_position"));
            setUserType(savedInstanceState.getString("user_type"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("hospital", hospital);
        outState.putInt("department_doctor_position", doctorPosition);
        outState.putString("user_type", userType);
    }

    public void setSelection(Clinic hospital, int doctorPosition) {
        this.hospital = hospital;
        // The doctor is derived from the hospital and index rather than passed in, so the saved
        // state only needs those two values.
        this.doctor = hospital.getDoctors().get(doctorPosition);
        this.doctorPosition = doctorPosition;
    }

    public void setUserType(String userType) {
        // Null or empty falls back to "FRONT_END". This also covers a restored bundle without
        // user_type, since getString returns null for a missing key.
        this.userType = StringUtils.isEmpty(userType) ? "FRONT_END" : userType;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
