/*
 * A doctor's screen for one clinic shift: it shows the shift's status and current token and lets
 * the doctor start, finish, cancel, mark pending or restart the shift, toggle emergency mode,
 * report a delay, and step between patient tokens. The caller supplies a clinic and two positions
 * through setShift, and onCreateView then binds the views and calls refreshShift, which draws the
 * current state and registers a loader whose callback replaces the shift and redraws it. Each
 * action asks for confirmation, disables its button, posts to a doctor/shift endpoint and only
 * re-enables the button when the request ends. The screen changes only when applyShiftState runs
 * again, and no request callback calls it. The listener registration is released in onDestroyView.
 */
package app.doctor.shift;

import Views.MyButton;
import adapter.AppointmentPagerAdapter;
import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Shift;
import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.DialogUtils;
import app.util2.ShiftStatusHelper;
import app.util2.ShiftTokenLoader;
import app.util2.StringUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.docalarm.sanganichildrenhospital.R;
import com.google.firebase.firestore.ListenerRegistration;
import com.evtaNex.DoctorShiftManageActivity;
import com.evtaNex.DrTokensListActivity;
import com.evtaNex.TokenSelectActivity;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DoctorShiftFragment extends BaseFragment {

    /**
     * Bound anew from the bottom sheet each time showLateDialog builds it, so they only point at
     * live views while that sheet exists.
     */
    NumberPicker hourPicker;
    NumberPicker minutePicker;
    LinearLayout lateLoaderLayout;

    MyButton lateSendButton;
    MyButton lateCloseButton;

    /**
     * Shows the shift's status with a colour and text taken from ShiftStatusHelper. Its color and
     * label are set in applyShiftState, and bindViews gives it no click listener.
     */
    MyButton shiftStatusButton;
    MyButton pendingShiftButton;
    MyButton restartShiftButton;
    MyButton startShiftButton;
    MyButton finishShiftButton;
    MyButton cancelShiftButton;
    MyButton startEmergencyButton;
    MyButton stopEmergencyButton;
    MyButton manageShiftButton;
    FloatingActionButton fab;

    /**
     * The adapter is created at most once, the first time the shift is seen started while the
     * fragment is attached, and is then only given new schedules.
     */
    ViewPager patientViewPager;
    AppointmentPagerAdapter tokenPagerAdapter;

    /**
     * The two positions index the clinic's doctor list and that doctor's shift list. They are
     * stored beside the derived objects because they are what gets saved to the state bundle and
     * passed to the manage, booking and token-list screens.
     */
    Clinic hospital;
    int departmentDoctorPosition;
    ClinicDoctor departmentDoctor;
    int shiftPosition;
    /**
     * The shift shown on screen. It is replaced whenever the token loader delivers an update, so
     * read it fresh instead of caching its fields.
     */
    Shift shift;
    /**
     * Set by refreshShift on every onCreateView and removed in onDestroyView; it is null until the
     * first view has been created.
     */
    ListenerRegistration shiftListener;

    View fragmentView;

    TextView loadingText;
    TextView totalAppointmentsText;
    LinearLayout shiftNotStartedLayout;
    LinearLayout shiftStartedLayout;
    TextView currentTokenText;
    LinearLayout nextTokenLayout;
    LinearLayout previousTokenLayout;
    LinearLayout shiftFinishedLayout;
    LinearLayout shiftCancelledLayout;
    LinearLayout upcomingTokensLayout;

    ///////////////////////////// Private Click listeners /////////////////////////////
    private void confirmStartShift(MyButton button) {
        // The button stays disabled while the dialog is open and is re-enabled by No, by
        // cancelling, or when the status request finishes after Yes.
        button.disable();
        String notice = "";
        // Warns when the doctor already has another active shift, for example a morning shift
        // still running when an evening one is started, by putting that shift's label in front of
        // the usual question and leaving a blank line after it.
        Shift activeShift = ShiftStatusHelper.getActiveShift(departmentDoctor.getShifts());
        if (activeShift != null && activeShift.getId() != shift.getId()) {
            notice = activity.getResources().getString(R.string.err_active_shift_exists) + "\n" +
                    activeShift.getLabel().replaceAll("( )?+,( )?+", " ")
                    + "\n\n";
        }
        notice += activity.getResources().getString(R.string.start_shift_c_dialog_message);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(getResources().getString(R.string.start_shift_c_dialog_title))
                .setMessage(notice)
                .setPositiveButton(getResources().getString(R.string.yes_start), new DialogInterface.OnClickListener() {
                    // Moves the pager back to the first token for the newly started shift. The
                    // pager only has an adapter once setupTokenPager has run.
                    public void onClick(DialogInterface dialog, int which) {
                        updateShiftStatus(button, "started");
                        if (patientViewPager != null) {
                            patientViewPager.setCurrentItem(0);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        button.enable();
                    }
                })
                .show();
        // Pressing a dialog button dismisses the dialog without cancelling it, so this listener
        // only covers back presses and taps outside the dialog. Without it the button would stay
        // disabled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                button.enable();
            }
        });
    }

    /**
     * Sends no body; the endpoint ends in set/emergency or unset/emergency depending on start.
     * Success and failure are handled the same way, and the emergency buttons only swap once the
     * loader reports the new emergency flag.
     */
    private void updateEmergency(MyButton button, Boolean start) {
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        progressDialog.show();
        apiClient.postEmpty("doctor/" + departmentDoctor.getDoctor().getUserId() + "/shift/" + shift.getId() + "/" + (start ? "set" : "unset") + "/emergency", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                button.enable();
            }

            @Override
            public void onFailure() {
                progressDialog.cancel();
                button.enable();
            }
        });
    }

    /**
     * Posts the new status as the single "status" parameter. The callers send "started",
     * "unstarted" and "finished". The response body is ignored, so the layout only follows once
     * the loader delivers the changed shift.
     */
    private void updateShiftStatus(MyButton button, String status) {
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("status", status);
        apiClient.post("doctor/" + departmentDoctor.getDoctor().getUserId() + "/shift/" + shift.getId() + "/update/status", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                button.enable();
            }

            @Override
            public void onFailure() {
                progressDialog.cancel();
                button.enable();
            }
        });
    }

    /**
     * Draws the shift already held so the screen is not blank, then registers for updates and
     * keeps the registration so onDestroyView can remove it.
     */
    private void refreshShift() {
        applyShiftState();
        // A failed load is ignored, so the screen keeps showing the last state it drew.
        shiftListener = ShiftTokenLoader.loadShiftTokens(shift, new ShiftTokenLoader.ShiftTokenCallback() {
            @Override
            public void onSuccess(Shift updatedShift) {
                shift = updatedShift;
                applyShiftState();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Hides every state layout and action button first, then shows only those that match the
     * current status, so a status change never leaves views from the previous state visible. A
     * status that matches none of the four checks leaves everything hidden except the status
     * button and the appointment count.
     */
    private void applyShiftState() {
        loadingText.setVisibility(View.GONE);
        shiftNotStartedLayout.setVisibility(View.GONE);
        shiftStartedLayout.setVisibility(View.GONE);
        shiftFinishedLayout.setVisibility(View.GONE);
        shiftCancelledLayout.setVisibility(View.GONE);
        upcomingTokensLayout.setVisibility(View.GONE);

        fab.setAlpha(1f);

        pendingShiftButton.setVisibility(View.GONE);
        startShiftButton.setVisibility(View.GONE);
        restartShiftButton.setVisibility(View.GONE);
        finishShiftButton.setVisibility(View.GONE);
        cancelShiftButton.setVisibility(View.GONE);
        startEmergencyButton.setVisibility(View.GONE);
        stopEmergencyButton.setVisibility(View.GONE);

        // An unstarted or started shift can be finished, cancelled, or have emergency mode
        // toggled. Only a started shift gets the token display, the pager and the pending button.
        if (shift.isUnstarted() || shift.isStarted()) {
            if (shift.isUnstarted()) {
                shiftNotStartedLayout.setVisibility(View.VISIBLE);
                startShiftButton.setVisibility(View.VISIBLE);

            } else if (shift.isStarted()) {
                shiftStartedLayout.setVisibility(View.VISIBLE);

                // A token number of 0 or less means no token is being served yet, so a dash is
                // shown instead of the number in words.
                currentTokenText.setText(shift.getCurrentTokenNo() > 0 ? StringUtils.intToWords(shift.getCurrentTokenNo()) : "-");
                updateTokenNavigation();
                setupTokenPager();
                pendingShiftButton.setVisibility(View.VISIBLE);
            }
            finishShiftButton.setVisibility(View.VISIBLE);
            cancelShiftButton.setVisibility(View.VISIBLE);
            // Only one emergency button is shown at a time: stop while emergency mode is on, start
            // while it is off.
            View button = shift.getEmergency() ? stopEmergencyButton : startEmergencyButton;
            button.setVisibility(View.VISIBLE);

        } else if (shift.isFinished()) {
            // Fading the FAB signals that booking is closed. The FAB's click handler checks the
            // status itself and shows a toast instead of opening the booking screen.
            shiftFinishedLayout.setVisibility(View.VISIBLE);
            fab.setAlpha(0.4f);
            pendingShiftButton.setVisibility(View.VISIBLE);
            restartShiftButton.setVisibility(View.VISIBLE);

        } else if (shift.isCancelled()) {
            // A cancelled shift differs from a finished one only by also offering the finish
            // button.
            shiftCancelledLayout.setVisibility(View.VISIBLE);
            fab.setAlpha(0.4f);
            pendingShiftButton.setVisibility(View.VISIBLE);
            restartShiftButton.setVisibility(View.VISIBLE);
            finishShiftButton.setVisibility(View.VISIBLE);
        }

        // The map holds resource ids under the keys "color" and "text"; the text id is resolved
        // into a string below.
        Map<String, Integer> map = ShiftStatusHelper.getStatusAttributes(shift);

        shiftStatusButton.setColorResource(map.get("color"));
        // The pattern turns a comma and the single spaces around it into one space, so "Shift
        // started , 9 AM" becomes "Shift started 9 AM".
        shiftStatusButton.setText(activity.getResources().getString(map.get("text")).replaceAll("( )?+,( )?+",
                " "));

        // The count shown is the shift's served count written in words, even though the label
        // speaks of total appointments.
        totalAppointmentsText.setText(activity.getResources().getString(
                R.string.total_appointments_count, StringUtils.intToWords(shift.getServedCount()))
        );
    }

    private void updateTokenNavigation() {
        // At token 1 there is nothing before it, so the previous control is made invisible rather
        // than gone, which keeps the row's layout steady. The next control is always shown.
        if (shift.getCurrentTokenNo() == 1) {
            previousTokenLayout.setVisibility(View.INVISIBLE);
        } else {
            previousTokenLayout.setVisibility(View.VISIBLE);
        }

        nextTokenLayout.setVisibility(View.VISIBLE);
    }

    private void setupTokenPager() {

        upcomingTokensLayout.setVisibility(View.VISIBLE);
        // Reusing the adapter keeps the pager's child fragments. Building a new adapter on every
        // shift update would reset the page the doctor is looking at.
        if (tokenPagerAdapter == null) {

            // getChildFragmentManager needs an attached fragment. If it is not attached yet, the
            // adapter stays null and the next update tries again.
            if (isAdded()) {
                tokenPagerAdapter = new AppointmentPagerAdapter(getChildFragmentManager(), activity);
                tokenPagerAdapter.setShift(hospital, departmentDoctorPosition);
                tokenPagerAdapter.setSchedule(shift);
                patientViewPager.setAdapter(tokenPagerAdapter);
                // Pages are zero-based and tokens are one-based, so token 5 opens page 4. A
                // current token of 0 gives page -1.
                patientViewPager.setCurrentItem(shift.getCurrentTokenNo() - 1);
            }

        } else {
            tokenPagerAdapter.setSchedule(shift);
            tokenPagerAdapter.notifyDataSetChanged();
        }
    }

    // Late Section
    BottomSheetDialog lateDialog;

    /**
     * Delay choices from 0 to 6 hours. The labels array is filled with the same values in words in
     * onActivityCreated, and the pickers depend on that.
     */
    Integer[] hourValues = {0, 1, 2, 3, 4, 5, 6};
    String[] hourLabels = new String[hourValues.length];

    /**
     * Delay choices in 5-minute steps from 0 to 55. They line up one-to-one with minuteLabels.
     */
    Integer[] minuteValues = {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55};
    String[] minuteLabels = new String[minuteValues.length];

    /**
     * Builds a fresh bottom sheet on every call and rebinds the picker and button fields to it, so
     * older sheets are no longer referenced.
     */
    private void showLateDialog() {
        lateDialog = new BottomSheetDialog(activity);
        lateDialog.setContentView(R.layout.dialog_are_you_late);

        lateLoaderLayout = lateDialog.findViewById(R.id.lyt_loader);

        hourPicker = lateDialog.findViewById(R.id.hour_picker);
        // The pickers run from 1 to the array length and show the label array in place of the
        // numbers. Value n therefore stands for element n-1; the hour picker's 3 means 2 hours.
        hourPicker.setMinValue(1);
        hourPicker.setMaxValue(hourValues.length);
        hourPicker.setDisplayedValues(hourLabels);
        // Both pickers start on the first entry, which is 0, so the doctor must move at least one
        // of them before sending.
        hourPicker.setValue(1);

        minutePicker = lateDialog.findViewById(R.id.minute_picker);
        minutePicker.setMinValue(1);
        minutePicker.setMaxValue(minuteValues.length);
        minutePicker.setDisplayedValues(minuteLabels);
        minutePicker.setValue(1);

        lateSendButton = lateDialog.findViewById(R.id.btn_send);
        lateSendButton.setColorResource(R.color.colorPrimary);
        lateSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLateNotification();
            }
        });

        lateCloseButton = lateDialog.findViewById(R.id.btn_close);
        lateCloseButton.setColorResource(R.color.colorText);
        lateCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lateDialog.cancel();
            }
        });

        lateDialog.show();
    }


    /**
     * Maps the picker values back to numbers: hour picker 2 and minute picker 4 give 1 hour and 15
     * minutes. A total delay of zero is rejected with a toast before any request is sent.
     */
    private void sendLateNotification() {
        final int hour = hourValues[hourPicker.getValue() - 1];
        final int minute = minuteValues[minutePicker.getValue() - 1];
        if (hour == 0 && minute == 0) {
            AppUtils.toastResource(R.string.err_valid_late_time);
            return;
        }

        // The send button is not re-enabled anywhere, because the sheet is cancelled when the
        // request ends and the next call to showLateDialog builds a new one.
        lateSendButton.disable();
        lateLoaderLayout.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("hour", String.valueOf(hour));
        params.put("minute", String.valueOf(minute));
        apiClient.post("doctor/" + departmentDoctor.getDoctor().getUserId() + "/shift/" + shift.getId() + "/delay/notification", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The sheet is closed before the response is read, so the result appears in a
                // separate dialog.
                lateDialog.cancel();
                try {
                    JSONObject json = new JSONObject(response);
                    // The reply counts as a success only if its "success" field is non-empty.
                    // Otherwise its "error" text goes to the error dialog.
                    String msg = json.optString("success");
                    if (!StringUtils.isEmpty(msg)) {
                        // Builds the delay text from the non-zero parts only. 1 hour and 15
                        // minutes gives the hour number and hours label followed by the minute
                        // number and minutes label, 0 hours and 30 minutes gives only the minutes
                        // part, and the trailing space is trimmed.
                        String lateString = hour > 0 ? (StringUtils.intToWords(hour) + " " + StringUtils.getStringRes(R.string.hours) + " ") : "";
                        lateString += minute > 0 ? (StringUtils.intToWords(minute) + " " + StringUtils.getStringRes(R.string.minutes) + " ") : "";

                        String dialogMessage = activity.getResources().getString(R.string.success_late_noti_sent, lateString.trim(), shift.getLabel().replaceAll("( )?+,( )?+", " "));
                        DialogUtils.showSuccessDialog(activity, dialogMessage, activity.getResources().getString(R.string.late_noti_sent_note));
                    } else {
                        DialogUtils.showErrorDialog(activity, json.optString("error"));
                    }
                } catch (Exception ex) {
                    // If the reply cannot be parsed as JSON, the stack trace is printed and no
                    // dialog is shown, apart from the sheet already closed above.
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
                // On failure the sheet just closes and no message is shown from here.
                lateDialog.cancel();
            }
        });
    }

    /**
     * Marking the shift pending sends the status "unstarted", which puts it back into the
     * not-started layout once the loader reports the change.
     */
    private void confirmPendingShift(MyButton button) {
        button.disable();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.pending_shift_c_dialog_title))
                .setMessage(activity.getResources().getString(R.string.pending_shift_c_dialog_message))
                .setPositiveButton(getResources().getString(R.string.yes_mark_pending), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateShiftStatus(button, "unstarted");
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        button.enable();
                    }
                })
                .show();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                button.enable();
            }
        });
    }

    /**
     * One dialog serves both directions. start picks the title, message and confirm label, and is
     * passed on unchanged to updateEmergency.
     */
    private void confirmEmergency(MyButton button, Boolean start) {
        button.disable();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(start ? R.string.start_emergency_c_dialog_title : R.string.stop_emergency_c_dialog_title))
                .setMessage(activity.getResources().getString(start ? R.string.start_emergency_c_dialog_message : R.string.stop_emergency_c_dialog_message))
                .setPositiveButton(getResources().getString(start ? R.string.yes_start_emergency : R.string.yes_stop_emergency), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateEmergency(button, start);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        button.enable();
                    }
                })
                .show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                button.enable();
            }
        });
    }

    /**
     * Same confirm-disable-request flow as the other shift actions, sending the status "finished".
     */
    private void confirmFinishShift(MyButton button) {
        button.disable();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.finish_shift_c_dialog_title))
                .setMessage(activity.getResources().getString(R.string.finish_shift_c_dialog_message))
                .setPositiveButton(getResources().getString(R.string.yes_finish), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateShiftStatus(button, "finished");
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        button.enable();
                    }
                })
                .show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                button.enable();
            }
        });
    }

    /**
     * Cancelling a shift uses its own empty POST to set/not/available rather than a status update,
     * so whether the shift then counts as cancelled comes from what the loader delivers.
     */
    private void markNotAvailable(MyButton button) {
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        progressDialog.show();
        apiClient.postEmpty("doctor/" + departmentDoctor.getDoctor().getUserId() + "/shift/" + shift.getId() + "/set/not/available", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                button.enable();
            }

            @Override
            public void onFailure() {
                progressDialog.cancel();
                button.enable();
            }
        });
    }

    /**
     * Yes leads to markNotAvailable, which re-enables the button when the request finishes. No and
     * back-press re-enable it straight away.
     */
    private void confirmCancelShift(MyButton button) {
        button.disable();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.cancel_shift_c_dialog_title))
                .setMessage(activity.getResources().getString(R.string.cancel_shift_c_dialog_message))
                .setPositiveButton(getResources().getString(R.string.yes_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        markNotAvailable(button);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        button.enable();
                    }
                })
                .show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                button.enable();
            }
        });
    }

    /**
     * The token number is captured before the request. On success the pager moves to page
     * currentTokenNo, which is the next token: from token 5 it moves to page 5, showing token 6,
     * whether or not the loader has updated yet.
     */
    private void moveToNextToken() {
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        progressDialog.show();
        final int currentTokenNo = shift.getCurrentTokenNo();
        apiClient.postEmpty("doctor/" + departmentDoctor.getDoctor().getUserId() + "/shift/" + shift.getId() + "/move/next", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                // Undoes the setClickable(false) done in the click handler, which blocks double
                // taps while the request is in flight.
                nextTokenLayout.setClickable(true);
                patientViewPager.setCurrentItem(currentTokenNo);
            }

            @Override
            public void onFailure() {
                progressDialog.cancel();
                nextTokenLayout.setClickable(true);
            }
        });
    }

    /**
     * Shared by the start and restart buttons, so both go through the same confirmation and send
     * "started".
     */
    private void setStartClickListener(final MyButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmStartShift(button);
            }
        });
    }

    /**
     * The mirror of moveToNextToken. From token 5, page 5 - 2 = 3 holds token 4.
     */
    private void moveToPreviousToken() {
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        progressDialog.show();
        final int currentTokenNo = shift.getCurrentTokenNo();
        apiClient.postEmpty("doctor/" + departmentDoctor.getDoctor().getUserId() + "/shift/" + shift.getId() + "/move/previous", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                previousTokenLayout.setClickable(true);
                patientViewPager.setCurrentItem(currentTokenNo - 2);
            }

            @Override
            public void onFailure() {
                progressDialog.cancel();
                previousTokenLayout.setClickable(true);
            }
        });
    }

    /**
     * Wires every control once per view creation. The listeners read the shift field when they
     * fire, so they always act on the latest shift the loader delivered.
     */
    private void bindViews() {

        loadingText = fragmentView.findViewById(R.id.text_loading);

        shiftStatusButton = fragmentView.findViewById(R.id.btn_shift_status);
        totalAppointmentsText = fragmentView.findViewById(R.id.txt_total_appointments);
        totalAppointmentsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the total count opens the same token list as the all-appointments
                // button.
                openTokenList();
            }
        });

        // Shift not started
        shiftNotStartedLayout = fragmentView.findViewById(R.id.lyt_shift_not_started);

        MyButton lateButton = fragmentView.findViewById(R.id.btn_are_you_late);
        lateButton.setColorResource(R.color.colorWhite);
        lateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLateDialog();
            }
        });

        shiftStartedLayout = fragmentView.findViewById(R.id.lyt_shift_started);

        currentTokenText = fragmentView.findViewById(R.id.txt_current_token_no);
        currentTokenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps the pager back to the token being served, with the same zero-based mapping
                // as setupTokenPager.
                patientViewPager.setCurrentItem(shift.getCurrentTokenNo() - 1);
            }
        });

        nextTokenLayout = fragmentView.findViewById(R.id.lyt_next);
        nextTokenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The control stays unclickable until moveToNextToken's callback restores it, so
                // each tap sends one request at a time.
                nextTokenLayout.setClickable(false);
                moveToNextToken();
            }
        });

        previousTokenLayout = fragmentView.findViewById(R.id.lyt_previous);
        previousTokenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousTokenLayout.setClickable(false);
                moveToPreviousToken();
            }
        });
        shiftFinishedLayout = fragmentView.findViewById(R.id.lyt_shift_finished);
        shiftCancelledLayout = fragmentView.findViewById(R.id.lyt_shift_cancelled);

        upcomingTokensLayout = fragmentView.findViewById(R.id.lyt_upcoming_tokens);
        patientViewPager = fragmentView.findViewById(R.id.patient_info_view_pager);

        pendingShiftButton = fragmentView.findViewById(R.id.btn_pending_shift);
        pendingShiftButton.setColorResource(R.color.colorText);
        pendingShiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPendingShift(pendingShiftButton);
            }
        });

        startShiftButton = fragmentView.findViewById(R.id.btn_start_shift);
        startShiftButton.setColorResource(R.color.colorLightBlue);
        // Start and restart share one listener. Restart is only shown for finished or cancelled
        // shifts and sets the status back to "started".
        setStartClickListener(startShiftButton);

        restartShiftButton = fragmentView.findViewById(R.id.btn_restart_shift);
        restartShiftButton.setColorResource(R.color.colorLightBlue);
        setStartClickListener(restartShiftButton);

        finishShiftButton = fragmentView.findViewById(R.id.btn_finish_shift);
        finishShiftButton.setColorResource(R.color.colorSuccess);
        finishShiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmFinishShift(finishShiftButton);
            }
        });

        cancelShiftButton = fragmentView.findViewById(R.id.btn_cancel_shift);
        cancelShiftButton.setColorResource(R.color.colorError);
        cancelShiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCancelShift(cancelShiftButton);
            }
        });

        startEmergencyButton = fragmentView.findViewById(R.id.btn_start_emergency);
        startEmergencyButton.setColorResource(R.color.colorError);
        startEmergencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmEmergency(startEmergencyButton, true);
            }
        });

        stopEmergencyButton = fragmentView.findViewById(R.id.btn_stop_emergency);
        stopEmergencyButton.setColorResource(R.color.colorError);
        stopEmergencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmEmergency(stopEmergencyButton, false);
            }
        });

        manageShiftButton = fragmentView.findViewById(R.id.btn_manage_shift);
        manageShiftButton.setColorResource(R.color.colorPrimary);

        manageShiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing is refused while the shift is running. In every other status the manage
                // screen gets the clinic and both positions so it can find the same shift.
                if (shift.isStarted()) {
                    AppUtils.toastResource(R.string.err_can_not_manage_shift);
                } else {
                    Intent intent = new Intent(activity, DoctorShiftManageActivity.class);
                    intent.putExtra("hospital", hospital);
                    intent.putExtra("department_doctor_position", departmentDoctorPosition);
                    intent.putExtra("shift_position", shiftPosition);
                    activity.startActivity(intent);
                }
            }
        });

        MyButton allAppointmentsButton = fragmentView.findViewById(R.id.btn_all_appointments);
        allAppointmentsButton.setColorResource(R.color.colorPrimary);
        allAppointmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTokenList();
            }
        });

        fab = fragmentView.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Booking is only open for unstarted or started shifts. Any other status shows a
                // toast explaining why, and please_wait is the fallback when the status is neither
                // finished nor cancelled.
                if (shift.isUnstarted() || shift.isStarted()) {
                    Intent intent = new Intent(activity, TokenSelectActivity.class);
                    intent.putExtra("hospital", hospital);
                    intent.putExtra("department_doctor_position", departmentDoctorPosition);
                    intent.putExtra("shift_position", shiftPosition);
                    startActivity(intent);

                } else {
                    int stringId = R.string.please_wait;
                    if (shift.isFinished()) {
                        stringId = R.string.err_disable_book_shift_finished;
                    } else if (shift.isCancelled()) {
                        stringId = R.string.err_disable_book_shift_cancelled;
                    }

                    Toast.makeText(activity, activity.getResources().getString(stringId), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before refreshShift, because applyShiftState writes to the bound
        // fields. Both also assume setShift has already given the fragment its shift.
        fragmentView = inflater.inflate(R.layout.fragment_dr_shift_info, container, false);
        bindViews();
        refreshShift();
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the clinic and positions saved in onSaveInstanceState. The keys must match the
        // ones written there.
        if (savedInstanceState != null) {
            setShift((Clinic) savedInstanceState.getParcelable("hospital"), savedInstanceState.getInt("department_doctor_position"), savedInstanceState.getInt("shift_position"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the positions along with the clinic because the doctor and shift are looked up by
        // index from it, not stored on their own.
        outState.putParcelable("hospital", hospital);
        outState.putInt("department_doctor_position", departmentDoctorPosition);
        outState.putInt("shift_position", shiftPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the word labels the late-dialog pickers display. showLateDialog relies on this
        // having run, which holds once the host activity is created.
        for (int i = 0; i < hourValues.length; i++) {
            hourLabels[i] = StringUtils.intToWords(hourValues[i]);
        }

        for (int i = 0; i < minuteValues.length; i++) {
            minuteLabels[i] = StringUtils.intToWords(minuteValues[i]);
        }
    }

    ///////////////////////////// Public functions /////////////////////////////
    public void setShift(Clinic _hospital, int _departmentDoctorPosition, int _shiftPosition) {
        // This must be called before the view is created, since onCreateView reads the shift right
        // away; a fragment the system recreates calls it again from its saved state.
        this.hospital = _hospital;
        this.departmentDoctorPosition = _departmentDoctorPosition;
        // Finds the doctor and the shift by position, so the positions must match the order of the
        // clinic's lists that the caller used.
        departmentDoctor = _hospital.getDoctors().get(_departmentDoctorPosition);
        this.shiftPosition = _shiftPosition;
        shift = departmentDoctor.getShifts().get(_shiftPosition);
    }

    ///////////////////////////// Lifecycle functions /////////////////////////////
    @Override
    public void onPause() {
        // Only defers to the base class. The shift listener stays registered until onDestroyView.
        super.onPause();
    }

    ///////////////////////////// Common Actions and Provider /////////////////////////////
    public void openTokenList() {
        // Passes the same three extras as the manage and booking screens so the token list can
        // find the same shift.
        Intent intent = new Intent(activity, DrTokensListActivity.class);
        intent.putExtra("hospital", hospital);
        intent.putExtra("department_doctor_position", departmentDoctorPosition);
        intent.putExtra("shift_position", shiftPosition);
        activity.startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loader callback so applyShiftState is not run against views that belong to the
        // destroyed layout. Each new onCreateView registers a fresh listener.
        shiftListener.remove();
    }

    @Override
    public void onDestroy() {
        // Only defers to the base class; the listener cleanup happens in onDestroyView.
        super.onDestroy();
    }
}
