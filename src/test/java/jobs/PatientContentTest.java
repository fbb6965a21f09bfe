/*
 * Drives the patient's content screens end to end under Robolectric, and checks both what each
 * screen shows and what the server Store ends up holding. Each test starts the server in setUp. It
 * then signs in through Host and reaches its screen from the home tiles, tapping and paging by
 * view id names. Tests that change server data first seed Store while holding its lock. The
 * helpers at the end find views by a predicate, climb from a text to its RecyclerView row, decode
 * the HTML a WebView was given and pick the visible pager fragment. Two tests bind adapters
 * directly on a MaintenanceActivity to check recycled rows.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import adapter.DoctorAdapter;
import adapter.HospitalMediaAdapter;
import app.model.Clinic;
import app.model.ClinicMedia;
import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.HospitalDetailsActivity;
import com.evtaNex.HospitalNewsActivity;
import com.evtaNex.HospitalsListActivity;
import com.evtaNex.MaintenanceActivity;
import com.evtaNex.MediaViewerActivity;
import com.evtaNex.MedicinesActivity;
import com.evtaNex.MyFirebaseMessagingService;
import com.evtaNex.SplashActivity;
import com.evtaNex.VaccinePatientAddActivity;
import com.evtaNex.VaccinePatientInfoActivity;
import com.evtaNex.VaccinePatientsActivity;
import com.evtaNex.VendorBlogDetailsActivity;
import com.evtaNex.VendorBlogsActivity;
import com.google.firebase.messaging.RemoteMessage;
import host.Host;
import stubserver.Store;

/**
 * A patient's content screens, each opened from where the app opens it: hospital details and its media
 * viewer, hospital news (also from a news push), blogs, emergency medicines and the children's vaccination
 * records.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientContentTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own Host and
     * no navigation state carries from one test to the next.
     */
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the server and the Store the tests read and write are
        // reachable before any sign-in or seeding.
        Host.startServer();
    }

    /** Signs in as the seed patient Ravi Shah and waits for the home tiles. */
    void home() throws Exception {
        // Signs in with the seed patient's number. The vaccination test depends on this, because
        // it expects that number on the add screen and in the stored record.
        host.signIn("9800000006");
        // Later steps look tiles up by id name, so the flow waits until the tile container is
        // actually shown rather than tapping right after sign-in.
        host.waitUntil("home tiles", () -> host.view("lyt_home_options").isShown());
    }

    @Test
    public void hospitalDetailsShowDetailsAndDoctorsAndCallAndMap() throws Exception {
        home();
        // Hospital details are reached through the hospital list, by tapping the info layout
        // inside row 0.
        host.tap("lyt_hospital_info");
        host.waitFor(HospitalsListActivity.class);
        host.row("recycle_hospitals", 0, "lyt_hospital_info");
        host.waitFor(HospitalDetailsActivity.class);

        // The whole screen text doubles as the assertion message, so a failed check prints what
        // was really shown.
        String details = host.text();
        assertTrue(details, details.contains("12 Kalawad Road, near Astron Chowk"));
        assertTrue(details, details.contains("+912812470000"));
        assertTrue(details, details.contains("Newborn care"));

        // Page 1 of the details pager holds the doctors, and page 0 holds the address, phone and
        // map.
        host.page("hospital_details_pager", 1);
        String doctors = host.text();
        assertTrue(doctors, doctors.contains("Amit Mehta"));
        assertTrue(doctors, doctors.contains("Neha Shah"));

        // The call menu item sends a dial intent to another app. lastOutside returns the last
        // intent that left the app, which is checked for action and tel: data.
        host.menu("action_call");
        assertEquals(Intent.ACTION_DIAL, host.lastOutside().getAction());
        assertEquals("tel:+912812470000", host.lastOutside().getDataString());

        // The map image sits on page 0, so the pager is moved back there before the tap.
        host.page("hospital_details_pager", 0);
        host.tap("image_map");
        assertEquals(Intent.ACTION_VIEW, host.lastOutside().getAction());
        // Only the geo: prefix with the coordinates is fixed. The query text after q= is left
        // unchecked.
        assertTrue(host.lastOutside().getDataString(), host.lastOutside().getDataString().startsWith("geo:22.2887,70.7769?q="));
    }

    @Test
    public void mediaViewerSwipesAndDownloads() throws Exception {
        openMedia(0);
        assertEquals("Reception", ((TextView) host.view("media_label")).getText().toString());

        // Swiping the pager to item 1 must update the label above it.
        host.page("mediaPager", 1);
        assertEquals("NICU", ((TextView) host.view("media_label")).getText().toString());
        // Tapping thumbnail 2 in the strip must move the pager to item 2 and relabel it, so the
        // strip and the pager stay in step.
        host.row("recycler_view_hospital_media", 2, "lyt_hospital_media");
        assertEquals(2, ((ViewPager) host.view("mediaPager")).getCurrentItem());
        assertEquals("Play area", ((TextView) host.view("media_label")).getText().toString());

        // The download is expected to land in the external storage's Pictures folder, the same
        // path the failure test later blocks.
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        host.menu("action_download");
        // The success message may come after the menu tap returns, so the test polls the latest
        // toast instead of checking once.
        host.waitUntil("download toast", () -> string(R.string.download_successfully).equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = pictures.listFiles();
        assertNotNull(saved);
        // One download must leave exactly one non-empty file in the folder.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void hospitalNewsLoadsTheNextPageOnScroll() throws Exception {
        // Store is shared with the server, so writes to it are made inside its monitor, as they
        // are throughout these tests.
        synchronized (Host.server.store()) {
            Store store = Host.server.store();
            // Nine posts with ids 101 to 109, plus the 2 posts the news test sees with no seeding,
            // make 11. The first page holds 10, so the 11th row can only come from the next page.
            for (int id = 101; id <= 109; id++) {
                store.posts.put(id, Store.o("id", id, "title", "Notice " + id, "body", "Body " + id,
                        "created_at", Store.now(), "profile_id", 0));
            }
        }
        home();
        host.tap("lyt_news");
        host.waitFor(HospitalNewsActivity.class);
        RecyclerView list = (RecyclerView) host.view("recycle_news");
        // The adapter count reaching 10 marks the first page as loaded, and only then is the list
        // scrolled.
        host.waitUntil("first page", () -> list.getAdapter().getItemCount() == 10);

        // Brings row 9, the last row of the first page, on screen. The list is expected to fetch
        // the next page once that row is reached, and the wait below checks for 11 items.
        host.row("recycle_news", 9, null);
        host.waitUntil("second page", () -> list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, 10000); // a finger's scroll reaches the row the page appended
        host.settle();
        // A view holder for position 10 exists only if the appended row is both in the adapter and
        // laid out after the scroll.
        assertNotNull(list.findViewHolderForAdapterPosition(10));
        list.scrollToPosition(10);
        host.settle();
        // The seeded post expected at position 10 must be readable once the list is scrolled to
        // it.
        assertTrue(host.text(), host.text().contains("Vaccination camp this Sunday"));
    }

    @Test
    public void newsPushOpensTheNewsWithThatPostHighlighted() throws Exception {
        home();
        synchronized (Host.server.store()) {
            // The push is created by the server side, and the message is then read back from its
            // outbox. That way the data keys given to the service are exactly those the server
            // sends.
            Host.server.store().push("news", "2", "New NICU wing opened", "Our new 12-bed NICU wing is now open", null, null);
        }
        JSONArray outbox = Host.server.outbox();
        // The last outbox entry is the push just made.
        JSONObject push = outbox.getJSONObject(outbox.length() - 1);
        Map<String, String> data = new HashMap<>();
        // RemoteMessage takes a map of strings, so each data value is read with getString.
        for (Iterator<String> keys = push.getJSONObject("data").keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, push.getJSONObject("data").getString(key));
        }
        // The service is set up by Robolectric and handed the message directly, on the test
        // thread.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(data, push.getString("title"), push.getString("body")));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The first notification the shadow manager holds is taken as this push's, since this test
        // posts only this one.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's PendingIntent is unwrapped to its saved Intent and launched through
        // SplashActivity, the route a tap on the notification takes.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        host.launch(SplashActivity.class, opened);
        host.waitFor(HospitalNewsActivity.class);
        RecyclerView list = (RecyclerView) host.view("recycle_news");
        // Two rows are the posts present without extra seeding, one of which is the pushed post.
        host.waitUntil("news rows", () -> list.getAdapter().getItemCount() == 2);

        // The pushed post's row gets the grey highlight and the other row keeps plain white, so
        // the highlight follows the id sent in the push.
        assertEquals(color(R.color.colorWhiteGrey), rowBackground("New NICU wing opened"));
        assertEquals(color(R.color.colorWhite), rowBackground("Vaccination camp this Sunday"));
    }

    @Test
    public void blogsListOpensTheBlogPage() throws Exception {
        home();
        host.tap("lyt_blogs");
        host.waitFor(VendorBlogsActivity.class);
        host.waitUntil("blogs", () -> host.text().contains("How much should a newborn sleep?"));
        assertTrue(host.text().contains("Fever in children: when to worry"));

        // The click listener sits on lyt_blog inside the row, so the click goes to that view and
        // not to the row itself.
        rowWithText("How much should a newborn sleep?").findViewById(R.id.lyt_blog).performClick();
        host.settle();
        host.waitFor(VendorBlogDetailsActivity.class);
        WebView page = (WebView) host.view("txt_body");
        // The blog body is loaded into the WebView as a URL, not as inline data, so the shadow's
        // last loaded URL is compared.
        assertEquals("https://clinicapp.example/vendor/newborn-sleep", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void emergencyMedicinesShowOneTabPerMedicine() throws Exception {
        home();
        host.tap("lyt_emergency_medicines");
        host.waitFor(MedicinesActivity.class);
        // Tabs appear only after the medicines load, so the test waits on one title and then
        // checks the others at once.
        host.waitUntil("medicine tabs", () -> host.text().contains("Cetirizine"));
        assertTrue(host.text().contains("Paracetamol"));
        assertTrue(host.text().contains("ORS"));

        host.page("medicines_pager", 1);
        // The pager keeps neighbouring pages alive, so the page on screen is found through its
        // visible hint rather than by its position among the children.
        WebView body = (WebView) shownPage().getView().findViewById(R.id.txt_body);
        assertTrue(html(body).contains("Oral rehydration solution"));
    }

    @Test
    public void childrenVaccinationListAddAndRecord() throws Exception {
        home();
        host.tap("lyt_vaccination");
        host.waitFor(VaccinePatientsActivity.class);
        host.waitUntil("children", () -> host.text().contains("Diya Shah"));
        assertTrue(host.text().contains("Aarav Shah"));
        // A child registered to another family's number must not appear, because the list holds
        // only the signed-in number's children.
        assertFalse(host.text().contains("Kabir Verma"));

        host.tap("btn_add_vaccine_patient");
        host.waitFor(VaccinePatientAddActivity.class);
        // On the add screen, the signed-in number is shown read-only. The text view shows it and
        // the editable field stays hidden.
        assertEquals("9800000006", ((TextView) host.view("txt_patient_number")).getText().toString());
        assertTrue(host.view("txt_patient_number").isShown());
        assertFalse(host.view("edit_patient_number").isShown());
        host.type("txt_patient_name", "Anaya Shah");
        host.tap("btn_save");
        host.waitFor(VaccinePatientsActivity.class);
        host.waitUntil("new child in the list", () -> host.text().contains("Anaya Shah"));
        synchronized (Host.server.store()) {
            JSONObject added = null;
            // Scans every stored child for the new name, because the record's id is assigned by
            // the server.
            for (JSONObject p : Host.server.store().vaccinePatients.values()) {
                if (p.optString("name").equals("Anaya Shah")) added = p;
            }
            assertNotNull(added);
            // The record carries the number with the country code, while the screen showed the
            // bare 10 digits.
            assertEquals("+919800000006", added.optString("mobile_number"));
        }

        rowWithText("Aarav Shah").findViewById(R.id.lyt_vaccine_patient).performClick();
        host.settle();
        host.waitFor(VaccinePatientInfoActivity.class);
        host.waitUntil("vaccines", () -> host.text().contains("At birth"));
        // Row 1 of the schedule is brought on screen first, so its interval heading is bound
        // before the text check.
        host.row("recycle_vaccine", 1, "txt_vaccine_interval");
        assertTrue(host.text().contains("6 Weeks"));
        // Tapping a vaccine's status layout opens a confirmation dialog, whose title is checked
        // next.
        rowWithText("Hib 1").findViewById(R.id.lyt_vaccination_status).performClick();
        host.settle();
        assertTrue(host.text().contains(string(R.string.confirm_vaccine_add_title)));
        // button1 is the Android id of an alert dialog's positive button.
        host.tap("button1");
        host.waitUntil("status saved", () -> {
            synchronized (Host.server.store()) {
                // Polls, under the Store lock, until entry 1_6 in patientVaccines reads 1. That is
                // the record the confirmed tap must reach on the server.
                return Integer.valueOf(1).equals(Host.server.store().patientVaccines.get("1_6"));
            }
        });
    }

    /** A picture that cannot be saved (the pictures folder is taken by a file) is reported, not called downloaded. */
    @Test
    public void aDownloadThatCannotBeSavedSaysSo() throws Exception {
        openMedia(0);
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        // Creates a plain file where the Pictures folder would be, so the folder can't be made and
        // saving the picture fails.
        pictures.getParentFile().mkdirs();
        assertTrue(pictures.createNewFile());

        host.menu("action_download");
        host.waitUntil("error toast", () -> string(R.string.unexpected_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the error toast, a late success toast could still arrive. The pause and settle
        // give it time, so the last check shows the error stays the latest toast.
        Thread.sleep(1000);
        host.settle();
        assertEquals(string(R.string.unexpected_error), ShadowToast.getTextOfLatestToast());
    }

    /** From the home screen to the first hospital's gallery item, full screen. */
    void openMedia(int item) throws Exception {
        home();
        host.tap("lyt_hospital_info");
        host.waitFor(HospitalsListActivity.class);
        host.row("recycle_hospitals", 0, "lyt_hospital_info");
        host.waitFor(HospitalDetailsActivity.class);
        // The item argument is the adapter position of the tapped thumbnail. For example,
        // openMedia(1) opens the second picture.
        host.row("recycler_view_hospital_media", item, "lyt_hospital_media");
        host.waitFor(MediaViewerActivity.class);
    }

    // ---- finding things on the screen ----

    static String string(int id) {
        // Resolves the resource in the app's current configuration, so the expected text follows
        // the active language.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static int color(int id) {
        // Returns the packed ARGB int, the same form ColorDrawable.getColor gives, so the two
        // compare directly.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /** The list row (a RecyclerView's item view) that shows the text. */
    View rowWithText(String text) {
        // Depth-first from the decor view, finding the first shown TextView whose text contains
        // the given text as a substring.
        View found = find(host.current().getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().contains(text));
        assertNotNull("no row with " + text, found);
        // Climbs parents until reaching the direct child of a RecyclerView, which is the row. A
        // match outside any list climbs past the decor view, whose parent is not a View, so the
        // cast then throws ClassCastException.
        while (!(found.getParent() instanceof RecyclerView)) {
            found = (View) found.getParent();
        }
        return found;
    }

    int rowBackground(String title) {
        View row = rowWithText(title);
        // The background of lyt_news inside the row is cast to ColorDrawable, so the row must use
        // a plain colour background.
        return ((ColorDrawable) row.findViewById(R.id.lyt_news).getBackground()).getColor();
    }

    /** The page a WebView was given, decoded from the base64 of its UTF-8 bytes. */
    static String html(WebView view) {
        return new String(android.util.Base64.decode(shadowOf(view).getLastLoadData().data, android.util.Base64.DEFAULT),
                java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The fragment of the pager page the person sees. */
    Fragment shownPage() {
        for (Fragment fragment : ((AppCompatActivity) host.current()).getSupportFragmentManager().getFragments()) {
            // A fragment counts as shown when its user-visible hint is set and its view exists.
            // The first one in the manager's order wins.
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Pre-order search that can match the starting view itself, returns the first hit, and returns
     * null when nothing matches.
     */
    static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void childrenVaccinationFailuresAreShown() throws Exception {
        home();
        // Sets the reply for the children path so the list fails to load. The test expects the
        // server_error toast, and the loading text hidden afterwards.
        Host.server.answers.put("vaccination/children", "");
        host.tap("lyt_vaccination");
        host.waitFor(VaccinePatientsActivity.class);
        host.waitUntil("load failed", () -> string(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        // A failed load must not leave the loading placeholder on screen.
        assertFalse(host.view("text_loading").isShown());

        // Old toasts are cleared, so the next wait can only be met by the add screen's own error.
        ShadowToast.reset();
        // A reply that isn't JSON, for the add path, must also end in the server_error toast.
        Host.server.answers.put("vaccination/patient/add", "oops");
        host.tap("btn_add_vaccine_patient");
        host.waitFor(VaccinePatientAddActivity.class);
        host.type("txt_patient_name", "Anaya Shah");
        host.tap("btn_save");
        host.waitUntil("bad reply", () -> string(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A doctor row bound again for a doctor without a picture, with a hospital without media, or without any
     * hospital shows that doctor with the default picture and no gallery.
     */
    @Test
    public void aRecycledDoctorRowShowsOnlyItsOwnDoctor() throws Exception {
        // The adapter only needs a Context to inflate rows. Any launched activity serves, and the
        // row is never attached to a list.
        Activity screen = host.launch(MaintenanceActivity.class, new Intent());
        Store st = Host.server.store();
        JSONArray doctors = new JSONArray();
        synchronized (st) {
            // Row 0: doctor 1 with facility 1's full gallery.
            doctors.put(st.doctorJson(1).put("facilities", new JSONArray().put(st.clinicJson(st.facilities.get(1)))));
            // Row 1: doctor 2 with an empty gallery, and below an empty picture thumb. A reused
            // row bound to this doctor must drop everything from row 0.
            JSONObject plain = st.doctorJson(2).put("facilities", new JSONArray().put(st.clinicJson(st.facilities.get(3)).put("gallery", new JSONArray())));
            plain.getJSONObject("profile").put("profile_pic_thumb", "");
            // Row 2: doctor 3 as doctorJson gives it, with no facilities added.
            doctors.put(plain).put(st.doctorJson(3));
        }
        DoctorAdapter adapter = new DoctorAdapter(screen);
        adapter.setDoctors(doctors);
        // One holder is bound three times in turn, the way RecyclerView reuses a row view.
        DoctorAdapter.DoctorViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        ImageView picture = row.itemView.findViewById(R.id.doc_image);
        RecyclerView gallery = row.itemView.findViewById(R.id.recycler_view_hospital_media);
        adapter.onBindViewHolder(row, 0);
        // The doctor's photo replaces the default drawable after a load, so the test waits for
        // that before rebinding.
        host.waitUntil("picture", () -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.doctor_male);
        adapter.onBindViewHolder(row, 1);
        host.settle();
        // After rebinding for the doctor without a thumb, the default drawable must be back, not
        // the previous doctor's photo.
        assertEquals(R.drawable.doctor_male, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // A null adapter and an empty adapter both count as no gallery.
        assertTrue(gallery.getAdapter() == null || gallery.getAdapter().getItemCount() == 0);
        adapter.onBindViewHolder(row, 2);
        assertEquals("Dr. Rajesh Patel", ((TextView) row.itemView.findViewById(R.id.txt_doc_name)).getText().toString());
    }

    /** A media cell that showed the "+N" counter shows none once bound again for an ordinary thumbnail. */
    @Test
    public void aRecycledMediaCellDropsTheCounter() throws Exception {
        Activity screen = host.launch(MaintenanceActivity.class, new Intent());
        ArrayList<ClinicMedia> media = new ArrayList<>();
        synchronized (Host.server.store()) {
            media.addAll(new Clinic(Host.server.store().clinicJson(Host.server.store().facilities.get(1))).getGallery());
        }
        // ArrayList.addAll copies the argument to an array first, so adding the list to itself
        // doubles it safely. The length then exceeds the 4 passed to the adapter, and position 4
        // shows a counter.
        media.addAll(media);
        HospitalMediaAdapter adapter = new HospitalMediaAdapter(screen, 4);
        adapter.setMediaItems(media);
        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(cell, 4);
        assertEquals("+2", ((TextView) cell.itemView.findViewById(R.id.hosp_media_count)).getText().toString());
        // Rebinding the same cell for position 0 must hide the counter, not leave "+2" from
        // position 4.
        adapter.onBindViewHolder(cell, 0);
        assertEquals(View.GONE, cell.itemView.findViewById(R.id.hosp_media_count).getVisibility());
    }

    @Test
    public void aMedicineWithPercentHashAndOtherScriptsShowsWholeAlsoWhenTheScreenIsRecreated() throws Exception {
        // The body mixes a percent sign, a hash and non-Latin letters, all of which
        // WebView.loadData mangles unless the data is encoded. The check is that the decoded page
        // still holds the whole string.
        String body = "<p>50% of a 5 ml spoon, dose #2: \u00bd \u091a\u092e\u094d\u092e\u091a</p>";
        synchronized (Host.server.store()) {
            // Medicine 2's body is changed before sign-in, so the first load already brings it.
            Host.server.store().medicines.get(2).put("body", body);
        }
        home();
        host.tap("lyt_emergency_medicines");
        host.waitFor(MedicinesActivity.class);
        host.waitUntil("medicine tabs", () -> host.text().contains("ORS"));
        host.page("medicines_pager", 1);
        assertTrue(html((WebView) shownPage().getView().findViewById(R.id.txt_body)).contains(body));

        // Recreate rebuilds the activity as a configuration change would. The pager's restored
        // fragments must load the same body again.
        host.recreate();
        host.waitUntil("medicine tabs", () -> host.text().contains("ORS"));
        host.page("medicines_pager", 1);
        assertTrue(html((WebView) shownPage().getView().findViewById(R.id.txt_body)).contains(body));
    }

    @Test
    public void mediaViewerShowsTheSameItemWhenTheScreenIsRecreated() throws Exception {
        // Opens the second gallery item, the one labelled NICU, before the activity is rebuilt.
        openMedia(1);

        host.recreate();
        assertEquals("NICU", ((TextView) host.view("media_label")).getText().toString());
        // The item may be shown as an image or as a video depending on its type. Either view being
        // shown passes.
        assertTrue(shownPage().getView().findViewById(R.id.imgDisplay).isShown() || shownPage().getView().findViewById(R.id.videoDisplay).isShown());
    }
}
