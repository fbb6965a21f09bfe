/*
 * Drives whole screens through Host against a stub server that is started before each test, then
 * checks rules of the base class and the helpers directly. The screen tests sign in, open
 * activities, tap views and wait on what is shown. Several tests change the server's store or its
 * canned answers, always while holding the store's lock. Other tests call helpers directly:
 * PermissionManager, parcelable models, CountdownTimer, the date and image utilities,
 * RequestManager and NotificationHelper.
 */
package app;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.model.Appointment;
import app.model.Clinic;
import app.model.VaccineGroup;
import app.model.Doctor;
import app.model.Post;
import app.model.Shift;
import app.model.Vaccine;
import app.prefs.AppPrefs;
import app.util.PermissionManager;
import app.util2.AppointmentBookingDialog;
import app.util2.CountdownTimer;
import app.util2.DateUtils;
import app.util2.ImageUtils;
import app.util2.NotificationHelper;
import app.util2.RequestManager;
import app.util2.VaccinationHelper;
import com.evtaNex.AppointmentDetailsActivity;
import com.evtaNex.HospitalNewsActivity;
import com.evtaNex.MaintenanceActivity;
import com.evtaNex.PatientMainActivity;
import com.evtaNex.SplashActivity;
import com.evtaNex.UpdateAppActivity;
import com.evtaNex.VaccinePatientAddActivity;
import com.evtaNex.VaccinePatientInfoActivity;
import com.evtaNex.VaccinePatientsActivity;
import host.Host;
import stubserver.Store;

