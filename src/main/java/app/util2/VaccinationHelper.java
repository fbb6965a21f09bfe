/*
 * Groups vaccines by schedule interval and runs the confirm-and-remove flow for a patient's
 * vaccination record. The removal dialog posts to the API through ApiClient and shows a blocking
 * progress dialog while it waits. On a success reply it shows a toast, marks a refresh flag in
 * LocalPrefs and notifies the caller.
 */
package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.docalarm.sanganichildrenhospital.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import app.model.VaccineGroup;
import app.model.Patient;
import app.model.Vaccine;
import app.prefs.LocalPrefs;

public class VaccinationHelper {

    public static ArrayList<VaccineGroup> groupByInterval(ArrayList<Vaccine> vaccines) {
        // LinkedHashMap keeps groups in the order their interval first appears, and putting an
        // existing key again does not move it.
        LinkedHashMap<Integer, VaccineGroup> groups = new LinkedHashMap<>();
        for (int i = 0; i < vaccines.size(); i++) {
            Vaccine vaccine = vaccines.get(i);
            VaccineGroup group = groups.get(vaccine.getInterval());
            if (group == null) {
                group = new VaccineGroup();
                // The group's name comes from the first vaccine seen for that interval.
                group.setName(vaccine.getLabel());
                group.setId(vaccine.getInterval());
            }
            group.addVaccine(vaccine);
            groups.put(vaccine.getInterval(), group);
        }
        return new ArrayList<>(groups.values());
    }

    public static void showRemoveVaccineDialog(final Activity activity, final int patientId, final VaccinationCallback callback) {
        // ApiClient is built with the application context; the Activity is used only for the
        // dialogs.
        final ApiClient apiClient = new ApiClient();
        final LocalPrefs localPrefs = new LocalPrefs();
        new AlertDialog.Builder(activity)
                .setTitle(StringUtils.getStringRes(R.string.remove_vaccine_patient))
                .setMessage(StringUtils.getStringRes(R.string.confirm_remove_vaccine_patient_message))
                .setPositiveButton(StringUtils.getStringRes(R.string.yes_remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is not cancelable, so the user waits for the reply
                        // or the failure.
                        final ProgressDialog progressDialog = new ProgressDialog(activity);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(StringUtils.getStringRes(R.string.please_wait));
                        progressDialog.show();
                        // The path is relative, so buildUrl adds the base URL and language, and no
                        // form body is sent.
                        apiClient.postEmpty("vaccination/patient/" + patientId + "/remove", new ApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(String response) {
                                progressDialog.cancel();
                                try {
                                    JSONObject apiResponse = new JSONObject(response);
                                    // ApiClient has already toasted any "error" text, or success
                                    // text other than "true". Here any non-empty success value,
                                    // including "true", counts as removed.
                                    if (!StringUtils.isEmpty(apiResponse.optString("success"))) {
                                        AppUtils.toastResource(R.string.success_info_removed);
                                        localPrefs.putString("REFRESH_VACCINE_PATIENTS", "TRUE");
                                        if (callback != null) {
                                            callback.onRemoved();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Reached if the body is not JSON; the callback is not called
                                    // then.
                                    AppUtils.toastResource(R.string.unexpected_error);
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure() {
                                // ApiClient has already shown the server-error toast, so this only
                                // closes the progress dialog.
                                progressDialog.cancel();
                            }
                        });
                    }
                })
                .setNegativeButton(StringUtils.getStringRes(R.string.no), null)
                .show();
    }

    public static void showRemoveVaccineDialogFor(final Activity activity, Patient patient, VaccinationCallback callback) {
        showRemoveVaccineDialog(activity, patient.getId(), callback);
    }

    public interface VaccinationCallback {
        public void onRemoved();
    }
}
