/*
 * Robolectric tests walk the sign-in flow through a Host helper, which launches activities, taps
 * and types into views by id, and waits for screens while a stub server answers the app. The
 * helpers chain: launchApp, then toMobileAdd, then toMobileVerify, so each test starts at the step
 * it checks. Tests read or change the server's store only while holding its lock, and put canned
 * answers per path to force failures. Assigning a new Host and launching again stands for a later
 * app launch while the server keeps its state.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evtaNex.DoctorMainActivity;
import com.evtaNex.IntroductionActivity;
import com.evtaNex.MobileAddActivity;
import com.evtaNex.MobileVerifyActivity;
import com.evtaNex.PatientMainActivity;
import com.evtaNex.SelectLanguageActivity;
import com.evtaNex.SplashActivity;
import com.evtaNex.UpdateAppActivity;

import app.util.LocaleHelper;
import host.Host;
import stubserver.Store;

/** The sign-in flow, from the launcher to the home screen of the user's role. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Not final: tests replace it to model a fresh launch.
     */
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so Host.server is ready for the assertions and canned answers
        // below.
        Host.startServer();
    }

    void launchApp() {
        // The same intent the home-screen launcher sends.
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** A new user: launcher, language (as offered), introduction skipped, up to the permission question. */
    void toMobileAdd() {
        launchApp();
        host.waitFor(SelectLanguageActivity.class);
        // btn_next keeps the preselected language, the first of the three offered, and btn_skip
        // leaves the introduction at once.
        host.tap("btn_next").tap("btn_skip");
        host.waitFor(MobileAddActivity.class);
    }

    void toMobileVerify(String name, String mobile) {
        toMobileAdd();
        // Answers the permission question that MobileAddActivity raises, so typing reaches the
        // fields.
        host.allowPermissions();
        host.type("txt_display_name", name).type("mobile_number", mobile).tap("btn_next");
        host.waitFor(MobileVerifyActivity.class);
    }

    @Test
    public void firstLaunchChoosesLanguageThenShowsIntroduction() {
        launchApp();
        host.waitFor(SelectLanguageActivity.class);
        RadioGroup languages = (RadioGroup) host.view("radio_languages");
        assertEquals(3, languages.getChildCount());
        // The first language starts checked, so a user who only taps next keeps it.
        assertTrue(((RadioButton) languages.getChildAt(0)).isChecked());
        languages.getChildAt(1).performClick();
        host.tap("btn_next");

        assertTrue(host.current() instanceof IntroductionActivity);
        // Choosing the second radio button saves "hi" as the language.
        assertEquals("hi", LocaleHelper.getSavedLanguage(RuntimeEnvironment.getApplication()));
        ViewPager pager = (ViewPager) host.view("view_pager");
        assertTrue(host.texts().contains("Book a token"));
        // The pager starts at 0 and each next tap moves one page, so four taps reach index 4, the
        // last page; the fifth tap below leaves the introduction.
        for (int page = 1; page < 5; page++) {
            host.tap("btn_next");
            assertEquals(page, pager.getCurrentItem());
        }
        assertTrue(host.texts().contains("News and notifications"));
        host.tap("btn_next");
        assertTrue(host.current() instanceof MobileAddActivity);

        // Back returns to the introduction, where skip goes straight to the number screen too.
        host.back().tap("btn_skip");
        assertTrue(host.current() instanceof MobileAddActivity);
    }

    @Test
    public void mobileNumberEntrySendsOtpAndOpensVerification() {
        // The SMS and phone permissions are optional: the number can be entered without them.
        toMobileAdd();
        host.denyPermissions();
        // A 9-digit number is refused with a toast and no OTP is recorded for it.
        host.type("txt_display_name", "Anil Kumar").type("mobile_number", "981234567").tap("btn_next");
        assertEquals("Please enter the name and a 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof MobileAddActivity);
        assertNull(Host.server.lastOtp("981234567"));

        host.type("mobile_number", "9812345678").tap("btn_next");
        host.waitFor(MobileVerifyActivity.class);
        assertNotNull(Host.server.lastOtp("9812345678"));
        // The verification screen shows the number with the +91 prefix.
        assertTrue(host.texts().contains("+91 9812345678"));
    }

    @Test
    public void rightOtpCreatesTheAccountAndOpensPatientHome() throws Exception {
        toMobileVerify("Anil Kumar", "9812345678");
        // Typing the code is enough: no button is tapped before PatientMainActivity opens.
        host.type("txt_otp", Host.server.lastOtp("9812345678"));
        host.waitFor(PatientMainActivity.class);
        synchronized (Host.server.store()) {
            JSONObject user = Host.server.store().userByMobile("9812345678");
            assertEquals("Anil Kumar", user.getString("display_name"));
        }
    }

    @Test
    public void wrongOtpIsRefusedAndResendSendsANewOne() {
        toMobileVerify("Anil Kumar", "9812345678");
        String first = Host.server.lastOtp("9812345678");
        // Picks a code sure to differ from the sent one: if the sent code is 000000, 111111 is
        // typed.
        host.type("txt_otp", first.equals("000000") ? "111111" : "000000");
        host.waitUntil("OTP refused", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.current() instanceof MobileVerifyActivity);
        // A refused code is cleared from the field.
        assertEquals("", ((EditText) host.view("txt_otp")).getText().toString());

        assertEquals(View.VISIBLE, host.view("btn_resend").getVisibility());
        host.tap("btn_resend");
        // Waits until the server holds a code other than the first.
        host.waitUntil("a new OTP", () -> !first.equals(Host.server.lastOtp("9812345678")));
        // After a resend the button hides and the timer shows in its place.
        assertEquals(View.GONE, host.view("btn_resend").getVisibility());
        assertEquals(View.VISIBLE, host.view("timer").getVisibility());
        host.type("txt_otp", Host.server.lastOtp("9812345678"));
        host.waitFor(PatientMainActivity.class);
    }

    @Test
    public void wrongNumberGoesBackWithTheInputKept() {
        toMobileVerify("Anil Kumar", "9812345678");
        host.tap("txt_wrong_number");
        assertTrue(host.current() instanceof MobileAddActivity);
        assertEquals("Anil Kumar", ((EditText) host.view("txt_display_name")).getText().toString());
        assertEquals("9812345678", ((EditText) host.view("mobile_number")).getText().toString());
    }

    @Test
    public void doctorNumberOpensDoctorHome() throws Exception {
        // signIn returns the activity the sign-in ends on.
        assertTrue(host.signIn("9800000001") instanceof DoctorMainActivity);
    }

    @Test
    public void interruptedSignInReopensWhereItStopped() {
        toMobileVerify("Anil Kumar", "9812345678");
        // A new Host and launch reopen the verification screen with the same number.
        host = new Host();
        launchApp();
        host.waitFor(MobileVerifyActivity.class);
        assertTrue(host.texts().contains("+91 9812345678"));
    }

    @Test
    public void secondLaunchOpensHomeByRole() throws Exception {
        host.signIn("9800000006");
        host = new Host();
        launchApp();
        host.waitFor(PatientMainActivity.class);

        // The role is asked anew on each launch: a patient made receptionist gets the doctor home.
        synchronized (Host.server.store()) {
            // Adds 6 to the receptionists array of the second dds entry; the next launch then
            // reaches the doctor home.
            Host.server.store().dds.get(1).getJSONArray("receptionists").put(6);
        }
        host = new Host();
        launchApp();
        host.waitFor(DoctorMainActivity.class);
    }

    @Test
    public void newerServedVersionOpensUpdateScreen() throws Exception {
        synchronized (Host.server.store()) {
            // With app_version set to "7" in this vendors document, the launch stops at the update
            // screen.
            Store.set(Host.server.store().docs.get("vendors/5236418"), "app_version", "7");
        }
        launchApp();
        host.waitFor(UpdateAppActivity.class);
        assertTrue(host.texts().contains("A new version is available"));
        host.tap("btn_update_app");
        // The update button sends an intent outside the app, to this market URI.
        assertEquals("market://details?id=com.docalarm.sanganichildrenhospital", host.lastOutside().getDataString());
    }

    @Test
    public void launchGoesOnWhenTheBackendAccessCheckFails() throws Exception {
        host.signIn("9800000006");
        for (String answer : new String[]{"", "oops"}) { // a failed call, a reply that is not JSON
            // The canned answer replaces the server's reply for this path; each kind of failure
            // still lets the launch reach the patient home.
            Host.server.answers.put("profile/has/backend/access", answer);
            host = new Host();
            launchApp();
            host.waitFor(PatientMainActivity.class);
        }
    }

    @Test
    public void failedOtpRequestsCloseTheProgressDialog() {
        toMobileAdd();
        host.allowPermissions();
        // An empty answer makes the OTP request fail with the server error toast.
        Host.server.answers.put("auth/mobile/send_otp", "");
        host.type("txt_display_name", "Anil Kumar").type("mobile_number", "9812345678").tap("btn_next");
        waitServerError();

        // With the canned answers cleared, tapping next again with the kept input succeeds.
        Host.server.answers.clear();
        host.tap("btn_next");
        host.waitFor(MobileVerifyActivity.class);
        // From here both verifying the typed code and resending fail.
        Host.server.answers.put("auth/mobile/", "");
        host.type("txt_otp", "123456");
        waitServerError();

        host.tap("btn_resend");
        waitServerError();
        // After a failed resend the button stays visible so it can be tried again.
        assertEquals(View.VISIBLE, host.view("btn_resend").getVisibility());
    }

    /** Waits for the failure's toast; the progress dialog is closed by then. */
    void waitServerError() {
        host.waitUntil("server error", () -> "Could not reach the server. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the next wait cannot match this toast.
        ShadowToast.reset();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes when the latest dialog is not a progress dialog, is not showing, or has a hidden
        // decor view.
        assertFalse(dialog instanceof ProgressDialog && dialog.isShowing() && dialog.getWindow().getDecorView().getVisibility() == View.VISIBLE);
    }
}
