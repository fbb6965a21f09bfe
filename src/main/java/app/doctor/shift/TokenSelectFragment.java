/*
 * Shows the bookable tokens of one doctor's shift and re-renders them whenever the token loader
 * reports an update. The shift comes either from selectShift, which must run before the view is
 * created, or from the saved Bundle after recreation; onSaveInstanceState writes the same three
 * keys that onCreate reads. bindViews sets up the adapter, and loadShift renders the known shift
 * once and then registers the loader's listener. refreshTokens switches between the token list and
 * a status message by shift state. The listener registration is removed in onDestroyView.
 */
package app.doctor.shift;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.TokenSectionAdapter;
import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Shift;
import app.util2.ShiftTokenLoader;
import app.util2.TimeSectionBuilder;

import com.google.firebase.firestore.ListenerRegistration;

import com.docalarm.sanganichildrenhospital.R;

public class TokenSelectFragment extends BaseFragment {

    View rootView;
    Clinic hospital;
    ClinicDoctor doctor;
    Shift shift;
    int departmentDoctorIndex;
    LinearLayout tokensContainer, errorContainer;
    RecyclerView tokensList;
    TokenSectionAdapter tokensAdapter;
    TextView shiftStatusText;
    /**
     * Returned by ShiftTokenLoader.loadShiftTokens and kept only so onDestroyView can remove it.
     */
    ListenerRegistration tokensListener;

    private void bindViews() {
        tokensContainer = (LinearLayout)rootView.findViewById(R.id.lyt_tokens_container);

        tokensList = (RecyclerView) rootView.findViewById(R.id.recycle_tokens_section);
        tokensList.setLayoutManager(new LinearLayoutManager(activity));
        tokensAdapter = new TokenSectionAdapter(activity);
        // The adapter gets the clinic, doctor index and shift before any token update arrives.
        tokensAdapter.setShift(hospital, departmentDoctorIndex);
        tokensAdapter.setSchedule(shift);
        tokensList.setAdapter(tokensAdapter);

        errorContainer = (LinearLayout)rootView.findViewById(R.id.lyt_error_container);
        shiftStatusText = (TextView)rootView.findViewById(R.id.txt_shift_status);

        loadShift();
    }

    private void loadShift() {
        // Renders the already known shift right away instead of waiting for the first listener
        // callback.
        refreshTokens();
        tokensListener = ShiftTokenLoader.loadShiftTokens(shift, new ShiftTokenLoader.ShiftTokenCallback() {
            @Override
            public void onSuccess(Shift shift) {
                // Qualified because the callback's parameter shadows the field; each update
                // replaces the shift and redraws.
                TokenSelectFragment.this.shift = shift;
                refreshTokens();
            }

            @Override
            public void onFailure() {}
        });
    }

    /**
     * Open shifts (unstarted or started) get their day sections rebuilt by TimeSectionBuilder, are
     * passed to the adapter and redrawn. Otherwise the list is hidden and a message shown:
     * finished uses the success colour and cancelled the error colour. Any other state keeps the
     * please_wait text in the normal text colour.
     */
    private void refreshTokens() {
        if (shift.isUnstarted() || shift.isStarted()) {
            tokensContainer.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);
            shift.setDays(TimeSectionBuilder.buildTimeSections(shift));
            shift.clearAppointment();
            tokensAdapter.setSchedule(shift);
            tokensAdapter.notifyDataSetChanged();
        } else {
            int textColor = R.color.colorText; int textResource = R.string.please_wait;
            tokensContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
            if (shift.isFinished()) {
                textResource = R.string.err_disable_book_shift_finished;
                textColor = R.color.colorSuccess;
            } else if (shift.isCancelled()) {
                textResource = R.string.err_disable_book_shift_cancelled;
                textColor = R.color.colorError;
            }
            shiftStatusText.setText(activity.getResources().getString(textResource));
            shiftStatusText.setTextColor(activity.getResources().getColor(textColor));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_token_select, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The Bundle is null on first creation, so the fields keep what selectShift set. After
        // recreation the doctor is not saved but re-derived from the restored clinic by index.
        if (bundle != null) {
            hospital = bundle.getParcelable("hospital");
            departmentDoctorIndex = bundle.getInt("department_doctor_position");
            doctor = hospital.getDoctors().get(departmentDoctorIndex);
            shift = bundle.getParcelable("shift");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("hospital", hospital);
        outState.putInt("department_doctor_position", departmentDoctorIndex);
        outState.putParcelable("shift", shift);
    }

    /**
     * shiftIndex indexes the chosen doctor's shift list, so (clinic, 2, 0) picks the first shift
     * of the clinic's third doctor. Must be called before onCreateView, because bindViews reads
     * hospital and shift.
     */
    public void selectShift(Clinic hospital, int departmentDoctorIndex, int shiftIndex) {
        this.hospital = hospital;
        this.departmentDoctorIndex = departmentDoctorIndex;
        this.doctor = hospital.getDoctors().get(departmentDoctorIndex);
        this.shift = doctor.getShifts().get(shiftIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further updates from reaching views that have been destroyed.
        tokensListener.remove();
    }
}
