/*
 * Reads today's token document for a shift from the Firestore shiftTokens collection; the document
 * id is the device's yyyy-MM-dd date, an underscore and the shift id. loadShiftTokens listens for
 * changes and fetchShiftTokens reads once. Both hand the snapshot to parseShiftDocument, which
 * writes the fields into the given Shift in place and reports it through onSuccess, while
 * Firestore errors go to onFailure. A null callback is allowed.
 */
package app.util2;

import app.model.Shift;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import org.json.JSONObject;

public class ShiftTokenLoader {

    public interface ShiftTokenCallback {
        void onSuccess(Shift shift);
        void onFailure();
    }

    /**
     * Keeps listening until the caller removes the returned registration.
     */
    public static ListenerRegistration loadShiftTokens(Shift shift, ShiftTokenCallback callback) {
        // The document id is fixed when the listener is added, so it keeps following that day's
        // document after the date changes.
        return FirebaseFirestore.getInstance().collection("shiftTokens").document(DateUtils.getCurrentDate() + "_" + shift.getId())
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                        if (e != null) {
                            if(callback != null) callback.onFailure();
                            return;
                        }
                        parseShiftDocument(shift, snapshot, callback);
                    }
                });
    }

    private static void parseShiftDocument(Shift shift, DocumentSnapshot snapshot, ShiftTokenCallback callback) {
        // Absent fields fall back to opt defaults of 0, false or an empty string, and an empty
        // status is turned into null.
        if (snapshot != null && snapshot.exists()) {
            try {
                JSONObject jsonObject = new JSONObject(snapshot.getData());
                shift.setCurrentTokenNo(jsonObject.optInt("current_token_no"));
                shift.setServedCount(jsonObject.optInt("total_appointments"));
                shift.setStatus(StringUtils.isEmpty(jsonObject.optString("status")) ? null : jsonObject.optString("status"));
                shift.setEmergency(jsonObject.optBoolean("is_emergency"));
                shift.setInfo(jsonObject.optString("tokens"));
                shift.setServiceStartTime(jsonObject.optString("service_start_time"));
                shift.setServiceEndTime(jsonObject.optString("service_end_time"));
            } catch (Exception e) {
                // A parse error is only logged, and onSuccess still runs with whatever fields were
                // set before it.
                e.printStackTrace();
            }

        } else {
            // A missing document resets the shift to zero counts and null text fields rather than
            // reporting failure.
            shift.setCurrentTokenNo(0);
            shift.setServedCount(0);
            shift.setEmergency(false);
            shift.setStatus(null);
            shift.setInfo((String) null);
            shift.setServiceStartTime(null);
            shift.setServiceEndTime(null);
        }
        if (callback != null) callback.onSuccess(shift);
    }


    public static void fetchShiftTokens(Shift shift, ShiftTokenCallback callback) {
        FirebaseFirestore.getInstance()
                .collection("shiftTokens").document(DateUtils.getCurrentDate() + "_" + shift.getId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {

                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // Only a failed task reports failure; a successful read of a missing
                        // document goes through the reset branch.
                        if (task.isSuccessful()) {
                            parseShiftDocument(shift, task.getResult(), callback);
                        } else {
                            if(callback != null) callback.onFailure();
                        }
                    }
                });
    }

}