/** The rules the jobs rest on that were mended in the base class and the gaps of the first commit. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own Host.
     */
    final Host host = new Host();

    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    /** Flags set through one screen's prefs field are seen through the other screens' appPreferences. */
    @Test
    public void savedChildIsReloadedOnTheScreensBelow() throws Exception {
        host.signIn("9800000006");
        host.launch(VaccinePatientsActivity.class, new Intent().putExtra("referrer", "FRONT_END"));
        host.waitUntil("children", () -> host.texts().contains("Aarav Shah"));
        host.row("recycle_vaccine_patients", 0, "lyt_vaccine_patient");
        host.waitFor(VaccinePatientInfoActivity.class);
        host.menu("action_edit");
        host.waitFor(VaccinePatientAddActivity.class);
        // The name is typed over the old one and saved. The details screen and then the list,
        // reached with back, must both show the new name.
        host.type("txt_patient_name", "Aarav R. Shah").tap("btn_save");

        host.waitFor(VaccinePatientInfoActivity.class);
        host.waitUntil("new name on the details", () -> host.texts().contains("Aarav R. Shah"));
        host.back();
        host.waitFor(VaccinePatientsActivity.class);
        host.waitUntil("new name in the list", () -> host.texts().contains("Aarav R. Shah"));
    }

    @Test
    public void permissionManagerAsksOnlyWhenNeededAndSortsTheAnswer() {
        Activity activity = host.launch(MaintenanceActivity.class, new Intent());
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> answers = new ArrayList<>();
        PermissionManager.PermissionCallback callback = new PermissionManager.PermissionCallback() {
            public void onPermissionGranted() { answers.add("granted"); }
            public void onPermissionDenied(String[] denied) { answers.add("denied " + Arrays.toString(denied)); }
            public void onRationaleNeeded() { answers.add("rationale"); }
            public void onPermanentlyDenied() { answers.add("permanently denied"); }
        };

        // Request code 7 is what onPermissionsResult must match. Building the manager asks for
        // nothing, as the assert after it shows.
        PermissionManager manager = new PermissionManager(activity, permissions, 7);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // With both permissions granted, setting the callback answers granted at once and sends no
        // request.
        manager.setCallback(callback);
        assertEquals(List.of("granted"), answers);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        answers.clear();
        // With the camera denied, setting the callback requests the whole array and answers
        // nothing until a result arrives.
        manager.setCallback(callback);
        assertEquals(List.of(), answers);
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Code 8 adds nothing. Code 7 then gives: all granted adds granted; the camera denied
        // while a rationale should be shown adds its denied line and rationale; the camera denied
        // with no rationale adds its denied line and permanently denied. That makes the five
        // answers below, in order.
        manager.onPermissionsResult(8, permissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        manager.onPermissionsResult(7, permissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        manager.onPermissionsResult(7, permissions, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        manager.onPermissionsResult(7, permissions, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals(List.of("granted", "denied [android.permission.CAMERA]", "rationale",
                "denied [android.permission.CAMERA]", "permanently denied"), answers);
    }

    /** Offline, an initialised app goes from the splash to the home screen, logging a user id never stored. */
    @Test
    public void splashGoesOnBeforeAnyUserIdIsStored() {
        new AppPrefs().markAppInitialized();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, UpdateChecker.isUpdateRequired returns false, so the splash has
        // no online check to wait for.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.launch(SplashActivity.class, new Intent());
        host.waitFor(PatientMainActivity.class);
    }

    @Test
    public void newsFromANotificationIsHighlightedWhateverItsId() {
        synchronized (Host.server.store()) {
            // Post 300 is added beside the stored posts. The screen opens with select_news_id 300,
            // and only row 0 must get the highlight color while row 1 keeps plain white.
            Host.server.store().posts.put(300, Store.o("id", 300, "title", "Blood donation camp", "body", "On Sunday at Kalawad Road.",
                    "created_at", Store.now()));
        }
        host.launch(HospitalNewsActivity.class, new Intent().putExtra("referrer", "FRONT_END").putExtra("select_news_id", 300));
        host.waitUntil("news", () -> host.texts().contains("Blood donation camp") && host.texts().contains("New NICU wing opened"));
        RecyclerView list = (RecyclerView) host.view("recycle_news");
        assertEquals(color(R.color.colorWhiteGrey), background(list, 0));
        assertEquals(color(R.color.colorWhite), background(list, 1));
    }

    /** BaseActivity keeps MyApplication's current activity, through which AppUtils starts the Play Store. */
    @Test
    public void helpersStartFromTheScreenShownNow() {
        Activity update = host.launch(UpdateAppActivity.class, new Intent());
        // Maintenance is opened over the update screen and then closed with back, so the update
        // screen is shown again when its button is clicked. The started intent is read from that
        // update screen.
        host.launch(MaintenanceActivity.class, new Intent());
        host.back();
        host.view("btn_update_app").performClick();
        assertEquals("market://details?id=com.docalarm.sanganichildrenhospital",
                shadowOf(update).getNextStartedActivity().getDataString());
    }

    /**
     * Resolves a color resource to the int that ColorDrawable.getColor returns, so the two can be
     * compared.
     */
    static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    static int background(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this is
        // called only after the list has shown its rows.
        View row = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lyt_news);
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void postsAndVaccinesWithoutADoctorOrIntervalGoInAParcel() throws Exception {
        Parcel parcel = Parcel.obtain();
        new Post(new JSONObject("{\"id\": 1, \"title\": \"Camp\", \"body\": \"Sunday\", \"created_at\": \"2026-01-01 10:00:00\","
                + " \"profile_id\": null, \"media\": [], \"doctor\": null}")).writeToParcel(parcel, 0);
        Vaccine vaccine = new Vaccine(new JSONObject("{\"id\": 2, \"name\": \"BCG\"}"));
        // A vaccine without an interval is grouped on its own, and that group is written to the
        // same parcel right after the post. After rewinding, both are read back in the order they
        // were written. The null profile id and the null interval must both survive the round
        // trip.
        VaccinationHelper.groupByInterval(new ArrayList<>(List.of(vaccine))).get(0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNull(Post.CREATOR.createFromParcel(parcel).getProfileId());
        assertNull(VaccineGroup.CREATOR.createFromParcel(parcel).getVaccines().get(0).getInterval());
    }

    /** A token the queue has passed whose patient was never marked keeps its "booked" status on the staff sheet. */
    @Test
    public void staffOpenAPassedTokenThatIsStillBooked() {
        Activity activity = host.launch(MaintenanceActivity.class, new Intent());
        AppointmentBookingDialog sheet = new AppointmentBookingDialog(activity, true);
        sheet.setBookingSource("BY_HOSP_DOC_MOBILE");
        Shift shift = new Shift();
        // The queue stands at token 5 and token 3 is opened, so the token has passed. Its
        // appointment is still booked, and the status line must give the long booked text.
        shift.setCurrentTokenNo(5);
        sheet.setShift(shift);
        Appointment booked = new Appointment();
        booked.setStatus("booked");
        booked.setPatientName("Aarav Shah");
        booked.setPatientMobileNumber("+919800000006");
        sheet.openForTokenAndAppointment(3, booked);
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.txt_token_status);
        assertEquals(activity.getString(R.string.token_status_booked_long), status.getText().toString());
    }

    /** A closed screen stops following the live queue of its shift. */
    @Test
    public void closedAppointmentStopsFollowingTheQueue() throws Exception {
        // The key joins today's date with shift id 999, the id set on the shift below.
        String document = "shiftTokens/" + DateUtils.getCurrentDate() + "_999";
        synchronized (Host.server.store()) {
            Host.server.store().docs.put(document, Store.o("current_token_no", 2, "status", "started"));
        }
        Appointment appointment = new Appointment();
        appointment.setDoctor(new Doctor());
        appointment.setFacility(new Clinic());
        Shift shift = new Shift();
        shift.setId(999);
        shift.setLabel("Morning");
        appointment.setShift(shift);
        // Opening the screen with the appointment must copy the token value 2 from the document
        // into the shift. After back, the document moves to 3. Once the sleep has passed and
        // pending work has settled, the shift must still hold 2.
        host.launch(AppointmentDetailsActivity.class, new Intent().putExtra("token", appointment));
        host.waitUntil("queue followed", () -> shift.getCurrentTokenNo() == 2);
        host.back();
        synchronized (Host.server.store()) {
            Host.server.store().docs.put(document, Store.o("current_token_no", 3, "status", "started"));
        }
        Thread.sleep(4500);
        host.settle();
        assertEquals(2, shift.getCurrentTokenNo());
    }

    @Test
    public void countdownRunsOnceAndPausesAtOnce() throws Exception {
        List<Integer> ticks = new ArrayList<>();
        CountdownTimer countdown = new CountdownTimer(60, new CountdownTimer.CountdownListener() {
            public void onStart() { }
            public void onTick(int secondsLeft, String timeText) { ticks.add(secondsLeft); }
            public void onPause() { }
            public void onFinish() { }
        });
        // The second start must not add a second timer. After 1.5 s only the single tick at 59 may
        // have arrived.
        countdown.start();
        countdown.start();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(59), ticks);

        // After finish, a start followed at once by pause gives no tick in 1.5 s. Resume then
        // ticks again from 59, so the list becomes 59, 59.
        countdown.finish();
        countdown.start();
        countdown.pause();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(59), ticks);
        countdown.resume();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        countdown.finish();
        assertEquals(List.of(59, 59), ticks);
    }

    /** A news time at 12:30 is half past noon, and a photo taken at 15 o'clock is named so. */
    @Test
    public void timesAfterNoonKeepTheirHour() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        noon.set(Calendar.SECOND, 0);
        // Moves 12:30 to the day before when it is still ahead today. The 24-hour stamp and the
        // Date must then format alike, so 12:30 is read as half past noon.
        if (noon.getTimeInMillis() > System.currentTimeMillis()) noon.add(Calendar.DATE, -1);
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(noon.getTime());
        assertEquals(DateUtils.formatRelativeTime(noon.getTime()), DateUtils.formatRelativeTimeDefault(stamp));

        TimeZone zone = TimeZone.getDefault();
        try {
            // Picks a UTC offset in -12..+11 that makes the local hour 15 now. For example, at UTC
            // hour 9, floorMod(15 - 9 + 12, 24) - 12 = 6, and UTC+6 gives 15. Characters 13 and 14
            // of the file name must then read 15.
            int offset = Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
            assertEquals("15", ImageUtils.createImageFile().getName().substring(13, 15));
        } finally {
            // Restores the default zone so that later tests see the usual clock.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPickedImageTheGalleryDoesNotKnowIsSkipped() {
        host.launch(MaintenanceActivity.class, new Intent());
        // The content URI points to an image the test media store does not hold, so the File
        // returned must not exist.
        assertFalse(ImageUtils.getFileFromUri(Uri.parse("content://media/external/images/media/5")).exists());
    }

    @Test
    public void requestQueueKeepsNoScreen() throws Exception {
        host.signIn("9800000006");
        // Reads the private static field by reflection: after sign-in it must hold the Application
        // itself, not an activity.
        Field context = RequestManager.class.getDeclaredField("appContext");
        context.setAccessible(true);
        assertSame(RuntimeEnvironment.getApplication(), context.get(null));
    }

    @Test
    public void removingAChildAnsweredWithGarbageSaysSo() throws Exception {
        host.signIn("9800000006");
        host.launch(VaccinePatientsActivity.class, new Intent().putExtra("referrer", "FRONT_END"));
        host.waitUntil("children", () -> host.texts().contains("Aarav Shah"));
        host.row("recycle_vaccine_patients", 0, "lyt_vaccine_patient");
        host.waitFor(VaccinePatientInfoActivity.class);
        // Requests to this path are answered with "oops" instead of JSON. Confirming the removal
        // with the dialog's positive button must show the unexpected-error toast.
        Host.server.answers.put("vaccination/patient/", "oops");
        host.menu("action_remove");
        host.tap("button1");
        String error = RuntimeEnvironment.getApplication().getString(R.string.unexpected_error);
        host.waitUntil("error shown", () -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Two pushes shown a second apart each open with their own type and data. */
    @Test
    public void eachNotificationOpensWithItsOwnData() throws Exception {
        for (String type : new String[]{"news", "blog"}) {
            // A new helper is used for each push, a little over a second apart. Each content
            // intent's notification_type extra is then collected, sorted so that the order in
            // which the manager lists notifications does not matter.
            NotificationHelper helper = new NotificationHelper(RuntimeEnvironment.getApplication());
            helper.setTitle(type);
            helper.setData(Map.of("notificationType", type, "metaData", "{\"id\": 3}", "accountType", "doctor"));
            helper.show();
            Thread.sleep(1100);
        }
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<String> types = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            types.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification_type"));
        }
        types.sort(null);
        assertEquals(List.of("blog", "news"), types);
    }
}
