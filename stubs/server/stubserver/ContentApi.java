/*
 * Stand-in for the hospital's API server: hospital news (feed), blogs, medicines, precautions,
 * notifications to all users (kept in the outbox) and vaccination (patients, their vaccine
 * records and the vendor's vaccine list).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.ok;
import static stubserver.Store.o;
import static stubserver.Store.set;

class ContentApi {

    static void routes(StubServer s) {
        Store st = s.store;

        // News
        s.on("GET", "vendor/feed/all/{start}/{size}", r -> {
            List<JSONObject> list = new ArrayList<>(st.posts.values());
            list.sort(Comparator.comparing((JSONObject p) -> p.optString("created_at")).thenComparingInt(p -> p.optInt("id")).reversed());
            JSONArray out = new JSONArray();
            for (int k = Math.max(0, r.i("start")); k < list.size() && out.length() < r.i("size"); k++) out.put(st.postJson(list.get(k)));
            return ok(out);
        });

        s.on("POST", "vendor/feed/upload/img", r -> {
            staff(st, r);
            StubServer.Upload file = r.files.get("mediaPic");
            if (file == null || !Store.contentType(file.bytes).startsWith("image/")) throw new StubServer.Fail("Please choose a photo");
            String path = st.storeUpload("feed", file);
            int id = Math.max(1000, st.nextId("media", st.media));
            st.counters.put("media", id);
            JSONObject m = o("id", id, "post_id", 0, "label", "", "type", "image", "media", path, "media_thumb", Store.thumbOf(path));
            st.media.put(id, m);
            return ok(st.mediaJson(m));
        });

        s.on("POST", "vendor/feed/create", r -> {
            staff(st, r);
            if (r.p("title").length() < 3 || r.p("body").length() < 3) throw new StubServer.Fail("Please enter a title and a message");
            int profileId = r.p("profile_id").isEmpty() ? 0 : r.i("profile_id");
            if (profileId != 0 && !st.doctors.containsKey(profileId)) throw new StubServer.Fail("Doctor not found");
            List<JSONObject> attach = new ArrayList<>();
            try {
                JSONArray mediaArr = new JSONArray(r.p("media").isEmpty() ? "[]" : r.p("media"));
                for (int k = 0; k < mediaArr.length(); k++) {
                    JSONObject m = st.media.get(mediaArr.getJSONObject(k).getInt("id"));
                    if (m == null || m.optInt("post_id") != 0) throw new StubServer.Fail("Photo not found");
                    attach.add(m);
                }
            } catch (JSONException e) {
                throw new StubServer.Fail("Invalid media");
            }
            int id = st.nextId("post", st.posts);
            boolean notify = r.p("isNotify").equals("1");
            JSONObject post = o("id", id, "title", r.p("title"), "body", r.p("body"), "created_at", Store.now(),
                    "profile_id", profileId, "is_notify", notify ? 1 : 0);
            st.posts.put(id, post);
            for (JSONObject m : attach) set(m, "post_id", id);
            if (notify) {
                st.push("news", String.valueOf(id), r.p("title"), r.p("body"), null,
                        attach.isEmpty() ? null : st.url(attach.get(0).optString("media")));
            }
            return ok(st.postJson(post));
        });

        s.on("POST", "vendor/feed/delete/{id}", r -> {
            staff(st, r);
            if (st.posts.remove(r.i("id")) == null) throw new StubServer.Fail("News not found");
            st.media.values().removeIf(m -> m.optInt("post_id") == r.i("id"));
            return ok();
        });

        // Content
        s.on("GET", "vendor/blog/all", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : st.blogs.values()) {
                out.put(o("id", b.optInt("id"), "title", b.optString("title"), "slug", b.optString("slug"),
                        "body", b.optString("body"), "created_at", b.optString("created_at"),
                        "images", new JSONArray().put(o("path_string", st.url(b.optString("image"))))));
            }
            return ok(out);
        });

        s.on("GET", "vendor/medicines/all", r -> ok(articles(st.medicines)));
        s.on("GET", "vendor/precautions/all", r -> ok(articles(st.precautions)));

        s.on("POST", "vendor/notify/all", r -> {
            staff(st, r);
            if (r.p("title").isEmpty() || r.p("body").isEmpty()) throw new StubServer.Fail("Please enter a title and a message");
            st.push("general", "", r.p("title"), r.p("body"), null, null);
            return ok();
        });

        // Vaccination
        s.on("GET", "vaccination/patient/all/{start}/{size}", r -> {
            staff(st, r);
            List<JSONObject> list = new ArrayList<>(st.vaccinePatients.values());
            list.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("id")).reversed());
            JSONArray out = new JSONArray();
            for (int k = Math.max(0, r.i("start")); k < list.size() && out.length() < r.i("size"); k++) out.put(st.patient2Json(list.get(k)));
            return ok(out);
        });

        s.on("GET", "vaccination/children", r -> {
            JSONObject me = r.me();
            JSONArray out = new JSONArray();
            for (JSONObject p : st.vaccinePatients.values()) if (owns(me, p)) out.put(st.patient2Json(p));
            return ok(out);
        });

        s.on("POST", "vaccination/patient/add", r -> {
            JSONObject me = r.me();
            JSONObject p = o("created_by", me.optInt("id"));
            fill(st, r, me, p);
            int id = st.nextId("vaccine_patient", st.vaccinePatients);
            set(p, "id", id);
            st.vaccinePatients.put(id, p);
            return ok(st.patient2Json(p));
        });

        s.on("POST", "vaccination/patient/{id}/update", r -> {
            JSONObject p = vaccinePatient(st, r);
            fill(st, r, r.me(), p);
            return ok(st.patient2Json(p));
        });

        s.on("POST", "vaccination/patient/{id}/remove", r -> {
            JSONObject p = vaccinePatient(st, r);
            st.vaccinePatients.remove(p.optInt("id"));
            st.patientVaccines.keySet().removeIf(k -> k.startsWith(p.optInt("id") + "_"));
            return ok();
        });

        s.on("GET", "vaccination/patient/{id}/info", r -> {
            JSONObject p = vaccinePatient(st, r);
            JSONArray list = new JSONArray();
            for (JSONObject v : st.vaccinesByInterval()) {
                if (st.vendorVaccines.contains(v.optInt("id"))) {
                    list.put(st.vaccineJson(v, st.patientVaccines.getOrDefault(p.optInt("id") + "_" + v.optInt("id"), 0)));
                }
            }
            JSONObject json = st.patient2Json(p);
            set(json, "vaccines", list);
            return ok(json);
        });

        s.on("POST", "vaccination/patient/{id}/vaccine/{vid}/status", r -> {
            JSONObject p = vaccinePatient(st, r);
            if (!st.vaccines.containsKey(r.i("vid"))) throw new StubServer.Fail("Vaccine not found");
            if (!r.p("status").equals("0") && !r.p("status").equals("1")) throw new StubServer.Fail("Invalid status");
            st.patientVaccines.put(p.optInt("id") + "_" + r.i("vid"), r.i("status"));
            return ok(o("status", st.patientVaccines.get(p.optInt("id") + "_" + r.i("vid"))));
        });

        s.on("GET", "vaccination/vaccine/all", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject v : st.vaccinesByInterval()) out.put(st.vaccineJson(v, null));
            return ok(out);
        });

        s.on("POST", "vaccination/vaccine/{vid}/add", r -> {
            staff(st, r);
            if (!st.vaccines.containsKey(r.i("vid"))) throw new StubServer.Fail("Vaccine not found");
            st.vendorVaccines.add(r.i("vid"));
            return ok();
        });

        s.on("POST", "vaccination/vaccine/{vid}/remove", r -> {
            staff(st, r);
            if (!st.vaccines.containsKey(r.i("vid"))) throw new StubServer.Fail("Vaccine not found");
            st.vendorVaccines.remove(r.i("vid"));
            return ok();
        });
    }

    static JSONArray articles(Map<Integer, JSONObject> table) {
        JSONArray out = new JSONArray();
        for (JSONObject a : table.values()) out.put(o("id", a.optInt("id"), "title", a.optString("title"), "body", a.optString("body")));
        return out;
    }

    static void staff(Store st, StubServer.Req r) {
        if (!st.isStaff(r.me())) throw new StubServer.Fail("Not allowed");
    }

    static boolean owns(JSONObject user, JSONObject p) {
        return p.optString("mobile_number").equals(user.optString("mobile_number")) || p.optInt("created_by") == user.optInt("id");
    }

    static JSONObject vaccinePatient(Store st, StubServer.Req r) {
        JSONObject me = r.me();
        JSONObject p = st.vaccinePatients.get(r.i("id"));
        if (p == null || !st.isStaff(me) && !owns(me, p)) throw new StubServer.Fail("Patient not found");
        return p;
    }

    /** name (3+), mobile_number ("+91" and 10 digits; a patient's own number unless staff), dob "yyyy-M-d". */
    static void fill(Store st, StubServer.Req r, JSONObject me, JSONObject p) {
        String name = r.p("name");
        String mobile = Store.mobile(r.p("mobile_number"));
        if (name.length() < 3) throw new StubServer.Fail("Please enter the name");
        if (mobile == null || !r.p("mobile_number").startsWith("+91")) throw new StubServer.Fail("Please enter a valid mobile number");
        if (!st.isStaff(me) && !mobile.equals(me.optString("mobile_number"))) throw new StubServer.Fail("Please use your own mobile number");
        String dob;
        try {
            dob = ClinicApi.date(r.p("dob"));
        } catch (StubServer.Fail f) {
            throw new StubServer.Fail("Invalid date of birth");
        }
        if (LocalDate.parse(dob).isAfter(LocalDate.now())) throw new StubServer.Fail("The date of birth is in the future");
        set(p, "name", name);
        set(p, "mobile_number", mobile);
        set(p, "dob", dob);
    }
}
