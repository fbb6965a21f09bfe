/*
 * Runs the doctor's and staff's screens end to end. Each test signs in through Host, taps and
 * types by view id name, then checks both the screen and the stub server's Store, read under its
 * lock through store(). Host.startServer resets the server before every test, so ids, token
 * positions and list contents start the same in each test. Failure paths are set up by putting a
 * canned reply in server.answers for a request and then waiting for a toast or a closed dialog.
 * The helpers at the end find rows in nested RecyclerViews and pager pages, set dates, and make or
 * read PNG and QR pictures.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import adapter.AppointmentAdapter;
import adapter.DoctorAvailabilityAdapter;
import adapter.ScheduleTabPagerAdapter;
import app.adapters.lists.JsonTabPagerAdapter;
import app.adapters.lists.ListTabPagerAdapter;
import app.model.Appointment;
import app.model.Doctor;
import app.model.Unavailability;

import com.evtaNex.ConnectToPCActivity;
import com.evtaNex.DoctorAvailabilityActivity;
import com.evtaNex.DoctorHospitalShiftsActivity;
import com.evtaNex.DoctorMainActivity;
import com.evtaNex.DoctorQrCodeActivity;
import com.evtaNex.DoctorShiftManageActivity;
import com.evtaNex.DrAppointmentHistoryActivity;
import com.evtaNex.DrAppointmentHistoryFilterActivity;
import com.evtaNex.DrTokensListActivity;
import com.evtaNex.HospitalNewsActivity;
import com.evtaNex.HospitalNewsAddActivity;
import com.evtaNex.MaintenanceActivity;
import com.evtaNex.PatientDetailsAppointmentsActivity;
import com.evtaNex.PatientProfileActivity;
import com.evtaNex.QrScanActivity;
import com.evtaNex.SendNotificationActivity;
import com.evtaNex.TokenSelectActivity;
import com.evtaNex.VaccineMasterListActivity;
import com.evtaNex.VaccinePatientAddActivity;
import com.evtaNex.VaccinePatientInfoActivity;
import com.evtaNex.VaccinePatientsActivity;
import com.evtaNex.VendorVaccinesListActivity;
import app.model.Clinic;
import app.util2.ImageUtils;
import host.Host;
import stubserver.Store;

/**
 * The doctor's and staff's jobs, each from where the app opens it, signed in as a doctor (Amit Mehta),
 * a receptionist (Priya Desai) or an admin (Kiran Joshi), against the server stand-in. Shifts are chosen by
 * their tab, never by the time of day, so the tests do not depend on when they run.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobsTest {
    /**
     * Mobile numbers of seeded users for the three roles. signIn asks the server for an OTP with
     * +91 in front of them.
     */
    static final String DOCTOR = "9800000001", RECEPTIONIST = "9800000004", ADMIN = "9800000005";

    /**
     * JUnit builds a new instance for each test, so each test starts with an empty activity stack
     * and no recorded outside intent.
     */
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        // Must run before any sign-in. It seeds the shared server anew and drops statics that
        // still hold the previous test's database and files.
        Host.startServer();
    }

    @Test
    public void doctorHomeShowsDrawerProfileHeaderAndTodaysHospitals() throws Exception {
        // Signs in as the doctor and waits until the list of today's hospitals is shown, so the
        // texts below are already bound.
        home(DOCTOR);
        String screen = host.text();
        assertTrue(screen, screen.contains("Kalawad Road"));
        assertTrue(screen, screen.contains("Sangani Clinic Race Course"));
        assertTrue(screen, screen.contains("Dr. Amit Mehta"));
        assertTrue(screen, screen.contains("Paediatrics"));
        assertTrue(screen, screen.contains("Morning 09:00 AM - 01:00 PM - Not started"));
        assertTrue(screen, screen.contains("Afternoon 02:00 PM - 04:00 PM - Not started"));
        // Departments of other doctors must not be listed on this doctor's home screen.
        assertFalse("another doctor's department", screen.contains("Neha Shah"));

        ((DrawerLayout) host.view("drawer_layout")).openDrawer(GravityCompat.START, false);
        // The drawer opens with no animation, so its header is laid out at once. Host.texts skips
        // views that are not shown, so the header texts only appear after this.
        host.settle();
        screen = host.text();
        assertTrue(screen, screen.contains("Test User"));
        assertTrue(screen, screen.contains("9800000001"));
        assertTrue(screen, screen.contains("Appointment QR code"));
        assertTrue(screen, screen.contains("Send notification"));

        // The user name in the drawer header opens the profile screen.
        host.tap("txt_user_name");
        host.waitFor(PatientProfileActivity.class);
    }

    @Test
    public void doctorRunsAShiftFromStartToFinish() throws Exception {
        home(DOCTOR);
        openDepartment(1, 0); // Race Course: Dr. Amit Mehta, one shift (Afternoon)
        // Same formula as shiftId below: department doctor 3, slot 1. On a Wednesday (ISO day 3)
        // it gives 300 + 30 + 1 = 331.
        int shift = shiftId(3, 1);

        // Each state change asks for confirmation first. button1 is found through Host.id's
        // fallback to the android package, as the dialog's positive button.
        host.tap("btn_start_shift").tap("button1");
        // Waits for the server's state first and the screen second, so a failure shows whether the
        // request or the redraw did not happen.
        waitState(shift, "status", "started");
        waitShown("lyt_shift_started");
        // Host.recreate saves and rebuilds the activity. The started layout must come back after
        // that, not only on the first load.
        host.recreate();
        waitShown("lyt_shift_started");

        // The first next moves the current token to 1 and the second to 2; previous goes back to
        // 1. Each step is checked on the server and on screen.
        host.tap("lyt_next");
        waitState(shift, "current_token_no", 1);
        waitText("txt_current_token_no", "1");
        host.tap("lyt_next");
        waitState(shift, "current_token_no", 2);
        waitText("txt_current_token_no", "2");
        host.tap("lyt_previous");
        waitState(shift, "current_token_no", 1);
        waitText("txt_current_token_no", "1");

        // Emergency is switched on and off while the shift is started. While it is on, the status
        // button reads "Emergency".
        host.tap("btn_start_emergency").tap("button1");
        waitState(shift, "is_emergency", true);
        waitShown("btn_stop_emergency");
        waitText("btn_shift_status", "Emergency");
        host.tap("btn_stop_emergency").tap("button1");
        waitState(shift, "is_emergency", false);
        waitShown("btn_start_emergency");

        host.tap("btn_pending_shift").tap("button1");
        waitState(shift, "status", "unstarted");
        waitShown("lyt_shift_not_started");

        host.tap("btn_are_you_late");
        ((com.shawnlin.numberpicker.NumberPicker) host.view("minute_picker")).setValue(4); // 15 minutes
        host.tap("btn_send");
        waitState(shift, "delay_minutes", 15);
        // lastPush looks for the newest outbox entry whose data.notificationType matches. It
        // returns null if there is none, so getString would then throw.
        JSONObject late = lastPush("doctor_late");
        assertTrue(late.toString(), late.getString("body").contains("late by 15 minutes"));
        host.waitUntil("late notice sent", () -> host.text().contains("15"));

        // All steps act on one shift in a fixed order, so each waitState also checks the move from
        // the state the step before left, here from unstarted to cancelled and then to finished.
        host.tap("btn_cancel_shift").tap("button1");
        waitState(shift, "status", "cancelled");
        waitShown("lyt_shift_cancelled");
        assertNotNull(lastPush("shift_cancelled"));

        host.tap("btn_finish_shift").tap("button1");
        waitState(shift, "status", "finished");
        waitShown("lyt_shift_finished");
    }

    @Test
    public void doctorChangesAShiftsTokenSettings() throws Exception {
        home(DOCTOR);
        openDepartment(1, 0);
        host.tap("btn_manage_shift");
        host.waitFor(DoctorShiftManageActivity.class);
        // The count follows the typed token time before any save: 20 gives 6 here, and 0 gives 0
        // in the zero-time test below.
        assertEquals("12", ((TextView) host.view("txt_tokens_count")).getText().toString());

        host.type("token_time", "20");
        assertEquals("6", ((TextView) host.view("txt_tokens_count")).getText().toString());
        host.type("pre_booked_tokens_count", "2");
        host.tap("btn_save");
        int shift = shiftId(3, 1);
        // The save goes over the network on another thread, so the store is polled inside
        // waitUntil. Reading it once right after the tap could see the old value.
        host.waitUntil("settings saved", () -> store(st -> st.shifts.get(shift).optInt("token_time")) == 20);
        assertEquals(2, (int) store(st -> st.shifts.get(shift).optInt("pre_booked")));

        waitShown("button1"); // the restart dialog, once the server has answered
        host.tap("button1"); // restart the application
        host.waitFor(DoctorMainActivity.class);
    }

    @Test
    public void shiftTokenListBooksAndEditsATokenAsStaff() throws Exception {
        home(DOCTOR);
        openDepartment(1, 0);
        host.tap("btn_all_appointments");
        host.waitFor(DrTokensListActivity.class);
        // The list must hold 12 rows, the same count the settings screen shows for this shift.
        host.waitUntil("tokens", () -> ((RecyclerView) host.view("list_tokens")).getAdapter().getItemCount() == 12);

        host.row("list_tokens", 1, null); // token 2, free
        // Host.type returns the Host, so the three fields fill in one chain before the booking.
        host.type("txt_patient_name", "Meera Joshi").type("txt_patient_number", "9812345678").type("txt_patient_age", "4");
        host.tap("btn_book");
        int shift = shiftId(3, 1);
        // appointment matches token_no among today's held appointments of the shift. The tapped
        // row at position 1 is token 2.
        host.waitUntil("booked", () -> appointment(shift, 2) != null);
        JSONObject booked = appointment(shift, 2);
        assertEquals("Meera Joshi", booked.getString("patient_name"));
        // The 10-digit number that was typed is stored with +91 in front.
        assertEquals("+919812345678", booked.getString("patient_mobile_number"));
        // A booking made from the staff token list is recorded as "admin" even though a doctor is
        // signed in.
        assertEquals("admin", booked.getString("booked_by"));
        host.waitUntil("listed", () -> rowText("list_tokens", 1).contains("Meera Joshi"));

        // Back leaves the booking form. Tapping the same row again must open the form filled in
        // with the stored booking, which is then edited in place.
        host.back();
        host.row("list_tokens", 1, null);
        assertEquals("Meera Joshi", ((TextView) host.view("txt_patient_name")).getText().toString());
        host.type("txt_patient_age", "5");
        host.tap("btn_book");
        host.waitUntil("edited", () -> "5".equals(appointment(shift, 2).optString("patient_age")));
        host.waitUntil("listed", () -> rowText("list_tokens", 1).contains("5"));
    }

    @Test
    public void receptionistBooksATokenAndOpensThePatientsDetailsAndOldAppointments() throws Exception {
        home(RECEPTIONIST);
        openDepartment(0, 0); // Sangani Children Hospital: Dr. Amit Mehta, Morning and Evening
        host.page("shift_info_pager", 0);
        // ViewPager keeps neighbouring pages as children with the same ids, so the fab is looked
        // up inside the current page instead of through host.view, which searches the whole
        // window.
        page("shift_info_pager").findViewById(R.id.fab).performClick();
        host.settle();
        host.waitFor(TokenSelectActivity.class);

        View tokens = page("doctor_appointment_pager");
        // Row 0 of the section list, then token row 2 inside it, which is token 3. Before the rows
        // are bound, nestedRow gives null, so it can be polled.
        host.waitUntil("tokens", () -> nestedRow(tokens, "recycle_tokens_section", 0, "recycle_tokens", 2) != null);
        nestedRow(tokens, "recycle_tokens_section", 0, "recycle_tokens", 2).findViewById(R.id.token_number).performClick();
        host.settle();
        host.type("txt_patient_name", "Aarav Shah").type("txt_patient_number", "9800000006").type("txt_patient_age", "1");
        host.tap("btn_book");
        // Slot 1 of department doctor 1 for today's weekday.
        int shift = shiftId(1, 1);
        host.waitUntil("booked", () -> appointment(shift, 3) != null);
        assertEquals("admin", appointment(shift, 3).getString("booked_by"));
        assertEquals(4, appointment(shift, 3).getInt("booked_by_id"));
        host.waitUntil("booked", () -> host.text().contains("booked"));

        // The more-details link on the booked token leads to the patient's profile and earlier
        // appointments.
        host.tap("txt_more_details");
        host.waitFor(PatientDetailsAppointmentsActivity.class);
        host.waitUntil("patient's profile", () -> host.text().contains("21 Gandhi Nagar"));
        host.page("patient_details_pager", 1);
        // The old appointments list shows dates in the dd-MM-yyyy form, so the date from seven
        // days ago is formatted the same way.
        String weekAgo = LocalDate.now().minusDays(7).format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        host.waitUntil("old appointments", () -> host.text().contains(weekAgo));
        String screen = host.text();
        assertTrue(screen, screen.contains("Booked by the hospital"));
        assertTrue(screen, screen.contains("Booked by Ravi Shah"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doctorsQrCodeIsMadeForTheChosenDoctorAndHospitalSavedAndShared() throws Exception {
        home(DOCTOR);
        host.drawer("nav_appointment_qr_code");
        host.waitFor(DoctorQrCodeActivity.class);
        host.allowPermissions();
        // The view can be shown before its image is set, so the wait needs both before the bitmap
        // is read.
        host.waitUntil("QR code", () -> host.view("img_qr_code").isShown() && ((ImageView) host.view("img_qr_code")).getDrawable() != null);
        // The QR text is JSON. Its hospital_id and department_doctor_id tell which doctor and
        // hospital the code was made for.
        JSONObject code = new JSONObject(read(((BitmapDrawable) ((ImageView) host.view("img_qr_code")).getDrawable()).getBitmap()));
        assertEquals("1", code.getString("hospital_id"));
        assertEquals("1", code.getString("department_doctor_id"));

        // Picking the second entry in the doctor dialog changes the hospital name and brings a new
        // code with other ids.
        host.tap("lyt_doc_name").choose(1);
        waitText("txt_hosp_name", "Sangani Clinic Race Course (Race Course)");
        host.waitUntil("QR code", () -> host.view("img_qr_code").isShown());
        code = new JSONObject(read(((BitmapDrawable) ((ImageView) host.view("img_qr_code")).getDrawable()).getBitmap()));
        assertEquals("2", code.getString("hospital_id"));
        assertEquals("3", code.getString("department_doctor_id"));

        // Kept before the menu actions, so the notification service comes from the screen that
        // saved the picture.
        Activity screen = host.current();
        host.menu("action_download");
        // Each test gets fresh storage, so exactly one non-empty file in Pictures shows that the
        // download wrote one picture.
        File[] saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue("saved picture", saved != null && saved.length == 1 && saved[0].length() > 0);
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // Saving the picture also posts one notification.
        assertEquals(1, shadowOf(notifications).size());

        host.menu("action_share");
        // The send intent comes wrapped in EXTRA_INTENT. It has no component, so Host only records
        // it as the last outside intent and does not launch anything.
        Intent share = host.lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture goes out as a content URI from the app's FileProvider authority, not as a
        // file path.
        assertEquals("com.docalarm.sanganichildrenhospital.fileprovider", stream.getAuthority());
    }

    @Test
    public void doctorSeesAppointmentHistoryByDoctorAndDateAndEditsAPastRow() throws Exception {
        home(DOCTOR);
        host.drawer("nav_appointment_history");
        host.waitFor(DrAppointmentHistoryFilterActivity.class);
        assertTrue(host.text().contains("Dr. Amit Mehta"));
        LocalDate weekAgo = LocalDate.now().minusDays(7);
        host.tap("lyt_date_day");
        // Tapping the day field opens a date picker. pickDate sets it to a week ago and confirms.
        pickDate(weekAgo);
        host.tap("btn_show_appointments");
        host.waitFor(DrAppointmentHistoryActivity.class);
        host.waitUntil("history", () -> host.view("lyt_container").isShown());
        // Selects the first shift's tab before its page view is looked up.
        host.page("shift_pager", 0);
        View morning = page("shift_pager");
        // rowIn gives null until the list has four rows bound, which makes it a wait condition.
        host.waitUntil("tokens", () -> rowIn(morning, "list_tokens", 3) != null);
        // Rows are looked up by position, and the token number is one higher.
        assertTrue(textOf(rowIn(morning, "list_tokens", 2)).contains("Aarav Shah"));
        assertTrue(textOf(rowIn(morning, "list_tokens", 4)).contains("Meera Joshi"));
        assertTrue(textOf(rowIn(morning, "list_tokens", 3)).contains("Kabir Verma"));

        rowIn(morning, "list_tokens", 3).performClick(); // token 4, Kabir Verma
        host.settle();
        assertEquals("Kabir Verma", ((TextView) host.view("txt_patient_name")).getText().toString());
        host.type("txt_patient_age", "3");
        host.tap("btn_book");
        // The edit is read back from the store's appointment with key 2. It must change the age
        // and leave the finished status alone.
        host.waitUntil("edited", () -> "3".equals(store(st -> st.appointments.get(2).optString("patient_age"))));
        assertEquals("finished", (String) store(st -> st.appointments.get(2).optString("status")));
    }

    @Test
    public void adminAddsALeaveNotifiesPatientsAndRemovesIt() throws Exception {
        home(ADMIN);
        host.drawer("nav_availability");
        host.waitFor(DoctorAvailabilityActivity.class);
        host.waitUntil("doctors", () -> host.view("lyt_content").isShown());
        // Chooses the third doctor in the dialog. The list below must first show just the one
        // leave that was seeded for that doctor.
        host.tap("lyt_doc_name").choose(2);
        waitText("txt_doc_name", "Dr. Rajesh Patel");
        waitShown("recycle_availability");
        assertEquals(1, ((RecyclerView) host.view("recycle_availability")).getAdapter().getItemCount());

        // Tomorrow and the day after, so the leave always lies in the future, whenever the test
        // runs.
        LocalDate from = LocalDate.now().plusDays(1), to = LocalDate.now().plusDays(2);
        host.tap("lyt_from_date");
        pickDate(from);
        host.tap("lyt_to_date");
        pickDate(to);
        host.tap("btn_add_leave");
        // leaveOf matches doctor user id 3 and the from date as LocalDate.toString prints it
        // (yyyy-MM-dd).
        host.waitUntil("leave added", () -> leaveOf(3, from.toString()) != null);
        assertEquals(to.toString(), leaveOf(3, from.toString()).getString("to_date"));
        host.waitUntil("listed", () -> ((RecyclerView) host.view("recycle_availability")).getAdapter().getItemCount() == 2);

        // Opens the row's options menu, picks the item by its title and confirms the dialog that
        // follows. is_notify turning 1 and a doctor_unavailable push show that the patients were
        // told.
        host.row("recycle_availability", 0, "txt_options").popup("Notify patients").tap("button1");
        host.waitUntil("notified", () -> leaveOf(3, from.toString()).optInt("is_notify") == 1);
        assertNotNull(lastPush("doctor_unavailable"));
        host.back();
        // After going back, the row must show that the notification was sent.
        host.waitUntil("marked", () -> rowText("recycle_availability", 0).contains("Notification sent"));

        // Removing the leave deletes it on the server and brings the list back to its one seeded
        // row.
        host.row("recycle_availability", 0, "txt_options").popup("Remove").tap("button1");
        host.waitUntil("removed", () -> leaveOf(3, from.toString()) == null);
        host.waitUntil("list", () -> ((RecyclerView) host.view("recycle_availability")).getAdapter().getItemCount() == 1);
    }

    @Test
    public void doctorPostsNewsWithAPhotoAndRemovesIt() throws Exception {
        openNews();
        host.tap("fab");
        host.waitFor(HospitalNewsAddActivity.class);
        host.tap("lyt_doc_name").choose(1);
        host.waitUntil("posted as the doctor", () -> ((TextView) host.view("txt_doc_name")).getText().toString().contains("Amit Mehta"));
        host.type("txt_edit_title", "Free eye check-up").type("txt_message", "Eye check-up for children this Saturday.");

        // The file lives in the app's cache dir. The gallery provider below returns its path as
        // _data for the picked URI.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "eye-camp.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png());
        }
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // Registered under the media authority, so queries for the picked content URI reach this
        // provider and not the device's gallery.
        ShadowContentResolver.registerProviderInternal("media", gallery(picked, photo));
        host.tap("lyt_add_image").allowPermissions().choose(0); // choose from library
        // The library app is outside the app, so its result is handed to the form by hand, with
        // the picked URI as data.
        host.answer(2, Activity.RESULT_OK, new Intent().setData(picked));
        // (1/5) counts the attached photos. The progress marker must also be hidden, so the upload
        // has finished before the post is saved.
        host.waitUntil("photo uploaded", () -> host.text().contains("(1/5)") && !host.view("marker_progress").isShown());

        host.tap("btn_save").tap("button1");
        host.waitFor(HospitalNewsActivity.class);
        // The server gives the post its id, so the new post is found by its title.
        JSONObject post = store(st -> {
            for (JSONObject p : st.posts.values()) if (p.optString("title").equals("Free eye check-up")) return p;
            return null;
        });
        assertNotNull(post);
        assertEquals(1, post.getInt("profile_id"));
        int postId = post.getInt("id");
        // Exactly one media entry must point to the new post.
        assertEquals(1, (int) store(st -> (int) st.media.values().stream().filter(m -> m.optInt("post_id") == postId).count()));
        host.waitUntil("listed", () -> rowText("recycle_news", 0).contains("Free eye check-up"));

        host.row("recycle_news", 0, "txt_options").popup("Remove").tap("button1");
        // The removal is checked on the server first and then in the list.
        host.waitUntil("removed", () -> store(st -> !st.posts.containsKey(postId)));
        host.waitUntil("list", () -> !host.text().contains("Free eye check-up"));
    }

    @Test
    public void doctorSendsANotificationToAll() throws Exception {
        home(DOCTOR);
        host.drawer("nav_notification");
        host.waitFor(SendNotificationActivity.class);
        host.type("txt_title", "Clinic closed").type("txt_message", "The clinic is closed on Monday.");
        host.tap("btn_send").tap("button1");
        // A general push reaches the outbox only after the confirmation, so its fields are checked
        // here.
        host.waitUntil("sent", () -> lastPush("general") != null);
        JSONObject push = lastPush("general");
        assertEquals("Clinic closed", push.getString("title"));
        assertEquals("The clinic is closed on Monday.", push.getString("body"));
        // The recipient list holds the single entry "all".
        assertEquals("all", push.getJSONArray("to").getString(0));
        // After a send the form clears, so the title field ends up empty.
        host.waitUntil("form cleared", () -> ((TextView) host.view("txt_title")).getText().length() == 0);
    }

    @Test
    public void receptionistKeepsAChildsVaccinationRecord() throws Exception {
        home(RECEPTIONIST);
        host.drawer("nav_vaccination");
        host.waitFor(VaccinePatientsActivity.class);
        host.waitUntil("patients", () -> host.text().contains("Kabir Verma"));

        host.tap("fab");
        host.waitFor(VaccinePatientAddActivity.class);
        host.type("txt_patient_name", "Isha Desai").type("edit_patient_number", "9800000011");
        host.tap("btn_save");
        host.waitFor(VaccinePatientsActivity.class);
        // The id comes from the server, so the new patient is found by name. 0 means no match,
        // which the next assert rejects.
        int id = store(st -> {
            for (JSONObject p : st.vaccinePatients.values()) if (p.optString("name").equals("Isha Desai")) return p.optInt("id");
            return 0;
        });
        assertTrue(id > 0);
        // The number typed without a prefix is stored with +91.
        assertEquals("+919800000011", (String) store(st -> st.vaccinePatients.get(id).optString("mobile_number")));
        host.waitUntil("listed", () -> rowText("recycle_vaccine_patients", 0).contains("Isha Desai"));

        host.row("recycle_vaccine_patients", 0, null);
        host.waitFor(VaccinePatientInfoActivity.class);
        host.waitUntil("vaccines", () -> host.text().contains("BCG"));
        // The vaccine groups and the vaccines inside them share the id recycle_vaccine, so the
        // inner lookup starts from the first group's row and finds the inner list.
        View bcg = nestedRow(host.current().getWindow().getDecorView(), "recycle_vaccine", 0, "recycle_vaccine", 0);
        bcg.findViewById(R.id.lyt_vaccination_status).performClick();
        host.settle();
        host.tap("button1");
        // patientVaccines is keyed by patient id and vaccine id joined with "_". Here "<id>_1"
        // must become 1 after the positive button is tapped.
        host.waitUntil("BCG given", () -> Integer.valueOf(1).equals(store(st -> st.patientVaccines.get(id + "_1"))));

        host.menu("action_edit");
        host.waitFor(VaccinePatientAddActivity.class);
        assertEquals("Isha Desai", ((TextView) host.view("txt_patient_name")).getText().toString());
        host.type("txt_patient_name", "Isha R Desai");
        host.tap("btn_save");
        host.waitFor(VaccinePatientInfoActivity.class);
        host.waitUntil("renamed", () -> host.text().contains("Isha R Desai"));
        assertEquals("Isha R Desai", (String) store(st -> st.vaccinePatients.get(id).optString("name")));

        host.menu("action_remove").tap("button1");
        host.waitFor(VaccinePatientsActivity.class);
        // Removal takes the app back to the patient list, and the patient is gone from the store
        // as well.
        assertFalse(store(st -> st.vaccinePatients.containsKey(id)));
        host.waitUntil("gone from the list", () -> !host.text().contains("Isha R Desai"));
    }

    @Test
    public void staffChangesTheVendorsVaccineList() throws Exception {
        home(DOCTOR);
        host.drawer("nav_vaccination");
        host.waitFor(VaccinePatientsActivity.class);
        host.menu("action_vaccines");
        host.waitFor(VendorVaccinesListActivity.class);
        host.waitUntil("vaccines", () -> host.text().contains("BCG"));
        // Before any change, this vaccine is not in the vendor's list.
        assertFalse(host.text().contains("Hepatitis A 1"));

        host.menu("action_manage_vaccines");
        host.waitFor(VaccineMasterListActivity.class);
        View root = host.current().getWindow().getDecorView();
        // Index of the last group, taken once from the adapter. It is used for the inner lookup
        // and for the reload check after going back.
        int last = ((RecyclerView) host.view("recycle_vaccine")).getAdapter().getItemCount() - 1;
        host.waitUntil("all vaccines", () -> nestedRow(root, "recycle_vaccine", last, "recycle_vaccine", 0) != null);
        nestedRow(root, "recycle_vaccine", last, "recycle_vaccine", 0).findViewById(R.id.checkbox_vaccine).performClick(); // Hepatitis A 1
        // Checking a box adds that vaccine's id to vendorVaccines on the server. Unchecking BCG
        // below removes id 1.
        host.waitUntil("offered", () -> store(st -> st.vendorVaccines.contains(11)));
        nestedRow(root, "recycle_vaccine", 0, "recycle_vaccine", 0).findViewById(R.id.checkbox_vaccine).performClick(); // BCG
        host.waitUntil("withdrawn", () -> store(st -> !st.vendorVaccines.contains(1)));

        host.back();
        host.waitFor(VendorVaccinesListActivity.class);
        // Back on the vendor list, the reloaded rows must show the added vaccine in the last group
        // and no BCG in the first.
        host.waitUntil("reloaded", () -> rowText("recycle_vaccine", last).contains("Hepatitis A 1") && !rowText("recycle_vaccine", 0).contains("BCG"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doctorConnectsToPcByScanningItsCode() throws Exception {
        home(DOCTOR);
        host.drawer("nav_connect_to_pc");
        host.waitFor(ConnectToPCActivity.class);
        host.tap("btn_scan_code");
        host.waitFor(QrScanActivity.class);

        // The camera is not here: the PC's code is handed over as a picture from the library.
        Uri picture = Uri.parse("content://media/external/images/media/77");
        // A PNG of a QR code holding the PC's pairing text, made the same way a saved camera
        // picture would be.
        byte[] code = qrPng("PC-4821-7730");
        // Each time the picture URI is opened, the content resolver returns a new stream over
        // these bytes, so the scan screen can read the picture.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(code));
        // Choosing from the library starts an outside intent. Host.answer then returns the picture
        // URI with request code 2.
        host.tap("btn_choose_from_library");
        host.answer(2, Activity.RESULT_OK, new Intent().setData(picture));
        host.waitFor(ConnectToPCActivity.class);
        // pcPairings maps the scanned text to 1 once the server has paired it. The scan screen
        // goes back to the connect screen before that.
        host.waitUntil("paired", () -> Integer.valueOf(1).equals(store(st -> st.pcPairings.get("PC-4821-7730"))));
        // Lower-cased, so the match does not depend on how the status text is capitalised.
        host.waitUntil("connected", () -> host.text().toLowerCase().contains("connected"));
    }

    // ---- helpers ----

    /** Signs in and waits for the home screen's hospital list. */
    void home(String mobile) throws Exception {
        // signIn waits for the home screen of either role. waitFor then requires the doctor's home
        // screen.
        host.signIn(mobile);
        host.waitFor(DoctorMainActivity.class);
        host.waitUntil("hospitals", () -> host.view("recycle_hospitals").isShown());
    }

    /** Taps a department row of a hospital on the home screen and waits for its shift screen. */
    void openDepartment(int hospital, int department) {
        View root = host.current().getWindow().getDecorView();
        // Outer row of hospitals, then inner row of that hospital's departments. The click goes to
        // the department layout, not the row view.
        nestedRow(root, "recycle_hospitals", hospital, "recycle_departments", department)
                .findViewById(R.id.lyt_department_doctor).performClick();
        host.settle();
        host.waitFor(DoctorHospitalShiftsActivity.class);
    }

    /**
     * Builds the server's id of a shift: department doctor times 100, plus today's ISO weekday
     * (Monday 1 to Sunday 7) times 10, plus the slot. For example, department doctor 1, slot 1 on
     * a Sunday gives 100 + 70 + 1 = 171. Because today's weekday is used, tests act on the shifts
     * of the day they run, without depending on the time.
     */
    static int shiftId(int departmentDoctor, int slot) {
        return departmentDoctor * 100 + LocalDate.now().getDayOfWeek().getValue() * 10 + slot;
    }

    /**
     * Runs the read while holding the Store's monitor, since the server changes it from its own
     * threads. Callers poll this inside waitUntil, so each check sees a consistent store.
     */
    static <T> T store(java.util.function.Function<Store, T> read) {
        Store st = Host.server.store();
        synchronized (st) {
            return read.apply(st);
        }
    }

    void waitState(int shift, String key, Object value) {
        // Reads one key of today's state for the shift and compares it with equals. The expected
        // value must have the stored type: an Integer for 15, a Boolean for true, a String for a
        // status.
        host.waitUntil(key + " = " + value, () -> value.equals(store(st -> st.state(shift, LocalDate.now().toString(), false).opt(key))));
    }

    /** From the doctor's home to the hospital news list, loaded. */
    void openNews() throws Exception {
        home(DOCTOR);
        host.drawer("nav_news");
        host.waitFor(HospitalNewsActivity.class);
        host.waitUntil("news", () -> host.text().contains("New NICU wing opened"));
    }

    void waitShown(String id) {
        // Host.view throws AssertionError while the view is absent. waitUntil treats that as not
        // yet, so this also waits for the view to appear.
        host.waitUntil(id, () -> host.view(id).isShown());
    }

    void waitText(String id, String text) {
        host.waitUntil(id + " = " + text, () -> ((TextView) host.view(id)).getText().toString().equals(text));
    }

    static JSONObject appointment(int shift, int token) {
        return store(st -> {
            // The first of today's held appointments with that token number, or null while it is
            // not booked.
            for (JSONObject a : st.held(shift, LocalDate.now().toString())) if (a.optInt("token_no") == token) return a;
            return null;
        });
    }

    static JSONObject leaveOf(int doctor, String from) {
        return store(st -> {
            for (JSONObject u : st.unavailabilities.values()) {
                // Matches the doctor's user id and the ISO from date. Null once the leave is
                // removed.
                if (u.optInt("doctor_user_id") == doctor && u.optString("from_date").equals(from)) return u;
            }
            return null;
        });
    }

    static JSONObject lastPush(String type) {
        JSONArray outbox = Host.server.outbox();
        // Scans from the end, so the newest push of that type is returned.
        for (int i = outbox.length() - 1; i >= 0; i--) {
            if (outbox.optJSONObject(i).optJSONObject("data").optString("notificationType").equals(type)) return outbox.optJSONObject(i);
        }
        return null;
    }

    /** The current page's view of a pager holding fragments. */
    View page(String pagerId) {
        // ViewPager also keeps neighbouring pages as children. The current one is found by
        // comparing the private position field of each child's layout params, read by reflection,
        // with getCurrentItem. Decor children such as tab strips are skipped.
        ViewPager pager = (ViewPager) host.view(pagerId);
        try {
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                ViewPager.LayoutParams params = (ViewPager.LayoutParams) child.getLayoutParams();
                if (!params.isDecor && position.getInt(params) == pager.getCurrentItem()) return child;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Throwing AssertionError when no page matches lets callers poll page() inside waitUntil.
        throw new AssertionError("no current page in " + pagerId);
    }

    /** Row {@code position} of the list with that id under root, brought into view, or null while not there. */
    View rowIn(View root, String listId, int position) {
        // Looks up the id only in the app's package, unlike Host.id, and only below root, so
        // nested lists with the same id are kept apart.
        RecyclerView list = root.findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(listId, "id", RuntimeEnvironment.getApplication().getPackageName()));
        // Null while the list, its adapter or enough rows are not there yet, so callers can use it
        // as a wait condition.
        if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() <= position) return null;
        // Only bound rows have view holders, so the list scrolls first and settle lays the row out
        // before the lookup.
        list.scrollToPosition(position);
        host.settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    View nestedRow(View root, String outer, int outerPosition, String inner, int innerPosition) {
        View row = rowIn(root, outer, outerPosition);
        // The inner list is searched under the outer row's view, so each row finds its own inner
        // list.
        return row == null ? null : rowIn(row, inner, innerPosition);
    }

    String rowText(String listId, int position) {
        View row = rowIn(host.current().getWindow().getDecorView(), listId, position);
        // An empty string while the row is absent, so a contains check simply fails and the wait
        // goes on.
        return row == null ? "" : textOf(row);
    }

    static String textOf(View view) {
        StringBuilder out = new StringBuilder();
        // Checks each view's own visibility and recurses, so any text under a hidden parent is
        // left out. Each text ends with a newline.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(textOf(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Sets the open date picker to a date and taps OK, as a person would. */
    void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so LocalDate's month is lowered by one: month 3 is set
        // as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        host.settle();
        // Confirms with the picker's positive button, so the screen gets the date the way a person
        // would set it.
        host.tap("button1");
    }

    /** The gallery of the device: answers the picked picture's file path as MediaStore does. */
    static ContentProvider gallery(Uri picked, File file) {
        // Only query has work to do. It returns a _data column holding the file path for the
        // picked URI and an empty cursor for any other URI. The write methods change nothing.
        return new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
                if (uri.equals(picked)) cursor.addRow(new Object[]{file.getAbsolutePath()});
                return cursor;
            }
            @Override public String getType(Uri uri) { return "image/png"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
    }

    static byte[] png() {
        // A 64×48 PNG in one colour. Only a readable image is needed, not particular content.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A picture of a QR code holding the text, as a phone's camera would save it. */
    static byte[] qrPng(String text) throws Exception {
        // encode gives a 300×300 matrix of on and off cells. Each cell becomes one black or white
        // pixel of the bitmap.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Reads the QR code shown in a bitmap. */
    static String read(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells ZXing that the bitmap holds only an upright code with no background.
        // The reader then skips searching for the code within the picture.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void newsRemovalThatFailsClosesTheProgressDialog() throws Exception {
        openNews();
        // An empty canned reply for the delete request makes the removal fail.
        Host.server.answers.put("vendor/feed/delete", "");
        host.row("recycle_news", 0, "txt_options").popup("Remove").tap("button1");
        waitServerError();
        // The progress dialog shown for the removal must be closed once the error toast is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newsFormKeepsACameraPhotoOverARecreationAndReportsABadReply() throws Exception {
        openNews();
        host.tap("fab");
        host.waitFor(HospitalNewsAddActivity.class);
        host.tap("lyt_add_image").allowPermissions().choose(1); // take a photo
        // The camera intent goes outside the app, so Host only records it. The test writes the PNG
        // itself to the EXTRA_OUTPUT location where the camera would save.
        Uri output = host.lastOutside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(ImageUtils.getFileFromUri(output))) {
            out.write(png());
        }
        host.current().recreate(); // the system recreates the form while the camera app is open
        host.settle();
        // Request code 1 with no data. The form must take the photo from the output location it
        // kept through the recreation.
        host.answer(1, Activity.RESULT_OK, null);
        host.waitUntil("photo uploaded", () -> host.text().contains("(1/5)") && !host.view("marker_progress").isShown());

        host.type("txt_edit_title", "Free eye check-up").type("txt_message", "Eye check-up for children this Saturday.");
        // A reply that cannot be read as JSON for the create request must end in the server error
        // toast.
        Host.server.answers.put("vendor/feed/create", "oops");
        host.tap("btn_save").tap("button1");
        waitServerError();
    }

    @Test
    public void shiftSettingsRefuseAZeroTokenTimeAndReportABadReply() throws Exception {
        home(DOCTOR);
        openDepartment(1, 0);
        host.tap("btn_manage_shift");
        host.waitFor(DoctorShiftManageActivity.class);
        host.type("token_time", "0");
        // A token time of zero gives zero tokens and disables save.
        assertEquals("0", ((TextView) host.view("txt_tokens_count")).getText().toString());
        assertFalse(host.view("btn_save").isEnabled());

        host.type("token_time", "20");
        // An unreadable reply to the doctor request makes the save report the server error.
        Host.server.answers.put("doctor/", "oops");
        host.tap("btn_save");
        waitServerError();
    }

    @Test
    public void appointmentHistoryWithoutDoctorsOrWithABadReply() throws Exception {
        home(DOCTOR);
        // Launched directly with an empty hospitals list, to reach the screen's no-data case
        // without the drawer.
        host.launch(DrAppointmentHistoryFilterActivity.class, new Intent().putParcelableArrayListExtra("hospitals", new ArrayList<Clinic>()));
        assertTrue(host.view("txt_no_data").isShown());
        host.back();

        host.drawer("nav_appointment_history");
        host.waitFor(DrAppointmentHistoryFilterActivity.class);
        Host.server.answers.put("doctor/", "oops");
        host.tap("btn_show_appointments");
        host.waitFor(DrAppointmentHistoryActivity.class);
        waitServerError();
        // After the failed load, the loading text must no longer be shown.
        assertFalse(host.view("text_loading").isShown());
    }

    @Test
    public void vaccinationPatientsLoadTheNextPageOnScroll() throws Exception {
        // Adds nine vaccination patients under the store's lock before sign-in. With the seeded
        // ones, the first page stops at 10 rows and the next page brings the total to 12.
        synchronized (Host.server.store()) {
            for (int id = 101; id <= 109; id++) {
                Host.server.store().vaccinePatients.put(id, Store.o("id", id, "name", "Child " + id, "mobile_number", "+919800000011",
                        "dob", LocalDate.now().minusDays(100).toString(), "created_by", 4));
            }
        }
        home(RECEPTIONIST);
        host.drawer("nav_vaccination");
        host.waitFor(VaccinePatientsActivity.class);
        RecyclerView list = (RecyclerView) host.view("recycle_vaccine_patients");
        host.waitUntil("first page", () -> list.getAdapter().getItemCount() == 10);
        // Scrolling to the last row of the first page starts loading the next page.
        list.scrollToPosition(9);
        host.settle();
        host.waitUntil("second page", () -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 10000); // a finger's scroll reaches the rows the page appended
        host.settle();
        // The twelfth row must be bound, so the rows added by the second page can be reached.
        assertNotNull(list.findViewHolderForAdapterPosition(11));
    }

    void waitServerError() {
        // Compares the latest toast with the app's server_error string, read from resources, so
        // the check does not depend on the wording.
        host.waitUntil("server error", () -> RuntimeEnvironment.getApplication().getString(R.string.server_error)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A row bound again for an appointment without shift, hospital and doctor keeps neither the earlier tap nor a hidden case button. */
    @Test
    public void aRecycledAppointmentRowShowsOnlyItsOwnAppointment() throws Exception {
        // The launched activity serves as the context for adapters built by hand, without going
        // through a screen that lists appointments.
        Activity screen = host.launch(MaintenanceActivity.class, new Intent());
        // Takes the first stored appointment with its nested data. The copy then loses shift,
        // facility and doctor.
        JSONObject full = store(st -> st.appointmentFull(st.appointments.values().iterator().next()));
        JSONObject bare = Store.copy(full);
        bare.remove("shift");
        bare.remove("facility");
        bare.remove("doctor");
        AppointmentAdapter adapter = new AppointmentAdapter(screen, "BY_HOSP_DOC_MOBILE");
        adapter.setAppointments(new ArrayList<>(List.of(new Appointment(full), new Appointment(bare))));
        // One holder bound twice plays a recycled row. After binding the bare appointment, no
        // click listener from the first bind may remain, and txt_is_new_case_1 must be visible
        // again.
        AppointmentAdapter.AppointmentViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertFalse(row.itemView.hasOnClickListeners());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.txt_is_new_case_1).getVisibility());
    }

    /** Shift pagers given their data anew (a reload, another doctor or day) build new pages instead of returning the earlier ones. */
    @Test
    public void shiftPagersGivenNewDataBuildNewPages() throws Exception {
        home(RECEPTIONIST);
        openDepartment(0, 0);
        Clinic hospital = host.current().getIntent().getParcelableExtra("hospital");
        ListTabPagerAdapter shifts = (ListTabPagerAdapter) ((ViewPager) host.view("shift_info_pager")).getAdapter();
        // getItem is called directly so that fragment identity can be compared before and after
        // the same data is set again.
        Fragment shown = shifts.getItem(0);
        shifts.setSchedule(hospital, 0);
        assertNotSame(shown, shifts.getItem(0));

        android.support.v4.app.FragmentManager fragments = ((FragmentActivity) host.current()).getSupportFragmentManager();
        ScheduleTabPagerAdapter tokens = new ScheduleTabPagerAdapter(fragments, host.current());
        tokens.setSchedule(hospital, 0);
        shown = tokens.getItem(0);
        tokens.setSchedule(hospital, 0);
        assertNotSame(shown, tokens.getItem(0));

        // The same check for the history pager: new entries must give a new first page, not the
        // one cached for the earlier label.
        JsonTabPagerAdapter history = new JsonTabPagerAdapter(fragments, host.current());
        history.setEntries(new JSONArray("[{\"label\": \"Morning\", \"appointments\": []}]"));
        shown = history.getItem(0);
        history.setEntries(new JSONArray("[{\"label\": \"Evening\", \"appointments\": []}]"));
        assertNotSame(shown, history.getItem(0));
    }

    /** A leave row bound again for a doctor without a picture shows the default picture, not the earlier doctor's. */
    @Test
    public void aRecycledLeaveRowDropsTheEarlierDoctorsPicture() throws Exception {
        Activity screen = host.launch(MaintenanceActivity.class, new Intent());
        // One leave wrapped twice, once with a doctor who has a picture and once with a doctor
        // whose profile_pic_thumb is empty.
        JSONObject leave = store(st -> st.unavailabilityJson(st.unavailabilities.get(1)));
        JSONObject pictured = store(st -> st.doctorJson(1));
        JSONObject noPicture = store(st -> st.doctorJson(2));
        noPicture.getJSONObject("profile").put("profile_pic_thumb", "");
        Unavailability withPicture = new Unavailability(leave);
        withPicture.setDoctor(new Doctor(pictured));
        Unavailability without = new Unavailability(leave);
        without.setDoctor(new Doctor(noPicture));
        DoctorAvailabilityAdapter adapter = new DoctorAvailabilityAdapter(screen, "FRONT_END");
        adapter.setAvailabilities(new ArrayList<>(List.of(withPicture, without)));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        ImageView picture = row.itemView.findViewById(R.id.doc_image);
        adapter.onBindViewHolder(row, 0);
        // The picture loads later, so the test waits until the default drawable has been replaced
        // before rebinding the row.
        host.waitUntil("picture", () -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.doctor_male);
        adapter.onBindViewHolder(row, 1);
        host.settle();
        // After the rebind, the row must show the default drawable again, not the first doctor's
        // picture.
        assertEquals(R.drawable.doctor_male, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    /** An upload the server answers with an error gives the photo slot back and says so. */
    @Test
    public void aNewsPhotoTheServerRefusesIsGivenBack() throws Exception {
        openNews();
        host.tap("fab");
        host.waitFor(HospitalNewsAddActivity.class);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "eye-camp.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png());
        }
        Uri picked = Uri.parse("content://media/external/images/media/42");
        ShadowContentResolver.registerProviderInternal("media", gallery(picked, photo));
        // An empty reply for the image upload makes it fail.
        Host.server.answers.put("vendor/feed/upload/img", "");
        host.tap("lyt_add_image").allowPermissions().choose(0);
        host.answer(2, Activity.RESULT_OK, new Intent().setData(picked));
        String failed = RuntimeEnvironment.getApplication().getString(R.string.err_upload_failed);
        // The failure toast and the count back at (0/5) show that the photo slot was given back.
        host.waitUntil("upload failed", () -> failed.equals(ShadowToast.getTextOfLatestToast()) && host.text().contains("(0/5)"));
    }

    @Test
    public void shiftRequestsThatFailCloseThePleaseWaitDialogAndTheShiftComesBackWhenRecreated() throws Exception {
        home(DOCTOR);
        openDepartment(1, 0);
        waitShown("btn_start_emergency");
        // An empty reply for the shift requests makes each action below fail.
        Host.server.answers.put("doctor/1/shift/", "");
        for (String button : new String[]{"btn_start_shift", "btn_start_emergency", "btn_cancel_shift"}) {
            // Reset for each button, so that button's own toast is what ends the wait.
            org.robolectric.shadows.ShadowToast.reset();
            host.tap(button).tap("button1");
            host.waitUntil(button + " failed", () -> org.robolectric.shadows.ShadowToast.shownToastCount() > 0);
            assertFalse(button, ShadowDialog.getLatestDialog().isShowing());
        }

        // After three failed changes, a recreated screen shows the shift as not started again.
        host.recreate();
        waitShown("btn_start_shift");
    }

    @Test
    public void historyAndAPatientsViewOnlyProfileComeBackWhenRecreated() throws Exception {
        home(DOCTOR);
        host.drawer("nav_appointment_history");
        host.waitFor(DrAppointmentHistoryFilterActivity.class);
        host.tap("lyt_date_day");
        pickDate(LocalDate.now().minusDays(7));
        host.tap("btn_show_appointments");
        host.waitFor(DrAppointmentHistoryActivity.class);
        host.waitUntil("history", () -> host.view("lyt_container").isShown());
        host.recreate();
        host.waitUntil("history", () -> host.view("lyt_container").isShown());
        host.page("shift_pager", 0);
        View morning = page("shift_pager");
        host.waitUntil("tokens", () -> rowIn(morning, "list_tokens", 3) != null);
        assertTrue(textOf(rowIn(morning, "list_tokens", 3)).contains("Kabir Verma"));

        rowIn(morning, "list_tokens", 3).performClick(); // token 4, Kabir Verma
        host.settle();
        // The profile request gets an empty reply, so the details screen stops loading without a
        // profile.
        Host.server.answers.put("profile/mobile", "");
        host.tap("txt_more_details");
        host.waitFor(PatientDetailsAppointmentsActivity.class);
        host.waitUntil("failed profile", () -> !page("patient_details_pager").findViewById(R.id.text_loading).isShown());

        // Clears the canned replies, so the recreated details screen loads the real profile.
        Host.server.answers.clear();
        host.recreate();
        host.waitUntil("profile", () -> "Sita Verma".equals(((TextView) page("patient_details_pager").findViewById(R.id.txt_user_name)).getText().toString()));
        // The profile is view-only: tapping gender, date of birth or address must not leave a
        // dialog open.
        for (String row : new String[]{"lyt_gender", "lyt_dob", "lyt_address"}) {
            host.tap(row);
            assertFalse(row, ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
