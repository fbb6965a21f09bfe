/*
 * Books an appointment for the current shift of a doctor picked by scanning a clinic QR code.
 * bindViews shows a loading text while HospitalListLoader supplies the clinics, and setHospitals
 * then reveals the scan prompt. A tap starts QrScanActivity, and its result reaches
 * onActivityResult and then handleScanResult, which resolves the clinic and doctor.
 * loadShiftStatus fetches the current shift's tokens, and bookAppointment posts the next free
 * token. Each step ends in showToken or showError. The four layouts act as one screen state
 * switched only through visibility, and the selected* fields carry the chosen clinic, doctor and
 * shift across these asynchronous callbacks.
 */
package app.doctor.shift;

import Views.MyButton;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Shift;
import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.DelayedAction;
import app.util2.HospitalListLoader;
import app.util2.ShiftStatusHelper;
import app.util2.ShiftTokenLoader;
import app.util2.StringUtils;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.DoctorNotAvailableActivity;
import com.evtaNex.QrScanActivity;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScanBookingFragment extends BaseFragment {

    View rootView;
    TextView loadingText;
    LinearLayout bookingLayout, scanLayout, responseLayout;
    MyButton retryButton;
    /**
     * Filled only by setHospitals, which is also where the scan prompt is first made visible, so
     * scans normally happen after this list exists.
     */
    ArrayList<Clinic> hospitals;
    Clinic selectedHospital;
    /**
     * Index of selectedDoctor within selectedHospital.getDoctors(). It is passed to
     * DoctorNotAvailableActivity together with the clinic.
     */
    int departmentDoctorPosition;
    ClinicDoctor selectedDoctor;
    Shift selectedShift;

    /**
     * The number is shown in word form via StringUtils.intToWords. After 10 seconds the response
     * is hidden and the scan prompt returns, ready for another scan.
     */
    private void showToken(int token_no) {
        showResult(true);
        MyButton tokenButton = (MyButton) responseLayout.findViewById(R.id.txt_token_number);
        tokenButton.setColorResource(R.color.colorPrimary);
        tokenButton.setText(StringUtils.intToWords(token_no));
        new DelayedAction(new DelayedAction.TaskCallback() {
            @Override
            public void execute() {
                responseLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.VISIBLE);
            }
        }, 10 * 1000); // 10 Seconds
    }

    /**
     * The flag shows either the token and success pair or the error and retry pair. Both branches
     * fill the doctor, clinic, shift label and status, so selectedDoctor, selectedHospital and
     * selectedShift must all be set before any call.
     */
    private void showResult(Boolean success) {
        bookingLayout.setVisibility(View.GONE);
        responseLayout.setVisibility(View.VISIBLE);

        LinearLayout token = (LinearLayout) responseLayout.findViewById(R.id.lyt_your_token_no);
        TextView success_msg = (TextView) responseLayout.findViewById(R.id.txt_success);
        TextView error_msg = (TextView) responseLayout.findViewById(R.id.txt_error);
        LinearLayout retry = (LinearLayout) responseLayout.findViewById(R.id.lyt_retry);

        if (success) {
            token.setVisibility(View.VISIBLE);
            success_msg.setVisibility(View.VISIBLE);
            error_msg.setVisibility(View.GONE);
            retry.setVisibility(View.GONE);
        } else {
            token.setVisibility(View.GONE);
            success_msg.setVisibility(View.GONE);
            error_msg.setVisibility(View.VISIBLE);
            retry.setVisibility(View.VISIBLE);
        }

        TextView txt_doc_name = (TextView) responseLayout.findViewById(R.id.txt_doc_name);
        txt_doc_name.setText(selectedDoctor.getDoctor().getName());

        TextView txt_hosp_name = (TextView) responseLayout.findViewById(R.id.txt_hosp_name);
        txt_hosp_name.setText(selectedHospital.getName());

        TextView txt_shift_label = (TextView) responseLayout.findViewById(R.id.txt_shift_label);
        // Collapses a comma and any single space on either side into one space, so "Mon , Tue"
        // becomes "Mon Tue" and "Morning,Evening" becomes "Morning Evening".
        txt_shift_label.setText(selectedShift.getLabel().replaceAll("( )?+,( )?+"," "));

        TextView txt_shift_status = (TextView) responseLayout.findViewById(R.id.txt_shift_status);
        // The helper returns resource ids under the keys "color" and "long_text", which are
        // resolved here against the activity's resources.
        Map<String, Integer> shift_status_param = ShiftStatusHelper.getStatusAttributes(selectedShift);
        txt_shift_status.setTextColor(activity.getResources().getColor(shift_status_param.get("color")));
        txt_shift_status.setText(activity.getResources().getString(shift_status_param.get("long_text")));
    }

    /**
     * Runs showResult(false) first and then overwrites the error text. A null message falls back
     * to the generic err_scan_unable_to_book string.
     */
    private void showError(String message) {
        showResult(false);
        TextView error_msg = (TextView) responseLayout.findViewById(R.id.txt_error);
        String msg = (message == null ) ? activity.getResources().getString(R.string.err_scan_unable_to_book) : message;
        error_msg.setText(msg);
    }

    /**
     * May run twice, once from the local list and once from the remote one; the later call
     * replaces the list.
     */
    private void setHospitals(ArrayList<Clinic> hospitals) {
        this.hospitals = hospitals;
        loadingText.setVisibility(View.GONE);
        scanLayout.setVisibility(View.VISIBLE);
    }

    private void showInvalidQrError() {
        AppUtils.toastResource(R.string.err_invalid_qr_code);
        scanLayout.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
    }

    /**
     * The scanned text must be JSON such as {"hospital_id":3,"department_doctor_id":12}. Bad JSON
     * or a missing or non-numeric key makes getInt throw, and the catch below reports an invalid
     * QR code. With that input, the first clinic with id 3 is chosen and its doctors are searched
     * for id 12, recording the match's index. If no doctor matches, selectedDoctor stays null from
     * the reset below and the scan is rejected.
     */
    private void handleScanResult(String scanString) {
        scanLayout.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject = new JSONObject(scanString);
            int hospital_id = jsonObject.getInt("hospital_id");
            int department_doctor_id = jsonObject.getInt("department_doctor_id");

            // Forget the doctor found by an earlier scan
            selectedDoctor = null;
            // Determine Clinic
            for (int ii = 0; ii < hospitals.size(); ii++) {
                if (hospitals.get(ii).getId() == hospital_id) {
                    selectedHospital = hospitals.get(ii);
                    // Determine Clinic Doctor
                    for (int jj = 0; jj < selectedHospital.getDoctors().size(); jj++) {
                        if (selectedHospital.getDoctors().get(jj).getId() == department_doctor_id) {
                            departmentDoctorPosition = jj;
                            selectedDoctor = selectedHospital.getDoctors().get(jj);
                            break;
                        }
                    }
                    // Stops at the first clinic with the scanned id, whether or not a doctor
                    // matched inside it.
                    break;
                }
            }
            if (selectedDoctor == null) {
                showInvalidQrError();
                return;
            }
            loadShiftStatus();
        } catch (Exception e) {
            e.printStackTrace();
            showInvalidQrError();
        }
    }

    /**
     * Starts with only the loading text visible. The scan prompt stays hidden until the clinic
     * list arrives.
     */
    private void bindViews() {
        loadingText = (TextView) rootView.findViewById(R.id.text_loading);
        bookingLayout = (LinearLayout) rootView.findViewById(R.id.lyt_booking);
        scanLayout = (LinearLayout) rootView.findViewById(R.id.lyt_scan_qr_code);
        responseLayout = (LinearLayout) rootView.findViewById(R.id.lyt_response);
        retryButton = (MyButton) rootView.findViewById(R.id.btn_retry);
        retryButton.setColorResource(R.color.colorPrimary);
        loadingText.setVisibility(View.VISIBLE);
        bookingLayout.setVisibility(View.GONE);
        scanLayout.setVisibility(View.GONE);
        responseLayout.setVisibility(View.GONE);

        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, QrScanActivity.class);
                intent.putExtra("SCAN_MODE", BarcodeFormat.QR_CODE.toString());
                // Request code 1 must match the check in onActivityResult. Starting from the
                // fragment routes the result back to this fragment.
                startActivityForResult(intent, 1);
            }
        });

        // Retry only returns to the scan prompt; the code has to be scanned again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                responseLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.VISIBLE);
            }
        });

        HospitalListLoader.loadVendorHospitals(new HospitalListLoader.VendorHospitalsCallback() {
            @Override
            public void onLocalHospitals(ArrayList<Clinic> clinics) {
                // The locally held list is accepted only when
                // HospitalListLoader.isVendorShiftsToday() is true. Otherwise the loading text
                // stays until onRemoteHospitals delivers.
                if (HospitalListLoader.isVendorShiftsToday()) setHospitals(clinics);
            }

            @Override
            public void onRemoteHospitals(ArrayList<Clinic> clinics) {
                setHospitals(clinics);
            }
        });
    }

    /**
     * getNextFreeToken returning 0 means no free token, so the shift-full error is shown without
     * any request. Otherwise the token is posted to a path built from the shift id; shift 45 gives
     * "appointment/shift/45/appointment/book". is_admin is "1" when the doctor has receptionists.
     */
    private void bookAppointment() {
        final int tokenNo = ShiftStatusHelper.getNextFreeToken(selectedShift);
        if (tokenNo == 0) {
            showError(activity.getResources().getString(R.string.err_scan_unable_to_book_shift_full));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token_no", String.valueOf(tokenNo));
        params.put("is_admin", ((selectedDoctor.hasReceptionists()) ? "1" : "0"));
        apiClient.post("appointment/shift/" + selectedShift.getId() + "/appointment/book", params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure() {
                showError(null);
            }

            @Override
            public void onSuccess(String response) {
                // Set for any server reply, before parsing, so it is also set when the reply
                // carries an error.
                preferences.putString("REFRESH_APPOINTMENTS", "TRUE");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success means a non-empty "success" field; otherwise the "error" text is
                    // shown. If "error" is also absent, getString throws and the generic message
                    // appears.
                    if (!StringUtils.isEmpty(jsonObject.optString("success"))) {
                        showToken(tokenNo);
                    } else {
                        showError(jsonObject.getString("error"));
                    }
                } catch (Exception e) {showError(null); e.printStackTrace();}
            }
        });
    }

    /**
     * Booking goes ahead only if the doctor has at least one shift and is available. Otherwise the
     * scan prompt returns and DoctorNotAvailableActivity opens with the clinic and doctor
     * position. The current shift comes from ShiftStatusHelper.getCurrentShift and is then
     * replaced by the copy with fetched tokens. Unstarted or started shifts are booked, finished
     * or cancelled ones show the generic error, and any other state leaves the booking layout
     * showing.
     */
    private void loadShiftStatus() {
        loadingText.setVisibility(View.GONE);

        if (selectedDoctor.getShifts().size() > 0 && selectedDoctor.getDoctor().isAvailable()) {
            bookingLayout.setVisibility(View.VISIBLE);
            TextView book_text = (TextView) rootView.findViewById(R.id.txt_booking);
            book_text.setText(activity.getResources().getString(R.string.booking_an_appointment_message, selectedDoctor.getDoctor().getName()));
            selectedShift = ShiftStatusHelper.getCurrentShift(selectedDoctor.getShifts());
            ShiftTokenLoader.fetchShiftTokens(selectedShift, new ShiftTokenLoader.ShiftTokenCallback() {
                @Override
                public void onSuccess(Shift shift) {
                    selectedShift = shift;
                    if (selectedShift.isUnstarted() || selectedShift.isStarted()) {
                        bookAppointment();
                    } else if (selectedShift.isFinished() || selectedShift.isCancelled()) {
                        // Shift Finished or Cancelled
                        showError(null);
                    }
                }
                @Override
                public void onFailure() {
                    showError(null);
                }
            });

        } else {
            scanLayout.setVisibility(View.VISIBLE);
            Intent intent = new Intent(activity, DoctorNotAvailableActivity.class);
            intent.putExtra("hospital", selectedHospital);
            intent.putExtra("department_doctor_position", departmentDoctorPosition);
            intent.putExtra("referrer", "FRONT_END");
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_scan, viewGroup, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                // An empty scan_result is treated as an invalid code without parsing. Results
                // other than RESULT_OK leave the screen unchanged.
                if (StringUtils.isEmpty(intent.getStringExtra("scan_result"))) showInvalidQrError();
                else handleScanResult(intent.getStringExtra("scan_result"));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
