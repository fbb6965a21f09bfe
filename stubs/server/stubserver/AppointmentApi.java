/*
 * Stand-in for the hospital's API server: appointments (create, update, cancel, book by QR code)
 * and the appointment lists of a facility's doctor, of a patient and of a patient today. Every
 * change rewrites the shift's Firestore document shiftTokens/<date>_<shiftId>.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.ok;
import static stubserver.Store.o;
import static stubserver.Store.set;

class AppointmentApi {

    static void routes(StubServer s) {
        Store st = s.store;

        s.on("POST", "appointment/shift/{sid}/appointment/create", r -> {
            JSONObject me = r.me();
            JSONObject shift = shift(st, r);
            boolean admin = r.p("is_admin").equals("1") && st.isStaffOf(me, st.ddOfShift(shift));
            String name = r.p("patient_name");
            String mobile = patientMobile(r);
            if (name.length() < 3) throw new StubServer.Fail("Please enter the patient's name");
            String status = admin ? r.p("status") : "booked";
            if (!List.of("booked", "finished", "absent").contains(status)) throw new StubServer.Fail("Invalid status");
            return ok(st.appointmentJson(book(st, shift, me, admin, false, r.i("token_no"), name, mobile, r.p("patient_age"), status)));
        });

        s.on("POST", "appointment/shift/{sid}/appointment/book", r -> {
            JSONObject me = r.me();
            JSONObject shift = shift(st, r);
            boolean admin = r.p("is_admin").equals("1") && st.isStaffOf(me, st.ddOfShift(shift));
            JSONObject appt = book(st, shift, me, admin, true, r.i("token_no"), me.optString("display_name"),
                    me.optString("mobile_number"), "", "booked");
            return ok(st.appointmentJson(appt));
        });

        s.on("POST", "appointment/shift/{sid}/appointment/{id}/update", r -> {
            JSONObject me = r.me();
            JSONObject shift = shift(st, r);
            JSONObject a = appointment(st, r);
            boolean admin = st.isStaffOf(me, st.ddOfShift(shift));
            if (!admin && !mine(me, a)) throw new StubServer.Fail("This token is booked by someone else");
            String name = r.p("patient_name");
            String mobile = patientMobile(r);
            if (name.length() < 3) throw new StubServer.Fail("Please enter the patient's name");
            set(a, "patient_name", name);
            set(a, "patient_mobile_number", mobile);
            set(a, "patient_age", r.p("patient_age"));
            if (admin) {
                if (r.has("is_new_case")) {
                    if (!r.p("is_new_case").equals("0") && !r.p("is_new_case").equals("1")) throw new StubServer.Fail("Invalid is_new_case");
                    set(a, "is_new_case", r.i("is_new_case"));
                }
                String status = r.p("status");
                if (!List.of("booked", "finished", "absent", "cancelled").contains(status)) throw new StubServer.Fail("Invalid status");
                set(a, "status", status);
            }
            st.touch(shift.optInt("id"), a.optString("date"));
            return ok(st.appointmentJson(a));
        });

        s.on("POST", "appointment/shift/{sid}/appointment/{id}/cancel", r -> {
            JSONObject me = r.me();
            JSONObject shift = shift(st, r);
            JSONObject a = appointment(st, r);
            if (!st.isStaffOf(me, st.ddOfShift(shift)) && !mine(me, a)) throw new StubServer.Fail("This token is booked by someone else");
            if (!a.optString("date").equals(Store.today())) throw new StubServer.Fail("Only today's appointments can be cancelled");
            if (a.optBoolean("freed")) throw new StubServer.Fail("This appointment is already cancelled");
            set(a, "status", "cancelled");
            set(a, "freed", true);
            st.touch(shift.optInt("id"), a.optString("date"));
            return ok();
        });

        s.on("GET", "appointment/facility/{fid}/doctor/{uid}/{x}/all", r -> {
            String mobile = Store.mobile(r.p("x"));
            String date = mobile == null ? ClinicApi.date(r.p("x")) : null;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : st.appointments.values()) {
                JSONObject shift = st.shifts.get(a.optInt("shift_id"));
                JSONObject dd = shift == null ? null : st.ddOfShift(shift);
                if (dd == null || dd.optInt("facility_id") != r.i("fid") || dd.optInt("doctor_user_id") != r.i("uid")) continue;
                if (mobile != null ? a.optString("patient_mobile_number").equals(mobile) : a.optString("date").equals(date)) list.add(a);
            }
            return ok(full(st, newestFirst(list), 0, Integer.MAX_VALUE));
        });

        s.on("GET", "patient/{pid}/appointment/today", r -> {
            JSONObject patient = patient(st, r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : st.appointments.values()) {
                if (mine(patient, a) && a.optString("date").equals(Store.today()) && !a.optBoolean("freed")
                        && !a.optString("status").equals("cancelled")) list.add(a);
            }
            list.sort(Comparator.comparing((JSONObject a) -> st.shifts.get(a.optInt("shift_id")).optString("start_time"))
                    .thenComparingInt(a -> a.optInt("token_no")));
            return ok(full(st, list, 0, Integer.MAX_VALUE));
        });

        s.on("GET", "patient/{pid}/appointment/all/{start}/{size}", r -> {
            JSONObject patient = patient(st, r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : st.appointments.values()) if (mine(patient, a)) list.add(a);
            return ok(full(st, newestFirst(list), r.i("start"), r.i("size")));
        });
    }

    /** Books token tokenNo of the shift for today, with the checks the app relies on. */
    static JSONObject book(Store st, JSONObject shift, JSONObject me, boolean admin, boolean qr, int tokenNo, String name,
                           String mobile, String age, String status) {
        String today = Store.today();
        int shiftId = shift.optInt("id");
        JSONObject dd = st.ddOfShift(shift);
        JSONObject state = st.state(shiftId, today, false);
        if (state.optString("status").equals("finished")) throw new StubServer.Fail("This shift is finished");
        if (state.optString("status").equals("cancelled")) throw new StubServer.Fail("This shift is cancelled");
        if (st.unavailableOn(dd.optInt("doctor_user_id"), today)) throw new StubServer.Fail("The doctor is not available today");
        if (tokenNo < 1 || tokenNo > Store.tokenCount(shift)) throw new StubServer.Fail("Invalid token number");
        if (st.heldToken(shiftId, today, tokenNo) != null) throw new StubServer.Fail("Token " + tokenNo + " is already booked");
        if (!admin) {
            int current = state.optInt("current_token_no");
            // The QR booking may take the current token when it is free (the app's getNextFreeToken starts there).
            if (tokenNo < current || tokenNo == current && !qr) throw new StubServer.Fail("Token " + tokenNo + " is not available for booking");
            if (tokenNo <= shift.optInt("pre_booked")) throw new StubServer.Fail("Token " + tokenNo + " is reserved");
            for (JSONObject a : st.held(shiftId, today)) {
                if (a.optInt("booked_by_id") == me.optInt("id") && a.optString("status").equals("booked")) {
                    throw new StubServer.Fail("You have already booked token " + a.optInt("token_no") + " in this shift");
                }
            }
        }
        int newCase = 1;
        for (JSONObject a : st.appointments.values()) {
            JSONObject other = st.shifts.get(a.optInt("shift_id"));
            if (other != null && other.optInt("department_doctor_id") == dd.optInt("id") && a.optString("patient_mobile_number").equals(mobile)
                    && !a.optString("status").equals("cancelled") && !a.optBoolean("freed")) newCase = 0;
        }
        int id = st.nextId("appointment", st.appointments);
        JSONObject appt = o("id", id, "shift_id", shiftId, "date", today, "token_no", tokenNo, "patient_name", name,
                "patient_age", age, "patient_mobile_number", mobile, "is_new_case", newCase, "status", status,
                "booked_by", admin ? "admin" : "patient", "booked_by_id", me.optInt("id"),
                "service_start_time", "", "service_end_time", "", "freed", false, "created_at", Store.now());
        st.appointments.put(id, appt);
        st.touch(shiftId, today);
        return appt;
    }

    static JSONObject shift(Store st, StubServer.Req r) {
        JSONObject shift = st.shifts.get(r.i("sid"));
        if (shift == null) throw new StubServer.Fail("Shift not found");
        return shift;
    }

    static JSONObject appointment(Store st, StubServer.Req r) {
        JSONObject a = st.appointments.get(r.i("id"));
        if (a == null || a.optInt("shift_id") != r.i("sid")) throw new StubServer.Fail("Appointment not found");
        return a;
    }

    static JSONObject patient(Store st, StubServer.Req r) {
        JSONObject patient = st.users.get(r.i("pid"));
        if (patient == null) throw new StubServer.Fail("Patient not found");
        return patient;
    }

    static String patientMobile(StubServer.Req r) {
        String mobile = Store.mobile(r.p("patient_mobile_number"));
        if (mobile == null || !r.p("patient_mobile_number").startsWith("+91")) throw new StubServer.Fail("Please enter a valid mobile number");
        return mobile;
    }

    /** Booked by the user, or for the user's mobile number. */
    static boolean mine(JSONObject user, JSONObject a) {
        return a.optInt("booked_by_id") == user.optInt("id") || a.optString("patient_mobile_number").equals(user.optString("mobile_number"));
    }

    static List<JSONObject> newestFirst(List<JSONObject> list) {
        list.sort(Comparator.comparing((JSONObject a) -> a.optString("date")).thenComparingInt(a -> a.optInt("id")).reversed());
        return list;
    }

    static JSONArray full(Store st, List<JSONObject> list, int start, int size) {
        JSONArray out = new JSONArray();
        for (int k = Math.max(0, start); k < list.size() && out.length() < size; k++) out.put(st.appointmentFull(list.get(k)));
        return out;
    }
}
