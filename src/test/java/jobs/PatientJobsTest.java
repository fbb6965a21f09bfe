/*
 * Drives the patient's main jobs end to end under Robolectric on a tall screen, so no test needs
 * to scroll: sign-in, home tiles, booking tokens, QR scans, pushes, profile and settings. Static
 * helpers seed today's shift states and appointments in Store under its lock, then read server
 * records back as copies to check what the app sent. Pushes reach the messaging service on a
 * worker thread. For the camera, gallery and share, the test reads the intent the app sent out,
 * writes any file itself and hands back a result. View lookups by id name and text search only
 * shown views, with the latest showing dialog searched before the screen.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ImageUtils;
import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.AlarmService;
import com.evtaNex.AppointmentDetailsActivity;
import com.evtaNex.AreYouDoctorActivity;
import com.evtaNex.DoctorDetailsActivity;
import com.evtaNex.DoctorMainActivity;
import com.evtaNex.DoctorNotAvailableActivity;
import com.evtaNex.DoctorTimingsActivity;
import com.evtaNex.HospitalDoctorListActivity;
import com.evtaNex.HospitalNewsActivity;
import com.evtaNex.HospitalsListActivity;
import com.evtaNex.IntroductionActivity;
import com.evtaNex.MedicinesActivity;
import com.evtaNex.MyFirebaseMessagingService;
import com.evtaNex.NotificationsActivity;
import com.evtaNex.PatientMainActivity;
import com.evtaNex.PatientProfileActivity;
import com.evtaNex.PrecautionDetailsActivity;
import com.evtaNex.PrecautionsActivity;
import com.evtaNex.QrScanActivity;
import com.evtaNex.SelectLanguageActivity;
import com.evtaNex.TokenSelectActivity;
import com.evtaNex.VaccinePatientsActivity;
import com.evtaNex.VendorBlogsActivity;
import com.google.firebase.messaging.RemoteMessage;
import host.Host;
import stubserver.Store;

/** The patient's jobs, from where the app opens them, against the server stand-in (on a tall phone: no scrolling). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PatientJobsTest {
    /**
     * The seed patient's number with country code, as stored on the server. Sign-in and the
     * booking sheet use the bare 10 digits.
     */
    static final String RAVI = "+919800000006";
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @Test
    public void homeShowsTilesAndTodaysAppointmentWithItsDetails() throws Exception {
        // Slot 1 of department-doctor 3 on today's weekday; see todayShift.
        int shift = todayShift(3, 1);
        startShift(shift, 2);
        // The patient holds token 5 while token 2 is being called, so the home slider must show
        // both numbers.
        bookInStore(shift, 5, 6, "Ravi Shah", RAVI);
        host.signIn("9800000006");
        host.waitUntil("home tiles", () -> host.view("lyt_home_options").isShown());
        host.waitUntil("today's appointment", () -> host.view("home_slider").isShown());
        assertEquals("Dr. Amit Mehta", text("txt_doc_name"));
        assertEquals("Sangani Clinic Race Course", text("txt_hosp_name"));
        assertEquals("5", text("txt_your_token_no"));
        // The current token is polled on its own, because it is filled in apart from the
        // appointment card.
        host.waitUntil("live current token", () -> "2".equals(text("txt_current_token_no")));

        host.tap("tokenSection");
        host.waitFor(AppointmentDetailsActivity.class);
        assertEquals("Dr. Amit Mehta", text("txt_doc_name"));
        assertEquals("5", text("txt_your_token_no"));
        // Shift state on the details screen also comes in after the screen opens, so it is polled
        // before the current token is read.
        host.waitUntil("live shift state", () -> string(R.string.shift_status_started_long).equals(text("txt_shift_status")));
        assertEquals("2", text("txt_current_token_no"));
        host.back();

        // Tiles and screens are paired by index. The booking tile and the doctor info tile both
        // open HospitalDoctorListActivity.
        String[] tiles = {"lyt_book_an_appointment", "lyt_news", "lyt_notifications", "lyt_doctor_info", "lyt_hospital_info",
                "lyt_emergency_medicines", "lyt_vaccination", "lyt_precautions", "lyt_blogs"};
        Class<?>[] screens = {HospitalDoctorListActivity.class, HospitalNewsActivity.class, NotificationsActivity.class,
                HospitalDoctorListActivity.class, HospitalsListActivity.class, MedicinesActivity.class,
                VaccinePatientsActivity.class, PrecautionsActivity.class, VendorBlogsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // Each round starts by waiting for the home screen again, after backing out of the
            // previous tile's screen.
            host.waitFor(PatientMainActivity.class);
            host.tap(tiles[i]);
            // asSubclass turns the Class<?> from the array into a Class<? extends Activity> for
            // waitFor, and fails fast if an entry is not an activity.
            host.waitFor(screens[i].asSubclass(Activity.class));
            host.back();
        }
    }

    @Test
    public void todaysHospitalsShowTheirDoctorsAndShiftStates() throws Exception {
        // Only this one shift is started, so the list must show one shift as started while another
        // still reads pending.
        startShift(todayShift(3, 1), 1);
        host.signIn("9800000006");
        host.waitUntil("home tiles", () -> host.view("lyt_home_options").isShown());
        host.tap("lyt_doctor_info");
        host.waitFor(HospitalDoctorListActivity.class);
        host.waitUntil("hospitals", () -> host.view("recycle_hospitals").isShown());
        String screen = host.text();
        // Each expected text is checked separately, with the full screen in the message, so a
        // failure names exactly what is missing.
        for (String shown : new String[]{"Sangani Children Hospital", "Sangani Clinic Race Course", "Sangani Child Care Gondal",
                "Dr. Amit Mehta", "Dr. Neha Shah", "Dr. Rajesh Patel", "Neonatology", "Paediatric Surgery",
                "Afternoon 02:00 PM - 04:00 PM - " + string(R.string.shift_status_started),
                "Evening 06:00 PM - 09:00 PM - " + string(R.string.shift_status_pending)}) {
            assertTrue(shown + " in\n" + screen, screen.contains(shown));
        }
    }

    @Test
    public void doctorDetailsShowAboutHospitalsAndAvailability() throws Exception {
        host.signIn("9800000006");
        host.waitUntil("home tiles", () -> host.view("lyt_home_options").isShown());
        host.tap("lyt_doctor_info");
        host.waitFor(HospitalDoctorListActivity.class);
        tapWith("lyt_department_doctor", "Dr. Rajesh Patel");
        host.waitFor(DoctorDetailsActivity.class);
        host.waitUntil("about", () -> host.text().contains("Hernia repair"));
        String about = host.text();
        assertTrue(about, about.contains("MCh Paediatric Surgery") && about.contains("KEM Hospital, Mumbai"));

        // The about text is on the page shown first. Page 0 lists the doctor's hospitals and page
        // 2 his leave.
        host.page("doctor_details_pager", 0);
        host.waitUntil("his hospitals", () -> host.view("recycle_doctor_hospitals").isShown());
        String hospitals = host.text();
        // The doctor must be listed only at the hospital he works in, not at the others.
        assertTrue(hospitals, hospitals.contains("Sangani Clinic Race Course") && !hospitals.contains("Sangani Child Care Gondal"));

        host.page("doctor_details_pager", 2);
        host.waitUntil("his leave", () -> host.view("recycle_availability").isShown());
        // Leave dates are shown as day-month-year. The expected range runs from today plus 10 to
        // today plus 12 days, computed from the clock like the seeded leave.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        String leave = host.text();
        assertTrue(leave, leave.contains("From " + LocalDate.now().plusDays(10).format(shown) + " to "
                + LocalDate.now().plusDays(12).format(shown)));
    }

    @Test
    public void weeklyTimingsOfADoctorWithoutShiftsToday() throws Exception {
        Store st = Host.server.store();
        synchronized (st) {
            // Removing department-doctor 4's slot 1 for today leaves him without a shift today, so
            // the token screen must say he is not available.
            st.shifts.remove(todayShift(4, 1));
        }
        host.signIn("9800000006");
        host.waitUntil("home tiles", () -> host.view("lyt_home_options").isShown());
        host.tap("lyt_book_an_appointment");
        host.waitFor(HospitalDoctorListActivity.class);
        tapWith("lyt_department_doctor", "Dr. Rajesh Patel");
        host.waitFor(TokenSelectActivity.class);
        // The not-available message must survive the activity being rebuilt.
        host.recreate();
        assertEquals(string(R.string.doctor_not_available_today), text("txt_not_available"));
        host.tap("txt_action_lnk");
        host.waitFor(DoctorTimingsActivity.class);
        host.waitUntil("timings", () -> host.view("recycler_view_timings").isShown());
        String timings = host.text();
        // Today's weekday name, compared against each entry of Store.DAYS below.
        String today = Store.weekday(Store.today());
        // A day's capitalised name must appear exactly when it is not today. The timings then list
        // every other weekday and leave out today, whose shift was removed.
        for (String day : Store.DAYS) {
            String name = day.substring(0, 1).toUpperCase() + day.substring(1);
            assertEquals(timings, !day.equals(today), timings.contains(name));
        }
        assertTrue(timings, timings.contains("Evening 06:00 PM - 09:00 PM"));
        assertEquals(string(R.string.doctor_not_available_today), text("txt_not_available"));
        // Booking from the timings screen is refused with the same not-available message as a
        // toast.
        host.tap("book_now");
        assertEquals(string(R.string.doctor_not_available_today), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooseAFreeTokenInARunningShiftAndBookIt() throws Exception {
        // A doctor with a receptionist: the patient still gets the patient's sheet, filled with their number.
        int shift = todayShift(1, 1);
        startShift(shift, 2);
        openTokensOf("Dr. Amit Mehta");
        // Token 2 is being called, so 6 is a free future token. tapWith clicks the cell showing
        // exactly "6".
        tapWith("token_number", "6");
        assertEquals("6", text("txt_token_number"));
        // The sheet is prefilled with the signed-in bare number, even though the doctor has a
        // receptionist.
        assertEquals("9800000006", text("txt_patient_number"));
        host.type("txt_patient_age", "4");
        host.tap("btn_book");
        host.waitUntil("booking answer", () -> host.view("txt_success").isShown());
        assertEquals(string(R.string.success_appointment_booked), text("txt_success"));
        // The server's record for token 6 today, read as a copy; null would mean nothing was
        // booked.
        JSONObject booked = held(shift, 6);
        assertNotNull(booked);
        // booked_by_id 6 is the signed-in patient's user id, the same id user(6) reads elsewhere.
        assertEquals(6, booked.optInt("booked_by_id"));
        assertEquals(RAVI, booked.optString("patient_mobile_number"));
        assertEquals("4", booked.optString("patient_age"));
        assertEquals("booked", booked.optString("status"));

        // Three backs return to the home screen, whose slider must then show the new booking.
        host.back();
        host.back();
        host.back();
        host.waitFor(PatientMainActivity.class);
        host.waitUntil("the booking on the home slider", () -> host.view("home_slider").isShown()
                && "Dr. Amit Mehta".equals(text("txt_doc_name")));
        assertEquals("6", text("txt_your_token_no"));
    }

    @Test
    public void aTakenPastOrCurrentTokenIsRefused() throws Exception {
        int shift = todayShift(4, 1);
        startShift(shift, 3);
        // Token 5 goes to user 7, and the shift is calling token 3. That makes 5 taken, 2 past and
        // 3 current: the three refusals below.
        bookInStore(shift, 5, 7, "Sita Verma", "+919800000007");
        openTokensOf("Dr. Rajesh Patel");
        // Each pair is a token and the toast it must raise. None of them may leave a booking
        // dialog open.
        String[][] refused = {{"5", "This token is already booked"}, {"2", string(R.string.err_not_available_for_booking)},
                {"3", string(R.string.err_not_available_for_current_token)}};
        for (String[] token : refused) {
            tapWith("token_number", token[0]);
            assertEquals(token[1], ShadowToast.getTextOfLatestToast());
            // Passes when no dialog was ever made, or when the latest one is no longer showing.
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }

        // Taken by someone else while the form is open: the server refuses and the app says why.
        tapWith("token_number", "7");
        // With live false, the store holds the booking but the app's copy of the shift is not
        // refreshed. The app still offers token 7, and the server must refuse it.
        bookInStore(shift, 7, 7, "Sita Verma", "+919800000007", false);
        host.tap("btn_book");
        host.waitUntil("booking answer", () -> host.view("txt_error").isShown());
        assertEquals("Token 7 is already booked", text("txt_error"));
        // The record still belongs to user 7, so the refused attempt changed nothing.
        assertEquals(7, held(shift, 7).optInt("booked_by_id"));
        host.back();

        // One token a shift: once the patient holds one, another is refused.
        bookInStore(shift, 8, 6, "Ravi Shah", RAVI);
        host.waitUntil("the second token refused", () -> {
            tapWith("token_number", "9");
            boolean refusedAsSecond = "You have already booked a token in this shift".equals(ShadowToast.getTextOfLatestToast());
            if (!refusedAsSecond) {
                host.back();
            }
            return refusedAsSecond;
        });
        // No appointment may exist for token 9 after the refusal.
        assertEquals(null, held(shift, 9));
    }

    @Test
    public void editAndCancelOnesOwnBooking() throws Exception {
        int shift = todayShift(4, 1);
        startShift(shift, 2);
        // The appointment id is kept so the edit and the cancel can be checked on that exact
        // record.
        int id = bookInStore(shift, 6, 6, "Ravi Shah", RAVI);
        openTokensOf("Dr. Rajesh Patel");
        tapWith("token_number", "6");
        // Tapping one's own token opens the sheet filled from the booking, with a cancel button
        // that other tokens don't get.
        assertEquals("Ravi Shah", text("txt_patient_name"));
        assertTrue(host.view("btn_cancel").isShown());
        host.type("txt_patient_name", "Aarav Shah");
        host.type("txt_patient_age", "3");
        host.tap("btn_book");
        host.waitUntil("update answer", () -> host.view("txt_success").isShown());
        assertEquals(string(R.string.success_appointment_updated), text("txt_success"));
        // The server record must carry the edited name and age, not a new booking.
        JSONObject changed = appointment(id);
        assertEquals("Aarav Shah", changed.optString("patient_name"));
        assertEquals("3", changed.optString("patient_age"));
        host.back();

        // Retries until the shift's tokens carry the new name, backing out of any sheet that still
        // shows the old one.
        host.waitUntil("the change in the shift's tokens", () -> {
            tapWith("token_number", "6");
            boolean shown = "Aarav Shah".equals(text("txt_patient_name"));
            if (!shown) {
                host.back();
            }
            return shown;
        });
        host.tap("btn_cancel");
        // Confirms the cancel dialog through its positive button.
        host.tap("button1");
        // Waits for the record's freed flag, which bookInStore starts at false. The status must
        // then read cancelled.
        host.waitUntil("cancelled", () -> appointment(id).optBoolean("freed"));
        assertEquals("cancelled", appointment(id).optString("status"));
        assertEquals(string(R.string.success_appointment_cancelled), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Native graphics make Bitmap pixels real, which the QR image written for the camera and the
     * app's reading of it both need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanADoctorsQrCodeToBookTheNextFreeToken() throws Exception {
        int shift = todayShift(4, 1);
        startShift(shift, 3);
        // Tokens 3 and 4 are taken and 3 is being called, so the next free token is 5, the one the
        // scan must book.
        bookInStore(shift, 3, 7, "Sita Verma", "+919800000007");
        bookInStore(shift, 4, 1, "Kabir Verma", "+919800000001");
        host.signIn("9800000006");
        // The scan panel is on page 1 of the main pager.
        host.page("main_pager", 1);
        host.waitUntil("scan panel", () -> host.view("lyt_scan_qr_code").isShown());
        host.tap("lyt_scan_qr_code");
        host.waitFor(QrScanActivity.class);
        // The code's content names hospital 2 and department-doctor 4, whose shift was started
        // above.
        JSONObject code = new JSONObject();
        code.put("hospital_id", "2");
        code.put("department_doctor_id", "4");
        // true: the first camera use asks for permissions, which the test grants.
        photograph(code.toString(), true);

        host.waitFor(PatientMainActivity.class);
        host.waitUntil("booked token", () -> host.view("lyt_your_token_no").isShown());
        assertEquals("5", text("txt_token_number"));
        // The doctor's name is read from inside lyt_response, because txt_doc_name may occur
        // elsewhere on the screen.
        assertEquals("Dr. Rajesh Patel", ((TextView) host.view("lyt_response").findViewById(R.id.txt_doc_name)).getText().toString());
        JSONObject booked = held(shift, 5);
        assertEquals(6, booked.optInt("booked_by_id"));
        assertEquals(RAVI, booked.optString("patient_mobile_number"));

        host.page("main_pager", 0);
        host.waitUntil("the booking on the home slider", () -> host.view("home_slider").isShown()
                && "5".equals(text("txt_your_token_no")));
    }

    @Test
    public void aPushShowsANotificationAndLandsInTheNotificationsList() throws Exception {
        host.signIn("9800000006");
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A general push with empty meta, then a news push. Each must post a notification whose
        // text is the push body.
        push("general", "", "Clinic closed on Sunday", "All our centres are closed this Sunday.");
        assertEquals("All our centres are closed this Sunday.", notification(manager, "Clinic closed on Sunday").extras.getString(Notification.EXTRA_TEXT));
        push("news", "2", "New NICU wing opened", "Our new 12-bed NICU wing is now open.");
        assertEquals("Our new 12-bed NICU wing is now open.", notification(manager, "New NICU wing opened").extras.getString(Notification.EXTRA_TEXT));

        host.tap("lyt_notifications");
        host.waitFor(NotificationsActivity.class);
        host.waitUntil("both notifications", () -> host.view("recycle_notifications").isShown()
                && ((RecyclerView) host.view("recycle_notifications")).getAdapter().getItemCount() == 2);
        host.settle();
        RecyclerView list = (RecyclerView) host.view("recycle_notifications");
        // Newest first: the later news push is row 0 and the general one row 1.
        assertEquals("New NICU wing opened", rowText(list, 0, R.id.txt_title));
        assertEquals("Clinic closed on Sunday", rowText(list, 1, R.id.txt_title));
        assertEquals("All our centres are closed this Sunday.", rowText(list, 1, R.id.txt_message));

        // Clearing needs the menu action and then the positive button of its confirmation, after
        // which the empty-state layout shows.
        host.menu("action_clear");
        host.tap("button1");
        host.waitUntil("an empty list", () -> host.view("lyt_no_data").isShown());
    }

    @Test
    public void anAppointmentReminderRingsUntilItsNotificationIsDismissed() throws Exception {
        host.signIn("9800000006");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A reminder push must start AlarmService, the first service the shadow application
        // recorded.
        push("appointment_reminder", "1", "Your turn is near", "Token 5 with Dr. Rajesh Patel is next.");
        Intent started = app.getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification reminder = notification(manager, "Your turn is near");
        // Sending the first action's PendingIntent does what pressing that button on the
        // notification would. The service must stop and the notification go away.
        reminder.actions[0].actionIntent.send();
        host.settle();
        Intent stopped = app.getNextStoppedService();
        assertNotNull("AlarmService stopped", stopped);
        assertEquals(AlarmService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void precautionsListAndAPrecautionsPage() throws Exception {
        host.signIn("9800000006");
        host.waitUntil("home tiles", () -> host.view("lyt_home_options").isShown());
        host.tap("lyt_precautions");
        host.waitFor(PrecautionsActivity.class);
        host.waitUntil("precautions", () -> host.view("recycle_precautions").isShown());
        String list = host.text();
        assertTrue(list, list.contains("Monsoon fevers") && list.contains("Hand hygiene") && list.contains("Safe drinking water"));
        tapWith("lyt_precaution", "Hand hygiene");
        host.waitFor(PrecautionDetailsActivity.class);
        assertEquals("Hand hygiene", host.current().getTitle().toString());
        // Reuses the other test class's decoder, since the page is given to the WebView as base64
        // data.
        String page = PatientContentTest.html((WebView) host.view("txt_body"));
        assertTrue(page, page.contains("Wash hands with soap for 20 seconds before meals and after play."));
    }

    @Test
    public void viewAndEditOnesProfile() throws Exception {
        host.signIn("9800000006");
        host.page("main_pager", 2);
        host.tap("lyt_profile_info");
        host.waitFor(PatientProfileActivity.class);
        host.waitUntil("profile", () -> host.view("lyt_content").isShown() && "Ravi Shah".equals(text("txt_user_name")));
        assertEquals(RAVI, text("txt_mobile_number"));
        assertEquals(string(R.string.male), text("txt_gender"));
        assertEquals("21 Gandhi Nagar", text("txt_address"));
        assertEquals("University Road", text("txt_locality"));
        assertEquals("20-06-1990", text("txt_birthday"));

        // Host calls chain. Each edit opens its dialog from a row, fills it and saves, and the
        // wait confirms the screen took the server's answer.
        host.tap("lyt_user_name").type("edit_display_name", "Ravi Kumar Shah").tap("btn_save");
        host.waitUntil("new name", () -> "Ravi Kumar Shah".equals(text("txt_user_name")));
        host.tap("lyt_gender").tap("radio_female").tap("btn_save");
        host.waitUntil("new gender", () -> string(R.string.female).equals(text("txt_gender")));
        host.tap("lyt_address").type("edit_address", "4 Ring Road").type("edit_locality", "Race Course").tap("btn_save");
        host.waitUntil("new address", () -> "4 Ring Road".equals(text("txt_address")));
        assertEquals("Race Course", text("txt_locality"));
        // The pickers hold indexes: day 5, month 3 and the year before this one (the last but one of 80).
        host.tap("lyt_dob");
        ((com.shawnlin.numberpicker.NumberPicker) host.view("date_picker")).setValue(5);
        ((com.shawnlin.numberpicker.NumberPicker) host.view("month_picker")).setValue(3);
        ((com.shawnlin.numberpicker.NumberPicker) host.view("year_picker")).setValue(79);
        host.tap("btn_save");
        // The screen shows day-month-year while the server stores year-month-day, both built from
        // last year.
        int lastYear = LocalDate.now().getYear() - 1;
        host.waitUntil("new birthday", () -> ("05-03-" + lastYear).equals(text("txt_birthday")));
        JSONObject ravi = user(6);
        assertEquals(lastYear + "-03-05", ravi.optString("dob"));
        assertEquals("Ravi", ravi.optString("first_name"));
        // The display name splits at the first space: the first word becomes first_name and the
        // rest last_name.
        assertEquals("Kumar Shah", ravi.optString("last_name"));
        // Female is stored as the string "1".
        assertEquals("1", ravi.optString("gender"));
        assertEquals("4 Ring Road", ravi.optString("address"));
        assertEquals("Race Course", ravi.optString("locality"));

        // A photo from the camera, then a picture from the gallery (the camera, the gallery app and its
        // media store are not here).
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
        // After permissions are granted, entry 1 of the photo options launches the camera.
        host.tap("profile_image").allowPermissions().choose(1);
        Intent camera = host.lastOutside();
        // The app names the capture file in EXTRA_OUTPUT. The test writes the image into the
        // pictures directory under that last path segment, where the app will read it.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(ImageUtils.getPicturesDirectory(), output.getLastPathSegment()).toPath(), png);
        // The result carries no data Intent, as with a camera that wrote to the given output.
        shadowOf(host.current()).receiveResult(camera, Activity.RESULT_OK, null);
        host.waitUntil("uploaded photo", () -> !user(6).optString("profile_pic").isEmpty());
        String photo = user(6).optString("profile_pic");
        // The bytes the server keeps under the new picture path must equal the file written above.
        assertTrue(Arrays.equals(png, uploaded(photo)));

        // The next tap waits for the upload's progress marker to hide, so a second upload doesn't
        // overlap the first.
        host.waitUntil("upload finished", () -> !host.view("marker_progress").isShown());
        // Two choices at index 0 lead to the gallery request, which the app sends as a chooser.
        host.tap("profile_image").choose(0).choose(0);
        Intent gallery = host.lastOutside();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        File picture = new File(ImageUtils.getPicturesDirectory(), "ravi.png");
        byte[] other = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");
        Files.write(picture.toPath(), other);
        Uri media = Uri.parse("content://media/external/images/media/42");
        // Builds MediaStoreStandIn under the "media" authority and gives it the picture's path.
        // The app's query for the returned URI then resolves to that file.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get().path = picture.getPath();
        shadowOf(host.current()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(media));
        // The wait ends once the stored picture path differs from the camera photo's path.
        host.waitUntil("uploaded picture", () -> !user(6).optString("profile_pic").equals(photo));
        assertTrue(Arrays.equals(other, uploaded(user(6).optString("profile_pic"))));

        host.waitUntil("upload finished", () -> !host.view("marker_progress").isShown());
        // Entry 1 removes the picture, and button1 confirms it.
        host.tap("profile_image").choose(1).tap("button1");
        host.waitUntil("picture removed", () -> user(6).optString("profile_pic").isEmpty());

        host.back();
        host.waitFor(PatientMainActivity.class);
        // Back on home, the header must show the edited name.
        assertEquals("Ravi Kumar Shah", text("txt_display_name"));
    }

    @Test
    public void settingsLanguageIntroductionShareRateAndDoctorAccess() throws Exception {
        // The first home activity is kept, so the restart after a language change can be told
        // apart from it.
        Activity home = host.signIn("9800000006");
        host.page("main_pager", 2);
        assertEquals("English", text("txt_language"));
        // A patient-only account must not see the doctor area row.
        assertFalse(host.view("lyt_go_to_doctorArea").isShown());

        host.tap("lyt_invite");
        Intent share = host.lastOutside();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and the message text is read from
        // that inner intent.
        String message = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.contains("https://play.google.com/store/apps/details?id=com.docalarm.sanganichildrenhospital"));
        host.tap("lyt_rate_us");
        assertEquals("market://details?id=com.docalarm.sanganichildrenhospital", host.lastOutside().getDataString());

        host.tap("lyt_how_to_use");
        host.waitFor(IntroductionActivity.class);
        host.tap("btn_skip");
        host.waitFor(PatientMainActivity.class);

        host.tap("lyt_are_you_doctor");
        host.waitFor(AreYouDoctorActivity.class);
        host.tap("btn_call");
        String numbers = host.text();
        assertTrue(numbers, numbers.contains("+912812470000") && numbers.contains("+912825220000"));
        // back returns the Host, so two backs chain.
        host.back().back();
        host.waitFor(PatientMainActivity.class);

        host.tap("lyt_language");
        host.waitFor(SelectLanguageActivity.class);
        tapText("Hindi");
        host.tap("btn_next");
        // A language change restarts into a new home activity, distinct from the one saved at
        // sign-in.
        host.waitUntil("the app started anew", () -> host.current() instanceof PatientMainActivity && host.current() != home);
        // The choice is stored in the SHARED preferences under "language".
        assertEquals("hi", RuntimeEnvironment.getApplication().getSharedPreferences("SHARED", 0).getString("language", null));
        host.page("main_pager", 2);
        assertEquals("Hindi", text("txt_language"));
    }

    @Test
    public void aDoctorSwitchesFromThePatientAreaToTheDoctorArea() throws Exception {
        // A doctor's number lands in the doctor area first, and the patient area is entered from
        // there.
        host.signIn("9800000001");
        host.tap("btn_go_to_patient_area");
        host.waitFor(PatientMainActivity.class);
        Activity patientArea = host.current();
        host.page("main_pager", 2);
        assertFalse(host.view("lyt_are_you_doctor").isShown());
        host.tap("lyt_go_to_doctorArea");
        host.waitFor(DoctorMainActivity.class);
        // Switching back must finish the patient activity, not leave it under the doctor area.
        assertTrue("the patient area is closed", patientArea.isDestroyed());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scansThatCannotBook() throws Exception {
        Store st = Host.server.store();
        synchronized (st) {
            // Leave for doctor user 2 covering today only, with is_notify 0.
            st.unavailabilities.put(9, Store.o("id", 9, "doctor_user_id", 2, "from_date", Store.today(), "to_date", Store.today(), "is_notify", 0));
            // Marks today's slot 1 of department-doctor 4 finished. touch then rewrites the live
            // shift document so the app sees it.
            Store.set(st.state(todayShift(4, 1), Store.today(), true), "status", "finished");
            st.touch(todayShift(4, 1), Store.today());
        }
        host.signIn("9800000006");
        host.page("main_pager", 1);
        host.waitUntil("scan panel", () -> host.view("lyt_scan_qr_code").isShown());
        host.tap("lyt_scan_qr_code");
        host.waitFor(QrScanActivity.class);

        // A photo without a code: the app says so and stays for another photo.
        photograph(null, true);
        // The app must report that no code was found, and stay on the scan screen for another
        // photo.
        assertEquals(string(R.string.err_no_qr_code), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof QrScanActivity);

        // The code of a doctor on leave today opens the not-available screen.
        photograph("{\"hospital_id\":\"3\",\"department_doctor_id\":\"5\"}", false);
        host.waitFor(DoctorNotAvailableActivity.class);
        assertEquals(string(R.string.today_on_leave_long), text("txt_not_available"));
        host.back();

        // The code of a doctor whose shift is finished books nothing.
        host.waitFor(PatientMainActivity.class);
        host.tap("lyt_scan_qr_code");
        host.waitFor(QrScanActivity.class);
        photograph("{\"hospital_id\":\"2\",\"department_doctor_id\":\"4\"}", false);
        host.waitFor(PatientMainActivity.class);
        // The scan answer is shown on the home screen's response panel, not on a new screen.
        host.waitUntil("the answer", () -> host.view("lyt_response").isShown());
        assertEquals(string(R.string.err_scan_unable_to_book), text("txt_error"));
        assertEquals(string(R.string.shift_status_finished_long), ((TextView) host.view("lyt_response").findViewById(R.id.txt_shift_status)).getText().toString());
        synchronized (st) {
            // A finished shift must end up with no held tokens today after the scan.
            assertTrue(st.held(todayShift(4, 1), Store.today()).isEmpty());
        }
    }

    @Test
    public void aFinishedOrCancelledShiftOffersNoTokens() throws Exception {
        Store st = Host.server.store();
        synchronized (st) {
            // A cancelled shift, published through touch before the booking screen opens.
            Store.set(st.state(todayShift(4, 1), Store.today(), true), "status", "cancelled");
            st.touch(todayShift(4, 1), Store.today());
        }
        openShiftOf("Dr. Rajesh Patel");
        host.waitUntil("closed booking", () -> host.view("txt_shift_status").isShown());
        assertEquals(string(R.string.err_disable_book_shift_cancelled), text("txt_shift_status"));
        // With the shift closed, the token grid stays hidden and only the status line shows.
        assertFalse(host.view("recycle_tokens_section").isShown());

        synchronized (st) {
            Store.set(st.state(todayShift(4, 1), Store.today(), true), "status", "finished");
            st.touch(todayShift(4, 1), Store.today());
        }
        // Changed while the screen stays open, the status must move from cancelled to finished
        // without reopening.
        host.waitUntil("the shift's new state", () -> string(R.string.err_disable_book_shift_finished).equals(text("txt_shift_status")));
    }

    // ---- helpers ----

    static String string(int id) {
        // Resolves in the app's current language, so expected texts follow it.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    String text(String idName) {
        // Assumes the view with that id name is a TextView; otherwise the cast throws.
        return ((TextView) host.view(idName)).getText().toString();
    }

    static int todayShift(int departmentDoctorId, int slot) {
        // Builds a shift id from the department-doctor, today's weekday and the slot. For example,
        // todayShift(4, 1) is department-doctor 4's first slot today.
        return Store.shiftId(departmentDoctorId, Store.weekday(Store.today()), slot);
    }

    /** Test setup: the doctor has started today's shift and calls this token. */
    static void startShift(int shiftId, int currentToken) {
        Store st = Host.server.store();
        synchronized (st) {
            // Status, current token and start time are written to today's state of the shift, and
            // touch then rewrites the live document so the app hears of it.
            JSONObject state = st.state(shiftId, Store.today(), true);
            Store.set(state, "status", "started");
            Store.set(state, "current_token_no", currentToken);
            Store.set(state, "service_start_time", Store.now());
            st.touch(shiftId, Store.today());
        }
    }

    /** Test setup: a token booked today by a patient. */
    static int bookInStore(int shiftId, int token, int userId, String name, String mobile) {
        return bookInStore(shiftId, token, userId, name, mobile, true);
    }

    /** With live false the shift's live document is not rewritten: the phone hasn't heard of it yet. */
    static int bookInStore(int shiftId, int token, int userId, String name, String mobile, boolean live) {
        Store st = Host.server.store();
        synchronized (st) {
            // Ids are 1000 plus the current count, so the first seeded booking is 1000 and the
            // next 1001. This stays unique as long as no appointment is removed.
            int id = 1000 + st.appointments.size();
            // freed starts false and status booked, which the cancel test later sees change.
            st.appointments.put(id, Store.o("id", id, "shift_id", shiftId, "date", Store.today(), "token_no", token,
                    "patient_name", name, "patient_age", "", "patient_mobile_number", mobile, "is_new_case", 1,
                    "status", "booked", "booked_by", "patient", "booked_by_id", userId, "service_start_time", "",
                    "service_end_time", "", "freed", false, "created_at", Store.now()));
            if (live) {
                st.touch(shiftId, Store.today());
            }
            return id;
        }
    }

    static byte[] uploaded(String path) {
        Store st = Host.server.store();
        synchronized (st) {
            // Returns the stored bytes for that path, or null if nothing was uploaded there.
            return st.files.get(path);
        }
    }

    static JSONObject user(int id) {
        Store st = Host.server.store();
        synchronized (st) {
            // Read under the lock through Store.copy, so the caller can inspect the result after
            // the lock is released.
            return Store.copy(st.users.get(id));
        }
    }

    /** The phone's media store, holding one picture: its file path in the "_data" column. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Set by the test after the provider is built. Until then, the single row holds null.
         */
        String path;

        @Override
        public boolean onCreate() {
            // Nothing to prepare, so creation always succeeds.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One _data column and one row, whatever the URI or projection, because the app reads
            // only the file path from it.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Hands a push message to the app's messaging service on a worker thread, as the push service does. */
    static void push(String type, String meta, String title, String body) throws Exception {
        // A newly created service for each push.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("notificationType", type);
        data.put("metaData", meta);
        // The message is handled off the main thread. join waits for it, so the notification is
        // posted before push returns.
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(data, title, body)));
        worker.start();
        worker.join();
    }

    /**
     * Returns the first notification whose title extra equals the given title. Fails the test if
     * none has it.
     */
    static Notification notification(NotificationManager manager, String title) {
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            if (title.equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
                return shown;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    static String rowText(RecyclerView list, int position, int id) {
        // The row must be laid out. Otherwise findViewHolderForAdapterPosition returns null and
        // this call throws NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Signs in as Ravi and opens the token screen of the doctor's shift, from the booking tile. */
    void openTokensOf(String doctor) throws Exception {
        // Waits for the token grid, which shows only while the shift is open for booking.
        openShiftOf(doctor);
        host.waitUntil("tokens", () -> host.view("recycle_tokens_section").isShown());
    }

    void openShiftOf(String doctor) throws Exception {
        host.signIn("9800000006");
        host.waitUntil("home tiles", () -> host.view("lyt_home_options").isShown());
        host.tap("lyt_book_an_appointment");
        host.waitFor(HospitalDoctorListActivity.class);
        tapWith("lyt_department_doctor", doctor);
        host.waitFor(TokenSelectActivity.class);
    }

    /**
     * The camera app, for QrScanActivity: photographs a QR code made by the app's ImageUtils (as the
     * doctor's DoctorQrCodeActivity shows it), or a blank page when content is null, into the file
     * the app handed it, and answers OK.
     */
    void photograph(String content, boolean askForPermissions) throws Exception {
        host.tap("btn_take_photo");
        if (askForPermissions) {
            host.allowPermissions();
        }
        Intent camera = host.lastOutside();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // With no content, a 500 by 500 bitmap is made and has no code. Otherwise ImageUtils
        // renders the content as a QR bitmap.
        Bitmap photo = content == null ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : ImageUtils.getQrBitmap(content);
        if (content == null) {
            // A new ARGB_8888 bitmap starts fully transparent, so it is painted white to look like
            // a blank page.
            photo.eraseColor(Color.WHITE);
        }
        // The file behind the app's FileProvider address (file_paths.xml: external Pictures/).
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the JPEG, at quality 100, to the file whose name the app put in EXTRA_OUTPUT.
        try (OutputStream out = new FileOutputStream(new File(ImageUtils.getPicturesDirectory(), output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // RESULT_OK with no data Intent, since the photo is in the file. Settle lets the app read
        // it before the test goes on.
        shadowOf(host.current()).receiveResult(camera, Activity.RESULT_OK, null);
        host.settle();
    }

    static JSONObject appointment(int id) {
        Store st = Host.server.store();
        synchronized (st) {
            // A copy taken under the lock, or the result of Store.copy on null when the id is
            // unknown.
            return Store.copy(st.appointments.get(id));
        }
    }

    /** The appointment holding the token today, or null. */
    static JSONObject held(int shiftId, int token) {
        Store st = Host.server.store();
        synchronized (st) {
            // Looks up the appointment holding that token today and copies it under the lock.
            JSONObject a = st.heldToken(shiftId, Store.today(), token);
            return a == null ? null : Store.copy(a);
        }
    }

    /** Taps the shown view with that id name which shows the text itself or inside. */
    void tapWith(String idName, String text) {
        // Turns the id name into the app's resource id. An unknown name gives 0, which then
        // matches any view.
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so a match inside it comes before any view behind it
        // in found.
        if (dialog != null && dialog.isShowing()) {
            find(dialog.getWindow().getDecorView(), id, text, found);
        }
        find(host.current().getWindow().getDecorView(), id, text, found);
        // The failure message carries the screen text, to show what was there instead.
        assertFalse("no " + idName + " showing " + text + " in\n" + host.text(), found.isEmpty());
        // Clicks the first match, which can be a parent group containing the text.
        found.get(0).performClick();
        host.settle();
    }

    /** Taps the shown text itself (a radio button, a link). */
    void tapText(String text) {
        List<View> found = new ArrayList<>();
        // Id 0 means any view, so every shown view whose subtree shows the text is collected.
        find(host.current().getWindow().getDecorView(), 0, text, found);
        // Only TextViews are kept, so the text view itself is clicked rather than a parent that
        // contains it.
        found.removeIf(view -> !(view instanceof TextView));
        assertFalse("no " + text + " in\n" + host.text(), found.isEmpty());
        found.get(0).performClick();
        host.settle();
    }

    static void find(View view, int id, String text, List<View> found) {
        // A view that isn't shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // A group matches when any descendant shows the text, so parents are added before the text
        // view itself.
        if ((id == 0 || view.getId() == id) && shows(view, text)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, text, found);
            }
        }
    }

    static boolean shows(View view, String text) {
        // Needs the exact text, unlike rowWithText's substring match. "6" does not match "16".
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void doctorDetailsShowTheExperienceTheServerAddsToCachedDetails() throws Exception {
        host.signIn("9800000006");
        // Writes cached details with an empty practice start date after sign-in. The screen must
        // still show the experience row once the server's answer adds the data.
        new app.prefs.LocalPrefs().putString("1_DOCTOR_DETAILS", "{\"practice_start_date\": \"\"}");
        host.waitUntil("home tiles", () -> host.view("lyt_home_options").isShown());
        host.tap("lyt_doctor_info");
        host.waitFor(HospitalDoctorListActivity.class);
        tapWith("lyt_department_doctor", "Dr. Amit Mehta");
        host.waitFor(DoctorDetailsActivity.class);
        host.waitUntil("experience", () -> host.view("lyt_experience_container").isShown());
    }

    @Test
    public void homeSliderLoaderStopsWhenTodaysAppointmentsComeMalformedOrFail() throws Exception {
        // A reply that isn't JSON for the patient path. The slider loader must stop, and the
        // unexpected_error toast appear.
        Host.server.answers.put("patient/", "oops");
        host.signIn("9800000006");
        host.waitUntil("loader gone", () -> !host.view("home_slider_loader").isShown());
        assertEquals(string(R.string.unexpected_error), ShadowToast.getTextOfLatestToast());

        // An empty reply next, with the refresh flag set. Paging away and back makes the home page
        // reload, and the loader must stop again.
        Host.server.answers.put("patient/", "");
        new app.prefs.LocalPrefs().putString("REFRESH_APPOINTMENTS", "TRUE");
        host.page("main_pager", 1).page("main_pager", 0);
        host.waitUntil("loader gone", () -> !host.view("home_slider_loader").isShown());
    }

    @Test
    public void aProfileEditTheServerDoesNotConfirmShowsAnError() throws Exception {
        host.signIn("9800000006");
        host.page("main_pager", 2);
        host.tap("lyt_profile_info");
        host.waitFor(PatientProfileActivity.class);
        host.waitUntil("profile", () -> host.view("lyt_content").isShown());
        // A reply that isn't JSON for the profile update, so the screen must show the error and
        // keep the old gender.
        Host.server.answers.put("profile/6/update", "oops");
        host.tap("lyt_gender").tap("radio_female").tap("btn_save");
        host.waitUntil("error", () -> host.text().contains(string(R.string.unexpected_error)));
        assertEquals(string(R.string.male), text("txt_gender"));
    }

    @Test
    public void homeSliderAppointmentAndTokensComeBackWhenRecreated() throws Exception {
        int shift = todayShift(1, 1);
        startShift(shift, 2);
        bookInStore(shift, 5, 6, "Ravi Shah", RAVI);
        host.signIn("9800000006");
        host.waitUntil("today's appointment", () -> "5".equals(text("txt_your_token_no")));
        // The home slider's appointment must come back after the activity is rebuilt.
        host.recreate();
        host.waitUntil("today's appointment", () -> "5".equals(text("txt_your_token_no")));

        host.tap("lyt_book_an_appointment");
        host.waitFor(HospitalDoctorListActivity.class);
        tapWith("lyt_department_doctor", "Dr. Amit Mehta");
        host.waitUntil("tokens", () -> host.view("recycle_tokens_section").isShown());
        // The token grid must come back after a rebuild, and tapping one's own token must still
        // open the filled sheet.
        host.recreate();
        host.waitUntil("tokens", () -> host.view("recycle_tokens_section").isShown());
        tapWith("token_number", "5");
        assertEquals("Ravi Shah", text("txt_patient_name"));
    }

    @Test
    public void homeSliderAdComesBackWhenRecreated() throws Exception {
        // A successful reply whose only item has a banner_pic field, so the slider shows an ad
        // instead of an appointment.
        Host.server.answers.put("patient/", "{\"success\": \"true\", \"data\": [{\"banner_pic\": \"\"}]}");
        host.signIn("9800000006");
        host.waitUntil("ad", () -> host.view("image_ad").isShown());
        host.recreate();
        host.waitUntil("ad", () -> host.view("image_ad").isShown());
    }
}
