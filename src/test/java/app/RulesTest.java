package app;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.docalarm.sanganichildrenhospital.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prefs.AppPrefs;
import app.util.PermissionManager;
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

        PermissionManager manager = new PermissionManager(activity, permissions, 7);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        manager.setCallback(callback);
        assertEquals(List.of("granted"), answers);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        answers.clear();
        manager.setCallback(callback);
        assertEquals(List.of(), answers);
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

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
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.launch(SplashActivity.class, new Intent());
        host.waitFor(PatientMainActivity.class);
    }

    @Test
    public void newsFromANotificationIsHighlightedWhateverItsId() {
        synchronized (Host.server.store()) {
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
        host.launch(MaintenanceActivity.class, new Intent());
        host.back();
        host.view("btn_update_app").performClick();
        assertEquals("market://details?id=com.docalarm.sanganichildrenhospital",
                shadowOf(update).getNextStartedActivity().getDataString());
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    static int background(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lyt_news);
        return ((ColorDrawable) row.getBackground()).getColor();
    }
}
