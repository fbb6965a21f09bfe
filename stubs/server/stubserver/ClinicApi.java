/*
 * Stand-in for the hospital's API server: hospitals (facility lists with today's shifts), doctors
 * (details, facilities by weekday, leave), shift settings, the live shift control of the doctor's
 * screen and the day history. Every change of a shift's state rewrites its Firestore document.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.ok;
import static stubserver.Store.o;
import static stubserver.Store.set;

class ClinicApi {

    static void routes(StubServer s) {
        Store st = s.store;

        s.on("GET", "vendor/facilities/all", r ->
                ok(st.clinicsJson(new ArrayList<>(st.dds.values()), Store.weekday(Store.today()), r.user)));

        s.on("GET", "profile/facilities/all", r -> {
            JSONObject me = r.me();
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject dd : st.dds.values()) if (st.isStaffOf(me, dd)) mine.add(dd);
            return ok(st.clinicsJson(mine, Store.weekday(Store.today()), me));
        });

        s.on("GET", "doctor/{uid}/details", r -> {
            JSONObject d = doctor(st, r);
            return ok(o("practice_start_date", d.optString("practice_start_date"), "experiences", objects(d, "experiences"),
                    "specialities", named(d, "specialities", "name"), "services", named(d, "services", "name"),
                    "achievements", named(d, "achievements", "label"), "educations", objects(d, "educations")));
        });

        s.on("GET", "doctor/{uid}/facilities/{weekday}", r -> {
            doctor(st, r);
            if (!List.of(Store.DAYS).contains(r.p("weekday"))) throw new StubServer.Fail("Invalid weekday");
            List<JSONObject> his = new ArrayList<>();
            for (JSONObject dd : st.dds.values()) if (dd.optInt("doctor_user_id") == r.i("uid")) his.add(dd);
            return ok(st.clinicsJson(his, r.p("weekday"), r.user));
        });

        // Leave (current and future), add, remove, notify the booked patients
        s.on("GET", "doctor/{uid}/unavailable/all", r -> {
            doctor(st, r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject u : st.unavailabilities.values()) {
                if (u.optInt("doctor_user_id") == r.i("uid") && u.optString("to_date").compareTo(Store.today()) >= 0) list.add(u);
            }
            list.sort((a, b) -> a.optString("from_date").compareTo(b.optString("from_date")));
            JSONArray out = new JSONArray();
            for (JSONObject u : list) out.put(st.unavailabilityJson(u));
            return ok(out);
        });

        s.on("POST", "doctor/{uid}/unavailable/add", r -> {
            doctorStaff(st, r);
            String from = date(r.p("from_date")), to = date(r.p("to_date"));
            if (from.compareTo(to) > 0) throw new StubServer.Fail("The end date is before the start date");
            if (to.compareTo(Store.today()) < 0) throw new StubServer.Fail("The dates are in the past");
            int id = st.nextId("unavailability", st.unavailabilities);
            JSONObject u = o("id", id, "doctor_user_id", r.i("uid"), "from_date", from, "to_date", to, "is_notify", 0);
            st.unavailabilities.put(id, u);
            return ok(st.unavailabilityJson(u));
        });

        s.on("POST", "doctor/{uid}/unavailable/{id}/remove", r -> {
            JSONObject u = leave(st, r);
            st.unavailabilities.remove(u.optInt("id"));
            return ok();
        });

        s.on("POST", "doctor/{uid}/unavailable/{id}/notify", r -> {
            JSONObject u = leave(st, r);
            set(u, "is_notify", 1);
            Set<String> to = new LinkedHashSet<>();
            for (JSONObject a : st.appointments.values()) {
                JSONObject shift = st.shifts.get(a.optInt("shift_id"));
                if (shift != null && st.ddOfShift(shift).optInt("doctor_user_id") == r.i("uid") && a.optString("status").equals("booked")
                        && !a.optBoolean("freed") && a.optString("date").compareTo(u.optString("from_date")) >= 0
                        && a.optString("date").compareTo(u.optString("to_date")) <= 0) {
                    to.add(a.optString("patient_mobile_number"));
                }
            }
            st.push("doctor_unavailable", String.valueOf(u.optInt("id")), "Doctor not available",
                    "Dr. " + st.users.get(r.i("uid")).optString("display_name") + " is not available from "
                            + u.optString("from_date") + " to " + u.optString("to_date") + ".", new ArrayList<>(to), null);
            return ok(st.unavailabilityJson(u));
        });

        s.on("GET", "doctor/{uid}/department/doctor/{dd}/shift/all", r -> {
            JSONObject dd = st.dds.get(r.i("dd"));
            if (dd == null || dd.optInt("doctor_user_id") != r.i("uid")) throw new StubServer.Fail("Doctor not found");
            JSONArray out = new JSONArray();
            for (JSONObject shift : st.shiftsOf(dd.optInt("id"))) out.put(st.shiftJson(shift, null));
            return ok(out);
        });

        s.on("POST", "doctor/{uid}/shift/{sid}/update", r -> {
            JSONObject shift = staffShift(st, r);
            int tokenTime = r.i("token_time");
            int preBooked = r.p("pre_booked").isEmpty() ? 0 : r.i("pre_booked");
            if (tokenTime <= 0) throw new StubServer.Fail("Token time must be more than 0 minutes");
            if (preBooked < 0) throw new StubServer.Fail("Invalid pre_booked");
            JSONObject changed = Store.copy(shift);
            set(changed, "token_time", tokenTime);
            if (Store.tokenCount(changed) < 1) throw new StubServer.Fail("Token time is longer than the shift");
            if (preBooked > Store.tokenCount(changed)) throw new StubServer.Fail("More pre-booked tokens than tokens");
            set(shift, "token_time", tokenTime);
            set(shift, "pre_booked", preBooked);
            st.touch(shift.optInt("id"), Store.today());
            return ok(st.shiftJson(shift, Store.today()));
        });

        // Live control of today's shift
        s.on("POST", "doctor/{uid}/shift/{sid}/update/status", r -> {
            JSONObject shift = staffShift(st, r);
            JSONObject state = st.state(shift.optInt("id"), Store.today(), true);
            String status = r.p("status");
            switch (status) {
                case "started":
                    if (state.optString("service_start_time").isEmpty()) set(state, "service_start_time", Store.now());
                    set(state, "service_end_time", "");
                    break;
                case "unstarted":
                    break;
                case "finished":
                    set(state, "service_end_time", Store.now());
                    JSONObject current = st.heldToken(shift.optInt("id"), Store.today(), state.optInt("current_token_no"));
                    if (current != null && current.optString("service_end_time").isEmpty()) set(current, "service_end_time", Store.now());
                    break;
                default:
                    throw new StubServer.Fail("Invalid status");
            }
            set(state, "status", status);
            st.touch(shift.optInt("id"), Store.today());
            return ok();
        });

        s.on("POST", "doctor/{uid}/shift/{sid}/set/emergency", r -> emergency(st, r, true));
        s.on("POST", "doctor/{uid}/shift/{sid}/unset/emergency", r -> emergency(st, r, false));

        s.on("POST", "doctor/{uid}/shift/{sid}/delay/notification", r -> {
            JSONObject shift = staffShift(st, r);
            int hour = r.i("hour"), minute = r.i("minute");
            if (hour < 0 || hour > 6 || minute < 0 || minute > 59 || hour == 0 && minute == 0) {
                throw new StubServer.Fail("Please choose a valid late time");
            }
            JSONObject state = st.state(shift.optInt("id"), Store.today(), true);
            if (state.optString("status").equals("finished") || state.optString("status").equals("cancelled")) {
                throw new StubServer.Fail("This shift is already " + state.optString("status"));
            }
            set(state, "delay_minutes", hour * 60 + minute);
            String late = (hour > 0 ? hour + " hours " : "") + (minute > 0 ? minute + " minutes" : "");
            st.push("doctor_late", String.valueOf(shift.optInt("id")), "Doctor is running late",
                    doctorName(st, shift) + " will be late by " + late.trim() + " for the " + Store.label(shift).replace(",", "") + " shift today.",
                    bookedMobiles(st, shift), null);
            st.touch(shift.optInt("id"), Store.today());
            return ok();
        });

        s.on("POST", "doctor/{uid}/shift/{sid}/set/not/available", r -> {
            JSONObject shift = staffShift(st, r);
            JSONObject state = st.state(shift.optInt("id"), Store.today(), true);
            if (state.optString("status").equals("finished")) throw new StubServer.Fail("This shift is already finished");
            set(state, "status", "cancelled");
            st.push("shift_cancelled", String.valueOf(shift.optInt("id")), "Shift cancelled",
                    doctorName(st, shift) + " is not available for the " + Store.label(shift).replace(",", "") + " shift today.",
                    bookedMobiles(st, shift), null);
            st.touch(shift.optInt("id"), Store.today());
            return ok();
        });

        s.on("POST", "doctor/{uid}/shift/{sid}/move/next", r -> {
            JSONObject shift = staffShift(st, r);
            String today = Store.today();
            JSONObject state = st.state(shift.optInt("id"), today, true);
            if (!state.optString("status").equals("started")) throw new StubServer.Fail("The shift is not started");
            int current = state.optInt("current_token_no");
            if (current >= Store.tokenCount(shift)) throw new StubServer.Fail("This is the last token");
            JSONObject left = st.heldToken(shift.optInt("id"), today, current);
            if (left != null) {
                if (left.optString("service_end_time").isEmpty()) set(left, "service_end_time", Store.now());
                if (left.optString("status").equals("booked")) set(left, "status", "finished");
            }
            set(state, "current_token_no", current + 1);
            JSONObject next = st.heldToken(shift.optInt("id"), today, current + 1);
            if (next != null && next.optString("service_start_time").isEmpty()) set(next, "service_start_time", Store.now());
            st.touch(shift.optInt("id"), today);
            return ok();
        });

        s.on("POST", "doctor/{uid}/shift/{sid}/move/previous", r -> {
            JSONObject shift = staffShift(st, r);
            JSONObject state = st.state(shift.optInt("id"), Store.today(), true);
            if (!state.optString("status").equals("started")) throw new StubServer.Fail("The shift is not started");
            if (state.optInt("current_token_no") <= 1) throw new StubServer.Fail("This is the first token");
            set(state, "current_token_no", state.optInt("current_token_no") - 1);
            st.touch(shift.optInt("id"), Store.today());
            return ok();
        });

        s.on("GET", "doctor/{uid}/{dd}/history/{date}", r -> {
            JSONObject dd = st.dds.get(r.i("dd"));
            if (dd == null || dd.optInt("doctor_user_id") != r.i("uid")) throw new StubServer.Fail("Doctor not found");
            if (!st.isStaffOf(r.me(), dd)) throw new StubServer.Fail("Not allowed");
            String date = date(r.p("date"));
            Set<Integer> shiftIds = new LinkedHashSet<>();
            for (JSONObject shift : st.shiftsOf(dd.optInt("id"))) if (shift.optString("day").equals(Store.weekday(date))) shiftIds.add(shift.optInt("id"));
            for (JSONObject a : st.appointments.values()) {
                JSONObject shift = st.shifts.get(a.optInt("shift_id"));
                if (a.optString("date").equals(date) && shift != null && shift.optInt("department_doctor_id") == dd.optInt("id")) shiftIds.add(shift.optInt("id"));
            }
            List<JSONObject> list = new ArrayList<>();
            for (int id : shiftIds) list.add(st.shifts.get(id));
            list.sort((a, b) -> a.optString("start_time").compareTo(b.optString("start_time")));
            JSONArray out = new JSONArray();
            for (JSONObject shift : list) {
                JSONObject entry = st.shiftJson(shift, date);
                JSONArray appts = new JSONArray();
                for (JSONObject a : st.held(shift.optInt("id"), date)) appts.put(st.appointmentJson(a));
                set(entry, "appointments", appts);
                out.put(entry);
            }
            return ok(out);
        });
    }

    static JSONArray named(JSONObject d, String key, String field) {
        JSONArray out = new JSONArray();
        JSONArray names = d.optJSONArray(key);
        for (int k = 0; names != null && k < names.length(); k++) out.put(o(field, names.optString(k)));
        return out;
    }

    static JSONArray objects(JSONObject d, String key) {
        return d.optJSONArray(key) == null ? new JSONArray() : Store.copy(d.optJSONArray(key));
    }

    static JSONObject doctor(Store st, StubServer.Req r) {
        JSONObject d = st.doctors.get(r.i("uid"));
        if (d == null) throw new StubServer.Fail("Doctor not found");
        return d;
    }

    static void doctorStaff(Store st, StubServer.Req r) {
        doctor(st, r);
        if (!st.isStaffOfDoctor(r.me(), r.i("uid"))) throw new StubServer.Fail("Not allowed");
    }

    static JSONObject leave(Store st, StubServer.Req r) {
        doctorStaff(st, r);
        JSONObject u = st.unavailabilities.get(r.i("id"));
        if (u == null || u.optInt("doctor_user_id") != r.i("uid")) throw new StubServer.Fail("Leave not found");
        return u;
    }

    /** The shift named in the path, of the doctor named in the path, when the caller is its staff. */
    static JSONObject staffShift(Store st, StubServer.Req r) {
        JSONObject shift = st.shifts.get(r.i("sid"));
        if (shift == null || st.ddOfShift(shift).optInt("doctor_user_id") != r.i("uid")) throw new StubServer.Fail("Shift not found");
        if (!st.isStaffOf(r.me(), st.ddOfShift(shift))) throw new StubServer.Fail("Not allowed");
        return shift;
    }

    static JSONObject emergency(Store st, StubServer.Req r, boolean on) {
        JSONObject shift = staffShift(st, r);
        set(st.state(shift.optInt("id"), Store.today(), true), "is_emergency", on);
        st.touch(shift.optInt("id"), Store.today());
        return ok();
    }

    static String doctorName(Store st, JSONObject shift) {
        return "Dr. " + st.users.get(st.ddOfShift(shift).optInt("doctor_user_id")).optString("display_name");
    }

    static List<String> bookedMobiles(Store st, JSONObject shift) {
        Set<String> to = new LinkedHashSet<>();
        for (JSONObject a : st.held(shift.optInt("id"), Store.today())) {
            if (a.optString("status").equals("booked")) to.add(a.optString("patient_mobile_number"));
        }
        return new ArrayList<>(to);
    }

    /** yyyy-MM-dd, also accepted without zero padding; a date that does not exist fails. */
    static String date(String s) {
        try {
            String[] p = s.split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
        } catch (Exception e) {
            throw new StubServer.Fail("Invalid date");
        }
    }
}
