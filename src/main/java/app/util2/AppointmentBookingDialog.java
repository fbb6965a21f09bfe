/*
 * Runs one bottom-sheet form for booking, editing or cancelling the appointment on a single token
 * of a shift, plus a second sheet that shows the server's success or error message. Callers set
 * the token, shift, appointment, doctor, clinic, booking source and admin flag, then call open,
 * which shows the form only if validateSlot passes. On Book the slot is checked again, and
 * createAppointment or updateAppointment posts the form through ApiClient. Each response closes
 * the form and fills the result sheet. Admins get pickers whose choices are held in status and
 * isNewCase and sent with the requests, and the status choices are rebuilt on every open.
 */
package app.util2;

import Views.MyButton;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Appointment;
import app.model.Clinic;
import app.model.Doctor;
import app.model.Shift;
import app.prefs.LocalPrefs;
import app.prefs.UserPrefs;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.PatientDetailsAppointmentsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppointmentBookingDialog {
    Context context;
    Boolean isAdmin;
    /**
     * Slot being booked. It is compared with the shift's current token and its pre-booked count.
     */
    int tokenNo;
    BottomSheetDialog bookingDialog;
    Shift shift;
    /**
     * Null means the token is free and the form creates an appointment; otherwise the form edits
     * this one. After a successful create or update it is replaced with the server's copy.
     */
    Appointment appointment;
    ApiClient api;
    /**
     * Receives the REFRESH_APPOINTMENTS flag after every successful create, update or cancel.
     */
    LocalPrefs preferences;
    /**
     * Supplies the default name and mobile for non-admin bookings.
     */
    UserPrefs patientDefaults;
    /**
     * Separate sheet for the outcome, shown after bookingDialog has been cancelled.
     */
    BottomSheetDialog responseDialog;
    LinearLayout loaderLayout;
    LinearLayout bookNowContentLayout;
    LinearLayout successLayout;
    TextView successText;
    TextView successMoreDetails;
    LinearLayout errorLayout;
    TextView errorText;
    MyButton tokenNumberButton;
    TextView moreDetailsText;
    TextView patientNameText;
    TextView newCaseText;
    TextView patientNumberText;
    TextView patientAgeText;
    LinearLayout tokenStatusLayout;
    TextView tokenStatusText;
    MyButton bookButton;
    MyButton cancelButton;
    Clinic hospital;
    Doctor doctor;
    /**
     * 1 for a new case and 0 for an old case, matching caseTypeValues.
     */
    Integer isNewCase;
    String status;
    String bookingSource;
    /**
     * statusKeys and statusLabels are parallel arrays: the same index gives the key sent to the
     * server and its display text. filterStatusOptions always replaces both together.
     */
    String[] statusKeys;
    String[] statusLabels;
    Integer[] caseTypeValues;
    String[] caseTypeLabels;

    /**
     * Both constructors inflate the two sheets at once through initViews. The admin flag can still
     * be changed later with setAdmin.
     */
    public AppointmentBookingDialog(Context context) {
        isAdmin = false;
        this.context = context;
        initViews();
    }

    public AppointmentBookingDialog(Context context, Boolean isAdmin) {
        this.isAdmin = false;
        this.context = context;
        this.isAdmin = isAdmin;
        initViews();
    }

    /**
     * Arrays.asList over Integer[] matches by equals, so any boxed 1 finds index 0. A key not in
     * caseTypeValues gives -1, and the array access then throws.
     */
    private String caseTypeLabelOf(Integer key) {
        int index = Arrays.asList(caseTypeValues).indexOf(key);
        return caseTypeLabels[index];
    }

    private Boolean isAdmin() {
        return isAdmin;
    }

    private void showSuccess(String message) {
        // The flag is stored before the result is shown, so anything reading that preference can
        // reload the appointment list.
        preferences.putString("REFRESH_APPOINTMENTS", "TRUE");
        responseDialog.show();
        errorLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        successText.setText(message);
    }

    /**
     * Requires at least 3 characters of name and exactly 10 of mobile, counted before +91 is
     * added. "Ann" with a 10-digit number passes; "Al", or a 9-digit number, fails.
     */
    private Boolean isFormValid() {
        String name = patientNameText.getText().toString();
        String mobileNumber = patientNumberText.getText().toString();

        int nameLength = StringUtils.isEmpty(name) ? 0 : name.length();
        int mobileLength = StringUtils.isEmpty(mobileNumber) ? 0 : mobileNumber.length();

        return (nameLength >= 3 && mobileLength == 10);
    }

    private void showError(String message) {
        responseDialog.show();
        successLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    /**
     * The key must be present in the current, possibly filtered, statusKeys; otherwise indexOf
     * gives -1 and the array access throws.
     */
    private String statusLabelOf(String key) {
        int index = Arrays.asList(statusKeys).indexOf(key);
        return statusLabels[index];
    }

    /**
     * Driven by the name and mobile text watchers. The click handler runs isFormValid again on its
     * own and shows a toast when it fails.
     */
    private void updateBookButtonState() {
        if (isFormValid()) {
            bookButton.enablePrimary();
        } else {
            bookButton.setGreyColor();
        }
    }

    /*An error code is returned when not OK*/
    private int validateSlot() {
        // Admins skip every check and always get 0. For other users the first matching rule wins:
        // someone else's appointment; a token already passed, where the message depends on
        // ownership; the token being served now; a token in the pre-booked range unless it is the
        // user's own; otherwise a shift that already has an appointment, again unless owned. With
        // current token 5 and pre-booked 8: token 3 is unavailable, 5 gets the current-token
        // error, 7 without an own appointment gets already-booked, and 9 passes unless
        // hasAppointment() is true. The result is a string resource id, and 0 means OK.
        if (!isAdmin()) {
            if (appointment != null && !appointment.isMine()) {
                return R.string.err_already_booked;
            } else if (tokenNo < shift.getCurrentTokenNo()) {
                if (appointment != null && appointment.isMine()) {
                    return R.string.err_not_available_for_edit;
                } else {
                    return R.string.err_not_available_for_booking;
                }
            } else if (tokenNo == shift.getCurrentTokenNo()) {
                return R.string.err_not_available_for_current_token;

            } else if (tokenNo <= shift.getPreBooked()) {
                if (appointment == null || !appointment.isMine()) {
                    return R.string.err_already_booked;
                }

            } else if (shift.hasAppointment()) {
                if (appointment == null || !appointment.isMine()) {
                    return R.string.err_token_already_exists;
                }
            }
        }

        return 0;
    }

    /**
     * Sends the token, name, mobile, optional age, admin flag and status; is_new_case is not part
     * of a create. onFailure only closes the form. A reply without a non-empty success field shows
     * its error text in the result sheet, and a parse failure shows a toast.
     */
    private void createAppointment() {
        Map<String, String> params = new HashMap<>();
        params.put("token_no", String.valueOf(tokenNo));
        params.put("patient_name", patientNameText.getText().toString());
        // +91 is added here and stripped again in showDialog when an existing appointment is
        // edited.
        params.put("patient_mobile_number", "+91" + patientNumberText.getText());

        if (!StringUtils.isEmpty(patientAgeText.getText().toString())) {
            params.put("patient_age", patientAgeText.getText().toString());
        }

        params.put("is_admin", isAdmin() ? "1" : "0");
        params.put("status", status);

        api.post("appointment/shift/" + shift.getId() + "/appointment/create", params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure() {
                bookingDialog.cancel();
            }

            @Override
            public void onSuccess(String body) {
                try {
                    bookingDialog.cancel();
                    JSONObject json = new JSONObject(body);

                    if (!StringUtils.isEmpty(json.optString("success"))) {
                        // The server's copy is kept so the More details link on the result sheet
                        // uses the saved name and mobile.
                        appointment = new Appointment(json.getJSONObject("data"));
                        showSuccess(context.getResources().getString(R.string.success_appointment_booked));
                    } else {
                        showError(json.optString("error"));
                    }
                } catch (Exception e) {
                    AppUtils.toastResource(R.string.unexpected_error);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as createAppointment, but posts to the appointment's update endpoint, so
     * appointment must be non-null. The token number is not sent. is_new_case goes only for
     * admins, who are the only users shown the case-type picker.
     */
    private void updateAppointment() {
        Map<String, String> params = new HashMap<>();
        params.put("patient_name", patientNameText.getText().toString());
        params.put("patient_mobile_number", "+91" + patientNumberText.getText().toString());

        if (!StringUtils.isEmpty(patientAgeText.getText().toString())) {
            params.put("patient_age", patientAgeText.getText().toString());
        }

        if (isAdmin()) {
            params.put("is_new_case", isNewCase.toString());
        }

        params.put("status", status);

        api.post("appointment/shift/" + shift.getId() + "/appointment/" + appointment.getId() + "/update", params,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onFailure() {
                        bookingDialog.cancel();
                    }

                    @Override
                    public void onSuccess(String body) {
                        try {
                            bookingDialog.cancel();
                            JSONObject json = new JSONObject(body);

                            if (!StringUtils.isEmpty(json.optString("success"))) {
                                appointment = new Appointment(json.getJSONObject("data"));
                                showSuccess(context.getResources().getString(R.string.success_appointment_updated));
                            } else {
                                showError(json.optString("error"));
                            }
                        } catch (Exception e) {
                            AppUtils.toastResource(R.string.unexpected_error);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Repeats the checks that open made. On failure the form closes and the reason appears in the
     * result sheet rather than as a toast. On success the button is disabled and the loader shown
     * until the callback cancels the form; showDialog re-enables the button on the next open.
     */
    private void submit() {
        int errorResource = validateSlot();

        if (errorResource == 0) {
            bookButton.disable();
            loaderLayout.setVisibility(View.VISIBLE);

            if (appointment == null) {
                createAppointment();
            } else {
                updateAppointment();
            }
        } else {
            bookingDialog.cancel();
            showError(context.getResources().getString(errorResource));
        }
    }

    /**
     * Cancellation runs only from the positive button. The negative button has no listener and
     * just closes the alert.
     */
    private void confirmCancel() {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.cancel_appointment_title))
                .setMessage(context.getResources().getString(R.string.cancel_appointment_message))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(context.getResources().getString(R.string.yes_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAppointment();
                    }

                })
                .setNegativeButton(context.getResources().getString(R.string.no), null)
                .show();
    }

    /**
     * Needs an existing appointment. On success it sets the refresh flag and shows a toast instead
     * of the result sheet; a server error still goes to the result sheet.
     */
    private void cancelAppointment() {
        cancelButton.disable();
        loaderLayout.setVisibility(View.VISIBLE);

        api.postEmpty("appointment/shift/" + shift.getId() + "/appointment/" + appointment.getId() + "/cancel", new ApiClient.ApiCallback() {
            @Override
            public void onFailure() {
                bookingDialog.cancel();
            }

            @Override
            public void onSuccess(String body) {
                try {
                    bookingDialog.cancel();
                    JSONObject json = new JSONObject(body);

                    if (!StringUtils.isEmpty(json.optString("success"))) {
                        preferences.putString("REFRESH_APPOINTMENTS", "TRUE");
                        AppUtils.toastResource(R.string.success_appointment_cancelled);
                    } else {
                        showError(json.optString("error"));
                    }
                } catch (Exception e) {
                    AppUtils.toastResource(R.string.unexpected_error);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pre-selects the current status. The tap is applied and the dialog dismissed 300 ms later, so
     * the checked item stays visible briefly. which indexes the same filtered arrays given to
     * setSingleChoiceItems, so it maps back to the right key.
     */
    private void showStatusPicker() {
        int checkedIndex = Arrays.asList(statusKeys).indexOf(status);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        builder.setTitle(context.getResources().getString(R.string.select_token_status_title));
        builder.setSingleChoiceItems(statusLabels, checkedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        status = statusKeys[which];
                        tokenStatusText.setText(statusLabelOf(status));
                        dialog.dismiss();
                    }
                }, 300);

            }

        }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            // No action is needed here; the alert dismisses itself.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Uses the same delayed-apply pattern as showStatusPicker over the two case types. Index 0 is
     * a new case (value 1) and index 1 an old case (value 0).
     */
    private void showCaseTypePicker() {
        int checkedIndex = Arrays.asList(caseTypeValues).indexOf(isNewCase);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        builder.setTitle(context.getResources().getString(R.string.select_case_type));
        builder.setSingleChoiceItems(caseTypeLabels, checkedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isNewCase = caseTypeValues[which];
                        newCaseText.setText(caseTypeLabelOf(isNewCase));
                        dialog.dismiss();
                    }
                }, 300);

            }

        }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Inflates both sheets once and caches their views. The listeners registered here read
     * appointment, hospital, doctor and status at click time, so values set later are still used.
     */
    private void initViews() {
        api = new ApiClient();
        preferences = new LocalPrefs();
        patientDefaults = new UserPrefs();

        bookingDialog = new BottomSheetDialog(context);
        bookingDialog.setContentView(R.layout.dialog_book_token);

        loaderLayout = (LinearLayout) bookingDialog.findViewById(R.id.lyt_loader);
        bookNowContentLayout = (LinearLayout) bookingDialog.findViewById(R.id.lyt_book_now_content);

        tokenNumberButton = (MyButton) bookingDialog.findViewById(R.id.txt_token_number);

        moreDetailsText = (TextView) bookingDialog.findViewById(R.id.txt_more_details);
        patientNameText = (TextView) bookingDialog.findViewById(R.id.txt_patient_name);
        newCaseText = (TextView) bookingDialog.findViewById(R.id.txt_is_new_case);
        patientNumberText = (TextView) bookingDialog.findViewById(R.id.txt_patient_number);
        patientAgeText = (TextView) bookingDialog.findViewById(R.id.txt_patient_age);
        tokenStatusText = (TextView) bookingDialog.findViewById(R.id.txt_token_status);
        tokenStatusLayout = (LinearLayout) bookingDialog.findViewById(R.id.lyt_token_status);

        responseDialog = new BottomSheetDialog(context);
        responseDialog.setContentView(R.layout.dialog_book_token_response);

        successLayout = (LinearLayout) responseDialog.findViewById(R.id.lyt_success);
        successText = (TextView) responseDialog.findViewById(R.id.txt_success);
        successMoreDetails = (TextView) responseDialog.findViewById(R.id.txt_more_details);
        errorLayout = (LinearLayout) responseDialog.findViewById(R.id.lyt_error);
        errorText = (TextView) responseDialog.findViewById(R.id.txt_error);

        // Both More details links need a non-null appointment. showDialog hides this one when
        // there is none, and the one on the result sheet is reached only after a success has
        // stored the server's appointment.
        moreDetailsText.setText("(" + StringUtils.getStringRes(R.string.click_to_view_more_details) + ")");
        moreDetailsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookingDialog.cancel();
                Intent intent = new Intent(context, PatientDetailsAppointmentsActivity.class);
                intent.putExtra("hospital", hospital);
                intent.putExtra("doctor", doctor);
                intent.putExtra("patient_name", appointment.getPatientName());
                intent.putExtra("mobile_number", appointment.getPatientMobileNumber());
                context.startActivity(intent);
            }
        });

        // Order matters: index 0 (value 1, new case) is the default picked in showDialog.
        caseTypeValues = new Integer[]{1, 0};
        caseTypeLabels = new String[]{
                StringUtils.getStringRes(R.string.new_case),
                StringUtils.getStringRes(R.string.old_case)
        };

        newCaseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCaseTypePicker();
            }
        });
        tokenStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStatusPicker();
            }
        });

        bookButton = (MyButton) bookingDialog.findViewById(R.id.btn_book);
        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFormValid()) {
                    submit();
                } else {
                    AppUtils.toastResource(R.string.enter_name_mobile_error);
                }
            }
        });

        cancelButton = (MyButton) bookingDialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCancel();
            }
        });

        successMoreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                responseDialog.cancel();
                Intent intent = new Intent(context, PatientDetailsAppointmentsActivity.class);
                intent.putExtra("hospital", hospital);
                intent.putExtra("doctor", doctor);
                intent.putExtra("patient_name", appointment.getPatientName());
                intent.putExtra("mobile_number", appointment.getPatientMobileNumber());
                context.startActivity(intent);
            }
        });

        // Re-evaluates the button as the user types. Age has no watcher because it is optional.
        patientNameText.addTextChangedListener(new TextChangeWatcher(patientNameText) {
            public void onTextValueChanged(TextView view, String value) {
                updateBookButtonState();
            }
        });

        patientNumberText.addTextChangedListener(new TextChangeWatcher(patientNumberText) {
            public void onTextValueChanged(TextView view, String value) {
                updateBookButtonState();
            }
        });
    }

    /**
     * Rebuilds the status lists on every open from the full set, then trims them. Removals go from
     * the highest index down so earlier indexes stay valid. A past token loses "booked" unless its
     * appointment is still booked. A future token keeps "absent" or "cancelled" only when the
     * appointment already has that status. The current token keeps all four.
     */
    private void filterStatusOptions() {
        statusKeys = new String[]{
                "booked", "finished", "absent", "cancelled"
        };
        List<String> keys = new ArrayList<String>(Arrays.asList(statusKeys));

        statusLabels = new String[]{
                StringUtils.getStringRes(R.string.token_status_booked_long),
                StringUtils.getStringRes(R.string.token_status_finished_long),
                StringUtils.getStringRes(R.string.token_status_absent_long),
                StringUtils.getStringRes(R.string.token_status_canceled_long)

        };
        List<String> labels = new ArrayList<String>(Arrays.asList(statusLabels));

        if (tokenNo < shift.getCurrentTokenNo()) {
            if (appointment == null || !"booked".equals(appointment.getStatus())) {
                keys.remove(0); //booked
                labels.remove(0); //booked
            }
        } else if (tokenNo > shift.getCurrentTokenNo()){
            // idx stays 0 when there is no appointment, so both absent and cancelled are removed,
            // leaving booked and finished. An unknown status gives -1, with the same result.
            int idx = 0;
            if(appointment != null){
                idx = Arrays.asList(statusKeys).indexOf(appointment.getStatus());
            }
            if(idx != 3) {
                keys.remove(3); //cancelled
                labels.remove(3); //cancelled
            }
            if(idx != 2) {
                keys.remove(2); //absent
                labels.remove(2); //absent
            }
        }

        statusKeys = keys.toArray(new String[0]);
        statusLabels = labels.toArray(new String[0]);
    }

    /**
     * The same sheet is reused on every open, so each field and choice is reset here. Defaults are
     * a new case and the first allowed status; an existing appointment then overwrites the fields
     * and both choices. shift must already be set, because filterStatusOptions reads it for every
     * user.
     */
    private void showDialog() {
        bookNowContentLayout.setVisibility(View.VISIBLE);
        loaderLayout.setVisibility(View.GONE);

        if (isAdmin()) {
            tokenStatusLayout.setVisibility(View.VISIBLE);
            newCaseText.setVisibility(View.VISIBLE);

            // bookingSource must be set for admins, since equals is called on it. The value
            // BY_HOSP_DOC_MOBILE hides both More details links.
            if (!bookingSource.equals("BY_HOSP_DOC_MOBILE")) {
                moreDetailsText.setVisibility(View.VISIBLE);
                successMoreDetails.setVisibility(View.VISIBLE);
            } else {
                moreDetailsText.setVisibility(View.GONE);
                successMoreDetails.setVisibility(View.GONE);
            }

        } else {
            tokenStatusLayout.setVisibility(View.GONE);
            newCaseText.setVisibility(View.GONE);
            moreDetailsText.setVisibility(View.GONE);
            successMoreDetails.setVisibility(View.GONE);
        }

        bookButton.enable();
        cancelButton.enable();
        tokenNumberButton.setText(StringUtils.intToWords(tokenNo));

        filterStatusOptions();

        isNewCase = caseTypeValues[0];
        // For a past token without a booked appointment "booked" has been removed, so the default
        // becomes "finished".
        status = statusKeys[0];

        if (appointment == null) {
            moreDetailsText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            bookButton.setText(context.getResources().getString(R.string.book_now));

            if (isAdmin()) {
                patientNameText.setText("");
                patientNumberText.setText("");
            } else {
                patientNameText.setText(patientDefaults.getDisplayName());
                patientNumberText.setText(patientDefaults.getMobileNumber());
            }

            patientAgeText.setText("");
            // Case type stays hidden for a new booking even for admins, matching
            // createAppointment, which does not send it.
            newCaseText.setVisibility(View.GONE);

        } else {
            // Cancel is offered only for an appointment dated today or undated, on a token not yet
            // passed. With current token 5, tokens 5 and 6 show it and token 4 hides it.
            if ((StringUtils.isEmpty(appointment.getDate()) || appointment.getDate().equalsIgnoreCase(DateUtils.getCurrentDate())) && tokenNo >= shift.getCurrentTokenNo()) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }

            bookButton.setText(context.getResources().getString(R.string.update));
            patientNameText.setText(appointment.getPatientName());
            // Strips the +91 that the requests add, so the 10-digit check in isFormValid passes
            // again.
            patientNumberText.setText(appointment.getPatientMobileNumber().replace("+91", ""));
            patientAgeText.setText(appointment.getPatientAge());

            isNewCase = appointment.isNewCase() ? 1 : 0;
            status = appointment.getStatus();
        }

        newCaseText.setText(caseTypeLabelOf(isNewCase));
        tokenStatusText.setText(statusLabelOf(status));
        updateBookButtonState();

        bookingDialog.show();
    }

    /**
     * Non-admins get a toast with the validateSlot reason instead of the form. Admins always reach
     * showDialog, because validateSlot returns 0 for them.
     */
    public void open() {
        int errorResource = validateSlot();

        if (errorResource == 0) {
            showDialog();
        } else {
            AppUtils.toastResource(errorResource);
        }
    }

    public void setTokenNo(int tokenNo) {
        this.tokenNo = tokenNo;
    }

    /**
     * The appointment may be null, which books the token fresh.
     */
    public void openForTokenAndAppointment(int tokenNo, Appointment a) {
        setTokenNo(tokenNo);
        setAppointment(a);
        open();
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public void setHospital(Clinic hospital) {
        this.hospital = hospital;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public void setAppointment(Appointment a) {
        appointment = a;
    }

    /**
     * showDialog reads the flag, so a change takes effect at the next open.
     */
    public void setAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setBookingSource(String bookingSource) {
        this.bookingSource = bookingSource;
    }

}
