package app.util2;

import app.model.Shift;

import org.json.JSONObject;

public class ShiftTokenLoader {

    public interface ShiftTokenCallback {
        void onSuccess(Shift shift);
        void onFailure();
    }

    public static void loadShiftTokens(Shift shift, ShiftTokenCallback callback) {
        // The document id is today's date joined to the shift id, so a new document is read each
        // day.
        com.google.firebase.firestore.f_2.a().a("shiftTokens").a(DateUtils.getCurrentDate() + "_" + shift.getId())
                .a(new com.google.firebase.firestore.d_2<com.google.firebase.firestore.c_2>() {
                    @Override
                    public void a(com.google.firebase.firestore.c_2 snapshot, com.google.firebase.firestore.g_2 e) {
                        if (e != null) {
                            // On a listener error the shift is left unchanged.
                            if(callback != null) callback.onFailure();
                            return;
                        }
                        parseShiftDocument(shift, snapshot, callback);
                    }
                });
    }

    private static void parseShiftDocument(Shift shift, com.google.firebase.firestore.c_2 snapshot, ShiftTokenCallback callback) {
        // A missing document resets the shift to zero tokens and no status rather than failing.
        if (snapshot != null && snapshot.b()) {
            try {
                JSONObject jsonObject = new JSONObject(snapshot.c());
                shift.setCurrentTokenNo(Integer.valueOf(jsonObject.optInt("current_token_no")));
                shift.setServedCount(Integer.valueOf(jsonObject.optInt("total_appointments")));
                // An empty status is stored as null so that "absent" has a single representation.
                shift.setStatus(StringUtils.isEmpty(jsonObject.optString("status")) ? null : jsonObject.optString("status"));
                shift.setEmergency(Boolean.valueOf(jsonObject.optBoolean("is_emergency")));
                shift.setInfo(jsonObject.optString("tokens"));
                shift.setServiceStartTime(jsonObject.optString("service_start_time"));
                shift.setServiceEndTime(jsonObject.optString("service_end_time"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            shift.setCurrentTokenNo(0);
            shift.setServedCount(0);
            shift.setEmergency(false);
            shift.setStatus(null);
            shift.setInfo(null);
            shift.setServiceStartTime(null);
            shift.setServiceEndTime(null);
        }
        // Success is reported for both a found and a missing document.
        if (callback != null) callback.onSuccess(shift);
    }


    public static void fetchShiftTokens(Shift shift, ShiftTokenCallback callback) {
        com.google.firebase.firestore.f_2.a()
                .a("shiftTokens").a(DateUtils.getCurrentDate() + "_" + shift.getId())
                .a()
                .a(new com.google.android.gms.f.c_2<com.google.firebase.firestore.c_2>() {

                    @Override
                    public void a(com.google.android.gms.f.g_2<com.google.firebase.firestore.c_2> task) {
                        if (task.b()) {
                            parseShiftDocument(shift, task.d(), callback);
                        } else {
                            if(callback != null) callback.onFailure();
                        }
                    }
                });
    }

}
