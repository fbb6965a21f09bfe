/*
 * Stand-in for the hospital's API server: sign-in by OTP, the backend-access check, profiles
 * (form update and picture upload) and the connect-to-PC pairing.
 */
package stubserver;

import org.json.JSONObject;

import java.util.UUID;

import static stubserver.StubServer.ok;
import static stubserver.Store.o;
import static stubserver.Store.set;

class AuthApi {

    static void routes(StubServer s) {
        Store st = s.store;

        s.on("POST", "auth/mobile/send_otp", r -> {
            String mobile = Store.mobile(r.p("mobile_number"));
            if (mobile == null) throw new StubServer.Fail("Invalid mobile number");
            String otp = String.format("%06d", st.random.nextInt(1000000));
            st.otps.put(mobile, otp);
            st.sentOtps.put(mobile, otp);
            System.out.println("[stub-server] OTP for " + mobile + " is " + otp);
            return ok();
        });

        s.on("POST", "auth/mobile/verify_otp", r -> {
            String mobile = checkOtp(st, r);
            return ok(o("is_registered", st.userByMobile(mobile) != null));
        });

        s.on("POST", "auth/mobile/register", r -> {
            String mobile = checkOtp(st, r);
            JSONObject user = st.userByMobile(mobile);
            if (user == null) {
                String name = r.p("display_name");
                if (name.length() < 3) throw new StubServer.Fail("Please enter your name");
                int id = st.nextId("user", st.users);
                int sp = name.indexOf(' ');
                user = o("id", id, "mobile_number", mobile, "is_admin", false,
                        "first_name", sp < 0 ? name : name.substring(0, sp), "last_name", sp < 0 ? "" : name.substring(sp + 1).trim(),
                        "display_name", name, "email", "", "gender", "", "address", "", "locality", "", "city", "",
                        "state", "", "pincode", "", "profile_pic", "", "profile_pic_thumb", "",
                        "language", r.has("language") ? r.p("language") : "en");
                st.users.put(id, user);
            }
            st.otps.remove(mobile);
            String token = UUID.randomUUID().toString().replace("-", "");
            st.sessions.put(token, o("user_id", user.optInt("id"), "device_id", r.p("device_id"), "firebase_id", r.p("firebase_id")));
            return ok(o("token", token, "user_id", user.optInt("id"), "user", st.profileJson(user),
                    "is_doctor", st.isStaff(user), "is_admin", st.isAdmin(user)));
        });

        s.on("GET", "profile/has/backend/access", r ->
                ok(o("is_admin", st.isAdmin(r.me()), "is_doctor", st.isStaff(r.me()))));

        s.on("GET", "profile/mobile/{mobile}", r -> {
            JSONObject user = st.userByMobile(r.p("mobile"));
            return ok(user == null ? "" : st.profileJson(user));
        });

        s.on("POST", "profile/{id}/update", r -> {
            JSONObject user = r.me();
            if (user.optInt("id") != r.i("id")) throw new StubServer.Fail("You can only change your own profile");
            StubServer.Upload pic = r.files.get("profilePic");
            if (pic != null) {
                if (!Store.contentType(pic.bytes).startsWith("image/")) throw new StubServer.Fail("Please choose a photo");
                String path = st.storeUpload("profile", pic);
                set(user, "profile_pic", path);
                set(user, "profile_pic_thumb", Store.thumbOf(path));
            }
            if (r.p("removeProfilePic").equals("1")) {
                set(user, "profile_pic", "");
                set(user, "profile_pic_thumb", "");
            }
            if (r.has("first_name")) {
                if (r.p("first_name").isEmpty()) throw new StubServer.Fail("Please enter your name");
                set(user, "first_name", r.p("first_name"));
                set(user, "last_name", r.p("last_name"));
                set(user, "display_name", (r.p("first_name") + " " + r.p("last_name")).trim());
            }
            if (r.has("gender")) {
                if (!r.p("gender").equals("0") && !r.p("gender").equals("1")) throw new StubServer.Fail("Invalid gender");
                set(user, "gender", r.p("gender"));
            }
            if (r.has("dob")) set(user, "dob", ClinicApi.date(r.p("dob")));
            for (String key : new String[]{"address", "locality", "email", "city", "state", "pincode", "language"}) {
                if (r.has(key)) set(user, key, r.p(key));
            }
            return ok(st.profileJson(user));
        });

        s.on("POST", "profile/pc/connect", r -> {
            JSONObject user = r.me();
            if (r.p("code").length() < 4) throw new StubServer.Fail("Invalid code");
            st.pcPairings.put(r.p("code"), user.optInt("id"));
            return ok(o("code", r.p("code"), "user_id", user.optInt("id")));
        });
    }

    static String checkOtp(Store st, StubServer.Req r) {
        String mobile = Store.mobile(r.p("mobile_number"));
        if (mobile == null) throw new StubServer.Fail("Invalid mobile number");
        String otp = st.otps.get(mobile);
        if (otp == null || !otp.equals(r.p("otp"))) throw new StubServer.Fail("Invalid OTP");
        return mobile;
    }
}
