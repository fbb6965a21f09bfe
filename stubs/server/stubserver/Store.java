/*
 * Stand-in for the hospital's API server: its in-memory state, loaded from stubs/server/seed.json,
 * and the JSON objects the app parses (Profile, Clinic, ClinicDoctor, Doctor, Shift, Appointment,
 * Post, Patient, Vaccine …), the two Firestore documents and the notifications outbox.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {
    public static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    String base = "http://127.0.0.1/";
    public JSONObject vendor;
    public final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> departments = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> facilities = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> doctors = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> dds = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> shifts = new LinkedHashMap<>();
    /** Live state of a shift on a date, keyed "yyyy-MM-dd_shiftId". */
    public final Map<String, JSONObject> shiftDays = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> appointments = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> unavailabilities = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> posts = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> media = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> blogs = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> medicines = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> precautions = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> vaccines = new LinkedHashMap<>();
    public final Set<Integer> vendorVaccines = new LinkedHashSet<>();
    public final Map<Integer, JSONObject> vaccinePatients = new LinkedHashMap<>();
    /** Vaccine status of a vaccination patient, keyed "patientId_vaccineId". */
    public final Map<String, Integer> patientVaccines = new HashMap<>();
    public final Map<String, JSONObject> sessions = new HashMap<>();
    /** OTPs waiting to be used, and the last OTP sent to each number. */
    public final Map<String, String> otps = new HashMap<>();
    public final Map<String, String> sentOtps = new HashMap<>();
    public final Map<String, Integer> pcPairings = new LinkedHashMap<>();
    public final JSONArray outbox = new JSONArray();
    /** Firestore documents, keyed "collection/document". */
    public final Map<String, JSONObject> docs = new LinkedHashMap<>();
    /** Media files served under the base URL, keyed by path ("media/…"). */
    public final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Integer> counters = new HashMap<>();
    final Random random = new Random();

    // ---- small JSON helpers (org.json declares checked exceptions) ----

    public static JSONObject o(Object... kv) {
        JSONObject obj = new JSONObject();
        for (int k = 0; k < kv.length; k += 2) set(obj, (String) kv[k], kv[k + 1]);
        return obj;
    }

    public static void set(JSONObject obj, String key, Object value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONObject copy(JSONObject obj) {
        try {
            return new JSONObject(obj.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONArray copy(JSONArray arr) {
        try {
            return new JSONArray(arr.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static List<JSONObject> list(JSONArray arr) {
        List<JSONObject> out = new ArrayList<>();
        for (int k = 0; arr != null && k < arr.length(); k++) out.add(arr.optJSONObject(k));
        return out;
    }

    static JSONArray arr(List<?> items) {
        JSONArray a = new JSONArray();
        for (Object item : items) a.put(item);
        return a;
    }

    static boolean contains(JSONArray arr, int value) {
        for (int k = 0; arr != null && k < arr.length(); k++) if (arr.optInt(k) == value) return true;
        return false;
    }

    int nextId(String kind, Map<Integer, JSONObject> table) {
        int next = Math.max(counters.getOrDefault(kind, 0), table.keySet().stream().max(Integer::compare).orElse(0)) + 1;
        counters.put(kind, next);
        return next;
    }

    // ---- dates ----

    public static String today() { return LocalDate.now().toString(); }

    public static String now() { return LocalDateTime.now().format(DATE_TIME); }

    public static String weekday(String date) { return DAYS[LocalDate.parse(date).getDayOfWeek().getValue() - 1]; }

    /** "+3" / "-7" in the seed mean days from today. */
    static String seedDate(String s) {
        if (s.matches("[+-]\\d+")) return LocalDate.now().plusDays(Integer.parseInt(s)).toString();
        return s;
    }

    static String seedDateTime(String s) {
        int sp = s.indexOf(' ');
        return sp < 0 ? seedDate(s) : seedDate(s.substring(0, sp)) + s.substring(sp);
    }

    /** "+919876543210", "919876543210" or "9876543210" → "+919876543210"; null when not a mobile number. */
    public static String mobile(String s) {
        if (s == null) return null;
        String d = s.replaceAll("\\D", "");
        if (d.length() == 10) return "+91" + d;
        if (d.length() == 12 && d.startsWith("91")) return "+" + d;
        return null;
    }

    // ---- seed ----

    public void reset() {
        for (Map<?, ?> m : List.of(users, departments, facilities, doctors, dds, shifts, shiftDays, appointments,
                unavailabilities, posts, media, blogs, medicines, precautions, vaccines, vaccinePatients,
                patientVaccines, sessions, otps, sentOtps, pcPairings, docs, files, counters)) {
            m.clear();
        }
        vendorVaccines.clear();
        while (outbox.length() > 0) outbox.remove(0);
        load(readSeed());
    }

    /** The seed file: system property stub.seed, else stubs/server/seed.json beside target/test-classes or under the working directory. */
    static JSONObject readSeed() {
        List<File> candidates = new ArrayList<>();
        if (System.getProperty("stub.seed") != null) candidates.add(new File(System.getProperty("stub.seed")));
        try {
            File classes = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            candidates.add(new File(classes, "../../stubs/server/seed.json"));
        } catch (Exception | Error e) {
            // no code source (e.g. an instrumenting class loader): fall back to the working directory
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            candidates.add(new File(dir, "stubs/server/seed.json"));
        }
        for (File file : candidates) {
            if (!file.isFile()) continue;
            try {
                return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException("stub server: cannot read " + file, e);
            }
        }
        throw new RuntimeException("stub server: stubs/server/seed.json not found (set -Dstub.seed=<path>)");
    }

    void load(JSONObject seed) {
        vendor = copy(seed.optJSONObject("vendor"));
        docs.put("vendors/" + vendor.optInt("id"), o("app_version", vendor.optString("app_version")));

        for (JSONObject u : list(seed.optJSONArray("users"))) {
            JSONObject user = o("id", u.optInt("id"), "mobile_number", mobile(u.optString("mobile_number")), "is_admin", u.optBoolean("is_admin"));
            for (String key : new String[]{"first_name", "last_name", "email", "gender", "address", "locality", "city", "state", "pincode", "dob"}) {
                set(user, key, u.optString(key));
            }
            set(user, "language", u.optString("language", "en"));
            set(user, "display_name", (u.optString("first_name") + " " + u.optString("last_name")).trim());
            String pic = u.optBoolean("picture") ? seedPic("user-" + u.optInt("id")) : "";
            set(user, "profile_pic", pic);
            set(user, "profile_pic_thumb", thumbOf(pic));
            users.put(user.optInt("id"), user);
        }
        for (JSONObject d : list(seed.optJSONArray("departments"))) departments.put(d.optInt("id"), copy(d));
        for (JSONObject f : list(seed.optJSONArray("facilities"))) {
            JSONObject facility = copy(f);
            String pic = seedPic("facility-" + f.optInt("id"));
            set(facility, "profile_pic", pic);
            set(facility, "profile_pic_thumb", thumbOf(pic));
            for (JSONObject g : list(facility.optJSONArray("gallery"))) {
                String gp = seedPic("facility-" + f.optInt("id") + "-" + g.optInt("id"));
                set(g, "media", gp);
                set(g, "media_thumb", thumbOf(gp));
            }
            facilities.put(facility.optInt("id"), facility);
        }
        for (JSONObject d : list(seed.optJSONArray("doctors"))) doctors.put(d.optInt("user_id"), copy(d));
        for (JSONObject d : list(seed.optJSONArray("department_doctors"))) {
            JSONObject dd = copy(d);
            for (JSONObject t : list(d.optJSONArray("shifts"))) {
                for (int day = 1; day <= 7; day++) {
                    if (t.has("days") && !t.optJSONArray("days").toString().contains("\"" + DAYS[day - 1] + "\"")) continue;
                    int id = shiftId(dd.optInt("id"), DAYS[day - 1], t.optInt("slot"));
                    shifts.put(id, o("id", id, "department_doctor_id", dd.optInt("id"), "day", DAYS[day - 1],
                            "name", t.optString("name"), "start_time", t.optString("start_time"),
                            "end_time", t.optString("end_time"), "token_time", t.optInt("token_time"),
                            "pre_booked", t.optInt("pre_booked")));
                }
            }
            dd.remove("shifts");
            dds.put(dd.optInt("id"), dd);
        }
        for (JSONObject u : list(seed.optJSONArray("unavailabilities"))) {
            unavailabilities.put(u.optInt("id"), o("id", u.optInt("id"), "doctor_user_id", u.optInt("doctor_user_id"),
                    "from_date", seedDate(u.optString("from_date")), "to_date", seedDate(u.optString("to_date")),
                    "is_notify", u.optInt("is_notify")));
        }
        for (JSONObject s : list(seed.optJSONArray("shift_days"))) {
            String date = seedDate(s.optString("date"));
            int shiftId = shiftId(s.optInt("department_doctor_id"), weekday(date), s.optInt("slot"));
            JSONObject state = state(shiftId, date, true);
            set(state, "status", s.optString("status", "unstarted"));
            set(state, "current_token_no", s.optInt("current_token_no"));
            set(state, "service_start_time", seedDateTime(s.optString("service_start_time")));
            set(state, "service_end_time", seedDateTime(s.optString("service_end_time")));
        }
        for (JSONObject a : list(seed.optJSONArray("appointments"))) {
            String date = seedDate(a.optString("date"));
            int id = nextId("appointment", appointments);
            JSONObject appt = o("id", id, "shift_id", shiftId(a.optInt("department_doctor_id"), weekday(date), a.optInt("slot")),
                    "date", date, "token_no", a.optInt("token_no"), "patient_name", a.optString("patient_name"),
                    "patient_age", a.optString("patient_age"), "patient_mobile_number", mobile(a.optString("patient_mobile_number")),
                    "is_new_case", a.optInt("is_new_case", 1), "status", a.optString("status", "booked"),
                    "booked_by", a.optString("booked_by", "patient"), "booked_by_id", a.optInt("booked_by_id"),
                    "service_start_time", seedDateTime(a.optString("service_start_time")),
                    "service_end_time", seedDateTime(a.optString("service_end_time")),
                    "freed", false, "created_at", date + " 08:00:00");
            appointments.put(id, appt);
        }
        for (JSONObject p : list(seed.optJSONArray("posts"))) {
            int postId = p.optInt("id");
            for (JSONObject m : list(p.optJSONArray("media"))) {
                String mp = seedPic("post-" + postId + "-" + m.optInt("id"));
                media.put(m.optInt("id"), o("id", m.optInt("id"), "post_id", postId, "label", m.optString("label"),
                        "type", "image", "media", mp, "media_thumb", thumbOf(mp)));
            }
            posts.put(postId, o("id", postId, "title", p.optString("title"), "body", p.optString("body"),
                    "created_at", seedDateTime(p.optString("created_at")), "profile_id", p.optInt("profile_id"),
                    "is_notify", 0));
        }
        for (JSONObject b : list(seed.optJSONArray("blogs"))) {
            JSONObject blog = copy(b);
            set(blog, "created_at", seedDateTime(b.optString("created_at")));
            set(blog, "image", seedPic("blog-" + b.optInt("id")));
            blogs.put(blog.optInt("id"), blog);
        }
        for (JSONObject m : list(seed.optJSONArray("medicines"))) medicines.put(m.optInt("id"), copy(m));
        for (JSONObject m : list(seed.optJSONArray("precautions"))) precautions.put(m.optInt("id"), copy(m));
        for (JSONObject v : list(seed.optJSONArray("vaccines"))) vaccines.put(v.optInt("id"), copy(v));
        JSONArray offered = seed.optJSONArray("vendor_vaccines");
        for (int k = 0; offered != null && k < offered.length(); k++) vendorVaccines.add(offered.optInt(k));
        for (JSONObject p : list(seed.optJSONArray("vaccination_patients"))) {
            JSONObject patient = o("id", p.optInt("id"), "name", p.optString("name"),
                    "mobile_number", mobile(p.optString("mobile_number")), "dob", seedDate(p.optString("dob")),
                    "created_by", p.optInt("created_by"));
            vaccinePatients.put(patient.optInt("id"), patient);
            JSONArray given = p.optJSONArray("given");
            for (int k = 0; given != null && k < given.length(); k++) patientVaccines.put(patient.optInt("id") + "_" + given.optInt(k), 1);
        }
        Set<String> touched = new LinkedHashSet<>(shiftDays.keySet());
        for (JSONObject a : appointments.values()) touched.add(a.optString("date") + "_" + a.optInt("shift_id"));
        for (String key : touched) {
            int sp = key.indexOf('_');
            touch(Integer.parseInt(key.substring(sp + 1)), key.substring(0, sp));
        }
    }

    /** Shift ids are fixed by the seed: department doctor id * 100 + weekday (monday 1 … sunday 7) * 10 + slot. */
    public static int shiftId(int ddId, String day, int slot) {
        return ddId * 100 + (List.of(DAYS).indexOf(day) + 1) * 10 + slot;
    }

    // ---- media ----

    String seedPic(String name) {
        String path = "media/seed/" + name + ".png";
        byte[] png = png(48, 48, name.hashCode() & 0xFFFFFF | 0x404040);
        files.put(path, png);
        files.put(thumbOf(path), png);
        return path;
    }

    static String thumbOf(String path) {
        int dot = path.lastIndexOf('.');
        return path.isEmpty() ? "" : path.substring(0, dot) + "_t" + path.substring(dot);
    }

    /** Stores an upload (and its thumbnail: the same image) and returns its path. */
    String storeUpload(String folder, StubServer.Upload upload) {
        String ext = contentType(upload.bytes).equals("image/png") ? ".png" : contentType(upload.bytes).equals("image/jpeg") ? ".jpg" : ".bin";
        String path = "media/" + folder + "/" + UUID.randomUUID().toString().substring(0, 8) + ext;
        files.put(path, upload.bytes);
        files.put(thumbOf(path), upload.bytes);
        return path;
    }

    String url(String path) { return path == null || path.isEmpty() ? "" : base + path; }

    static String contentType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 11 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') return "video/mp4";
        return "application/octet-stream";
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16 & 0xFF);
                    raw.write(rgb >> 8 & 0xFF);
                    raw.write(rgb & 0xFF);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    // ---- users and rights ----

    public JSONObject userByToken(String token) {
        JSONObject session = token == null ? null : sessions.get(token);
        return session == null ? null : users.get(session.optInt("user_id"));
    }

    public JSONObject userByMobile(String mobileNumber) {
        String m = mobile(mobileNumber);
        for (JSONObject u : users.values()) if (u.optString("mobile_number").equals(m)) return u;
        return null;
    }

    public boolean isAdmin(JSONObject user) { return user != null && user.optBoolean("is_admin"); }

    /** May enter the doctor/staff area: a doctor, a receptionist of some department doctor, or an admin. */
    public boolean isStaff(JSONObject user) {
        if (user == null) return false;
        if (isAdmin(user) || doctors.containsKey(user.optInt("id"))) return true;
        for (JSONObject dd : dds.values()) if (contains(dd.optJSONArray("receptionists"), user.optInt("id"))) return true;
        return false;
    }

    /** The department doctor's doctor, one of its receptionists, or an admin. */
    public boolean isStaffOf(JSONObject user, JSONObject dd) {
        if (user == null || dd == null) return false;
        int id = user.optInt("id");
        return isAdmin(user) || dd.optInt("doctor_user_id") == id || contains(dd.optJSONArray("receptionists"), id);
    }

    /** The doctor, a receptionist of one of the doctor's department doctors, or an admin. */
    public boolean isStaffOfDoctor(JSONObject user, int doctorUserId) {
        for (JSONObject dd : dds.values()) if (dd.optInt("doctor_user_id") == doctorUserId && isStaffOf(user, dd)) return true;
        return isAdmin(user);
    }

    public boolean unavailableOn(int doctorUserId, String date) {
        for (JSONObject u : unavailabilities.values()) {
            if (u.optInt("doctor_user_id") == doctorUserId && u.optString("from_date").compareTo(date) <= 0
                    && u.optString("to_date").compareTo(date) >= 0) return true;
        }
        return false;
    }

    // ---- shifts ----

    public JSONObject ddOfShift(JSONObject shift) { return dds.get(shift.optInt("department_doctor_id")); }

    public static int tokenCount(JSONObject shift) {
        long minutes = Duration.between(LocalTime.parse(shift.optString("start_time")), LocalTime.parse(shift.optString("end_time"))).toMinutes();
        return shift.optInt("token_time") > 0 ? (int) (minutes / shift.optInt("token_time")) : 0;
    }

    static String label(JSONObject shift) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
        return shift.optString("name") + ", " + LocalTime.parse(shift.optString("start_time")).format(f).toUpperCase()
                + " - " + LocalTime.parse(shift.optString("end_time")).format(f).toUpperCase();
    }

    /** The state of a shift on a date; a fresh unstarted one when nothing happened (stored only if create). */
    public JSONObject state(int shiftId, String date, boolean create) {
        JSONObject s = shiftDays.get(date + "_" + shiftId);
        if (s == null) {
            s = o("status", "unstarted", "current_token_no", 0, "is_emergency", false,
                    "service_start_time", "", "service_end_time", "", "delay_minutes", 0);
            if (create) shiftDays.put(date + "_" + shiftId, s);
        }
        return s;
    }

    /** Appointments of a shift on a date that hold their token (all but those cancelled by the cancel call). */
    public List<JSONObject> held(int shiftId, String date) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : appointments.values()) {
            if (a.optInt("shift_id") == shiftId && a.optString("date").equals(date) && !a.optBoolean("freed")) out.add(a);
        }
        out.sort(Comparator.comparingInt(a -> a.optInt("token_no")));
        return out;
    }

    public JSONObject heldToken(int shiftId, String date, int tokenNo) {
        for (JSONObject a : held(shiftId, date)) {
            if (a.optInt("token_no") == tokenNo && !a.optString("status").equals("not_booked")) return a;
        }
        return null;
    }

    /** Rewrites the Firestore document shiftTokens/<date>_<shiftId> from the state and appointments. */
    public void touch(int shiftId, String date) {
        JSONObject s = state(shiftId, date, false);
        JSONObject tokens = new JSONObject();
        int total = 0;
        for (JSONObject a : held(shiftId, date)) {
            set(tokens, String.valueOf(a.optInt("token_no")), appointmentJson(a));
            if (!a.optString("status").equals("cancelled") && !a.optString("status").equals("not_booked")) total++;
        }
        docs.put("shiftTokens/" + date + "_" + shiftId, o("current_token_no", s.optInt("current_token_no"),
                "total_appointments", total, "status", s.optString("status"), "is_emergency", s.optBoolean("is_emergency"),
                "service_start_time", s.optString("service_start_time"), "service_end_time", s.optString("service_end_time"),
                "tokens", tokens));
    }

    public void push(String type, String meta, String title, String body, List<String> to, String imageUrl) {
        JSONObject data = o("notificationType", type, "metaData", meta);
        if (imageUrl != null && !imageUrl.isEmpty()) set(data, "imageUrl", imageUrl);
        outbox.put(o("id", outbox.length() + 1, "to", to == null ? new JSONArray().put("all") : arr(to),
                "title", title, "body", body, "data", data, "created_at", now()));
    }

    // ---- JSON the app parses ----

    public JSONObject profileJson(JSONObject u) {
        return o("id", u.optInt("id"), "email", u.optString("email"), "mobile_number", u.optString("mobile_number"),
                "en", u.optString("language"), "language", u.optString("language"), "gender", u.optString("gender"),
                "profile_pic", url(u.optString("profile_pic")), "profile_pic_thumb", url(u.optString("profile_pic_thumb")),
                "pincode", u.optString("pincode"), "first_name", u.optString("first_name"), "last_name", u.optString("last_name"),
                "display_name", u.optString("display_name"), "address", u.optString("address"),
                "locality", u.optString("locality"), "city", u.optString("city"), "state", u.optString("state"),
                "dob", u.optString("dob"), "patient", o("id", u.optInt("id"), "name", u.optString("display_name"),
                        "mobile_number", u.optString("mobile_number"), "dob", u.optString("dob")));
    }

    public JSONObject doctorJson(int userId) {
        JSONObject d = doctors.get(userId);
        JSONObject u = users.get(userId);
        if (d == null || u == null) return null;
        JSONArray specialities = new JSONArray();
        JSONArray names = d.optJSONArray("specialities");
        for (int k = 0; names != null && k < names.length(); k++) specialities.put(o("id", k + 1, "name", names.optString(k)));
        JSONObject json = o("id", userId, "user_id", userId, "registration_number", d.optString("registration_number"),
                "registration_date", d.optString("registration_date"), "practice_start_date", d.optString("practice_start_date"),
                "un_availabilities_count", unavailableOn(userId, today()) ? 1 : 0,
                "profile", o("id", userId, "display_name", u.optString("display_name"),
                        "profile_pic", url(u.optString("profile_pic")), "profile_pic_thumb", url(u.optString("profile_pic_thumb"))));
        if (specialities.length() > 0) set(json, "specialities", specialities);
        return json;
    }

    static JSONArray titles(JSONArray names) {
        JSONArray out = new JSONArray();
        for (int k = 0; names != null && k < names.length(); k++) out.put(o("title", names.optString(k)));
        return out;
    }

    /** A facility with its gallery and treatments; department_doctors added by the caller when wanted. */
    public JSONObject clinicJson(JSONObject f) {
        JSONObject json = o("id", f.optInt("id"));
        for (String key : new String[]{"name", "locality", "address", "city", "pincode", "latitude", "longitude", "contact_no"}) {
            set(json, key, f.optString(key));
        }
        set(json, "profile_pic", url(f.optString("profile_pic")));
        set(json, "profile_pic_thumb", url(f.optString("profile_pic_thumb")));
        JSONArray gallery = new JSONArray();
        for (JSONObject g : list(f.optJSONArray("gallery"))) gallery.put(mediaJson(g));
        set(json, "gallery", gallery);
        set(json, "treatments", titles(f.optJSONArray("treatments")));
        return json;
    }

    /** Facilities holding the given department doctors, each with only those, and their shifts of one weekday, as the caller sees them. */
    public JSONArray clinicsJson(List<JSONObject> ddList, String weekday, JSONObject caller) {
        JSONArray out = new JSONArray();
        for (JSONObject f : facilities.values()) {
            JSONArray ddJson = new JSONArray();
            for (JSONObject dd : ddList) if (dd.optInt("facility_id") == f.optInt("id")) ddJson.put(ddJson(dd, weekday, caller));
            if (ddJson.length() == 0) continue;
            JSONObject clinic = clinicJson(f);
            set(clinic, "department_doctors", ddJson);
            out.put(clinic);
        }
        return out;
    }

    /** receptionists_count: the caller's staff links to it, as its receptionist or as an admin; 0 for anyone else. */
    public JSONObject ddJson(JSONObject dd, String weekday, JSONObject caller) {
        int links = caller == null ? 0 : (contains(dd.optJSONArray("receptionists"), caller.optInt("id")) ? 1 : 0) + (isAdmin(caller) ? 1 : 0);
        JSONObject json = o("id", dd.optInt("id"), "fees", dd.optString("fees"), "fees_note", dd.optString("fees_note"),
                "is_owner", dd.optInt("is_owner"), "receptionists_count", links);
        JSONObject dep = departments.get(dd.optInt("department_id"));
        if (dep != null) set(json, "department", o("id", dep.optInt("id"), "name", dep.optString("name")));
        JSONObject doctor = doctorJson(dd.optInt("doctor_user_id"));
        if (doctor != null) set(json, "doctor", doctor);
        String date = weekday.equals(weekday(today())) ? today() : null;
        JSONArray shiftArr = new JSONArray();
        for (JSONObject s : shiftsOf(dd.optInt("id"))) if (s.optString("day").equals(weekday)) shiftArr.put(shiftJson(s, date));
        set(json, "shifts", shiftArr);
        set(json, "treatments", titles(dd.optJSONArray("treatments")));
        return json;
    }

    /** All shifts of a department doctor, by weekday then start time. */
    public List<JSONObject> shiftsOf(int ddId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : shifts.values()) if (s.optInt("department_doctor_id") == ddId) out.add(s);
        out.sort(Comparator.comparingInt((JSONObject s) -> List.of(DAYS).indexOf(s.optString("day")))
                .thenComparing(s -> s.optString("start_time")));
        return out;
    }

    /** Shift JSON; with a date, "info" carries that date's state (info.is_emergency is an int here). */
    public JSONObject shiftJson(JSONObject s, String date) {
        JSONObject json = o("id", s.optInt("id"), "department_doctor_id", s.optInt("department_doctor_id"),
                "day", s.optString("day"), "start_time", s.optString("start_time"), "end_time", s.optString("end_time"),
                "token_time", s.optInt("token_time"), "pre_booked", s.optInt("pre_booked"), "label", label(s),
                "token_count", tokenCount(s));
        if (date != null) {
            JSONObject st = state(s.optInt("id"), date, false);
            set(json, "info", o("current_token_no", st.optInt("current_token_no"), "status", st.optString("status"),
                    "is_emergency", st.optBoolean("is_emergency") ? 1 : 0,
                    "service_start_time", st.optString("service_start_time"),
                    "service_end_time", st.optString("service_end_time")));
        }
        return json;
    }

    public JSONObject appointmentJson(JSONObject a) {
        return o("id", a.optInt("id"), "token_no", a.optInt("token_no"), "patient_name", a.optString("patient_name"),
                "patient_age", a.optString("patient_age"), "patient_mobile_number", a.optString("patient_mobile_number"),
                "is_new_case", a.optInt("is_new_case"), "booked_by", a.optString("booked_by"),
                "booked_by_id", a.optInt("booked_by_id"), "date", a.optString("date"), "status", a.optString("status"),
                "service_start_time", a.optString("service_start_time"), "service_end_time", a.optString("service_end_time"),
                "created_at", a.optString("created_at"));
    }

    /** Appointment with its shift (state of its date), facility, doctor, patient profile and booker. */
    public JSONObject appointmentFull(JSONObject a) {
        JSONObject json = appointmentJson(a);
        JSONObject shift = shifts.get(a.optInt("shift_id"));
        JSONObject dd = shift == null ? null : ddOfShift(shift);
        if (shift != null) set(json, "shift", shiftJson(shift, a.optString("date")));
        if (dd != null) {
            set(json, "facility", clinicJson(facilities.get(dd.optInt("facility_id"))));
            JSONObject doctor = doctorJson(dd.optInt("doctor_user_id"));
            if (doctor != null) set(json, "doctor", doctor);
            JSONObject dep = departments.get(dd.optInt("department_id"));
            if (dep != null) set(json, "department", o("id", dep.optInt("id"), "name", dep.optString("name")));
        }
        JSONObject patient = userByMobile(a.optString("patient_mobile_number"));
        if (patient != null) set(json, "profile", profileJson(patient));
        JSONObject booker = users.get(a.optInt("booked_by_id"));
        if (booker != null) set(json, "booked_by_user", profileJson(booker));
        return json;
    }

    public JSONObject unavailabilityJson(JSONObject u) {
        return o("id", u.optInt("id"), "from_date", u.optString("from_date"), "to_date", u.optString("to_date"),
                "is_notify", u.optInt("is_notify"));
    }

    public JSONObject mediaJson(JSONObject m) {
        return o("id", m.optInt("id"), "label", m.optString("label"), "media", url(m.optString("media")),
                "media_thumb", url(m.optString("media_thumb")), "type", m.optString("type", "image"));
    }

    public JSONObject postJson(JSONObject p) {
        JSONArray mediaArr = new JSONArray();
        for (JSONObject m : media.values()) if (m.optInt("post_id") == p.optInt("id")) mediaArr.put(mediaJson(m));
        JSONObject doctor = p.optInt("profile_id") > 0 ? doctorJson(p.optInt("profile_id")) : null;
        return o("id", p.optInt("id"), "title", p.optString("title"), "body", p.optString("body"),
                "created_at", p.optString("created_at"),
                "profile_id", doctor == null ? JSONObject.NULL : p.optInt("profile_id"), "media", mediaArr,
                "doctor", doctor == null ? JSONObject.NULL : doctor);
    }

    public JSONObject vaccineJson(JSONObject v, Integer status) {
        JSONObject json = o("id", v.optInt("id"), "name", v.optString("name"), "interval", v.optInt("interval"),
                "label", v.optString("label"), "vendors_count", vendorVaccines.contains(v.optInt("id")) ? 1 : 0);
        if (status != null) set(json, "status", status);
        return json;
    }

    public List<JSONObject> vaccinesByInterval() {
        List<JSONObject> out = new ArrayList<>(vaccines.values());
        out.sort(Comparator.comparingInt((JSONObject v) -> v.optInt("interval")).thenComparingInt(v -> v.optInt("id")));
        return out;
    }

    public JSONObject patient2Json(JSONObject p) {
        JSONObject json = o("id", p.optInt("id"), "name", p.optString("name"), "mobile_number", p.optString("mobile_number"),
                "dob", p.optString("dob"));
        JSONObject user = userByMobile(p.optString("mobile_number"));
        if (user != null) set(json, "profile", profileJson(user));
        return json;
    }

    /** The blog's web page (the app opens https://clinicapp.example/vendor/{slug} in a WebView). */
    String blogPage(String slug) {
        for (JSONObject b : blogs.values()) {
            if (b.optString("slug").equals(slug)) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + b.optString("title") + "</title></head><body><h1>"
                        + b.optString("title") + "</h1><img src=\"" + url(b.optString("image")) + "\">" + b.optString("body") + "</body></html>";
            }
        }
        return null;
    }
}
