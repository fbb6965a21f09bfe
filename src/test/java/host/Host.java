package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.prefs.UserPrefs;
import com.evtaNex.AccountCreateActivity;
import com.evtaNex.DoctorMainActivity;
import com.evtaNex.PatientMainActivity;
import stubserver.StubServer;

/**
 * The host's part, as Android would do it, for the app running under Robolectric: starts the API server
 * stand-in, launches activities the app starts (keeping a back stack, delivering results), and drives the
 * screen by view id names (tap, type, back, menu and drawer items, list rows, pager pages).
 */
public class Host {
    /**
     * Shared by every test in the run: it is started once and only reset afterwards.
     */
    public static StubServer server;
    /**
     * The back stack, bottom first; the last entry is the screen in front.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    Intent lastOutside;

    /** Starts the API server stand-in once per run, seeded anew, and points the app at it. */
    public static StubServer startServer() throws Exception {
        // Later calls reuse the running server, so the api.port property only matters on the first
        // call.
        if (server == null) {
            server = StubServer.start(Integer.getInteger("api.port", 0));
        }
        // Reseeds the data on every call, so no test sees another test's changes.
        server.reset();
        System.setProperty("api.base", server.baseUrl());
        // These run after the new base URL is set and before any activity launches, so the first
        // use in this test starts from nothing.
        forget(android.support.v4.content.FileProvider.class, "sCache");
        forget(Database.NotificationDatabase.class, "instance");
        forget(app.util2.RequestManager.class, "instance");
        return server;
    }

    /**
     * Each test is a new app start with its own storage, but the classes stay loaded: drops a static that
     * holds the previous test's folders or database, as a new process would.
     */
    static void forget(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // A map field is emptied in place and any other field is set to null. The field must be
        // static, because it is read and written with a null instance.
        if (f.getType() == java.util.HashMap.class) {
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } else {
            f.set(null, null);
        }
    }

    /**
     * Signs in with a 10-digit mobile number as the sign-in screens leave it (number, name and the OTP the
     * server sent), then runs AccountCreateActivity, which opens the home screen for the user's role.
     */
    public Activity signIn(String mobile) throws Exception {
        UserPrefs user = new UserPrefs();
        user.setMobileNumber(mobile);
        user.setDisplayName("Test User");
        // %2B is the URL-encoded "+", so the server receives "+91" followed by the ten digits.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "en/api/auth/mobile/send_otp").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("mobile_number=%2B91" + mobile).getBytes());
        // Reading the reply waits until the server has made the OTP, so lastOtp below can find it.
        // An error status makes this throw.
        post.getInputStream().readAllBytes();
        user.setOtp(server.lastOtp(mobile));
        launch(AccountCreateActivity.class, new Intent());
        // AccountCreateActivity does its work on real threads, so one settle is not enough here.
        waitUntil("home screen", () -> current() instanceof PatientMainActivity || current() instanceof DoctorMainActivity);
        return current();
    }

    /** The last intent the app started for an app outside it (dial, map, share), or null. */
    public Intent lastOutside() {
        return lastOutside;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        Activity top = current();
        // A finishing screen is left alone, because follow destroys it.
        if (top != null && !top.isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        // Runs the whole start-up through resume, then settle follows anything the new screen
        // started or finished.
        controller.setup();
        settle();
        return type.cast(controller.get());
    }

    /** Runs the main looper (and posted delays) until the app has nothing left to do right now. */
    public void settle() {
        // This is at most 50 rounds of 100 ms simulated time. A screen that keeps changing past
        // that is left as it is, with no error.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!follow()) {
                return;
            }
        }
    }

    /** Launches what the app started and drops what it finished; true when anything changed. */
    boolean follow() {
        boolean changed = false;
        Activity top = current();
        // At most one started activity is taken per round. The next round picks up whatever that
        // start leads to.
        ShadowActivity.IntentForResult started = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        if (started != null) {
            // A plain startActivity arrives here with requestCode -1, as Android passes it.
            start(started.intent, started.requestCode);
            changed = true;
        }
        // Walks from the top down, so removing entry i leaves the entries not yet visited where
        // they are.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                // This is decided before the removal changes the stack size.
                boolean wasTop = i == stack.size() - 1;
                Activity finished = controller.get();
                controller.pause().stop().destroy();
                stack.remove(i);
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    ShadowActivity shadow = shadowOf(finished);
                    // A screen started for a result always reports one, even if it set none.
                    // Result code 0 is RESULT_CANCELED.
                    if (finished.getCallingActivity() != null || shadow.getResultIntent() != null || shadow.getResultCode() != 0) {
                        shadowOf(below.get()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    // Only a finishing top brings the screen below back. Finished screens lower in
                    // the stack are just dropped.
                    below.restart().start().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    void start(Intent intent, int requestCode) {
        try {
            // An intent with no component class is treated as meant for another app: it is
            // recorded but not launched.
            if (intent.getComponent() == null) {
                System.out.println("(outside the app) " + intent);
                lastOutside = intent;
                return;
            }
            // The class must be on the test classpath, or the step fails with an AssertionError.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                clearFrom(0);
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = 0; i < stack.size(); i++) {
                    if (stack.get(i).get().getClass() == type) {
                        clearFrom(i);
                        break;
                    }
                }
            }
            // This is read before launch, which changes current().
            Activity caller = current();
            Activity started = launch(type, intent);
            if (requestCode >= 0 && caller != null) {
                // This is what makes follow hand a result back to the caller when the started
                // screen finishes.
                shadowOf(started).setCallingActivity(caller.getComponentName());
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    void clearFrom(int index) {
        // Removes the top first, down to and including index. A screen that is already destroyed
        // is not destroyed again.
        while (stack.size() > index) {
            ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Waits (main looper and real threads both running) until the condition holds; a view not there yet is "not yet". */
    public void waitUntil(String what, BooleanSupplier condition) {
        // The 20 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on " + current());
            }
            settle();
            try {
                // Gives the real background threads, such as requests to the stub server, time to
                // run between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever was posted by the work that made the condition true.
        settle();
    }

    static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (AssertionError e) {
            return false;
        }
    }

    public void waitFor(Class<? extends Activity> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(current()));
    }

    int id(String name) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", pkg);
        // Falls back to platform ids such as android:id/list.
        return id != 0 ? id : RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "android");
    }

    /** The shown view with that id name, in the latest open dialog first, then on the screen. */
    public View view(String name) {
        int id = id(name);
        // Only the most recent dialog is searched, and earlier dialogs are ignored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View found = dialog.getWindow().getDecorView().findViewById(id);
            if (found != null) {
                return found;
            }
        }
        View found = current().getWindow().getDecorView().findViewById(id);
        if (found == null) {
            throw new AssertionError("no view " + name + " on " + current());
        }
        return found;
    }

    public Host tap(String name) {
        view(name).performClick();
        settle();
        return this;
    }

    public Host type(String name, String text) {
        ((EditText) view(name)).setText(text);
        settle();
        return this;
    }

    public Host back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // An open dialog takes the back press instead of the screen.
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        settle();
        return this;
    }

    public Host menu(String name) {
        shadowOf(current()).clickMenuItem(id(name));
        settle();
        return this;
    }

    public Host drawer(String name) {
        NavigationView nav = (NavigationView) view("nav_view");
        ((NavigationView.OnNavigationItemSelectedListener) current()).onNavigationItemSelected(nav.getMenu().findItem(id(name)));
        settle();
        return this;
    }

    /** Taps row {@code position} of a list, or the view with id name {@code child} inside that row. */
    public Host row(String list, int position, String child) {
        RecyclerView recycler = (RecyclerView) view(list);
        // A row has no view holder until it is scrolled into view and laid out, which settle does.
        // Otherwise the lookup below gives null.
        recycler.scrollToPosition(position);
        settle();
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        (child == null ? row : row.findViewById(id(child))).performClick();
        settle();
        return this;
    }

    public Host page(String pager, int index) {
        ((ViewPager) view(pager)).setCurrentItem(index);
        settle();
        return this;
    }

    /** Every text shown on the screen and in the latest open dialog. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(current().getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    void collect(View view, List<String> texts) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out. Buttons and edit fields are TextViews, so their texts count.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public String text() {
        return String.join("\n", texts());
    }

    /** Draws the screen into a PNG (needs GraphicsMode NATIVE for real pixels). */
    public void screenshot(String path) throws Exception {
        View root = current().getWindow().getDecorView();
        // createBitmap rejects a zero size, and the decor view is 0×0 before layout, so each side
        // is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Answers the runtime permission request the current screen made, as a person tapping Allow. */
    public Host allowPermissions() {
        Activity activity = current();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the application makes later permission checks pass. The new int[] is all 0,
        // which is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        settle();
        return this;
    }

    /** Answers the runtime permission request the current screen made, as a person tapping Deny. */
    public Host denyPermissions() {
        Activity activity = current();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        // This only reports the denial and does not revoke anything granted earlier.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        settle();
        return this;
    }

    /** Taps item {@code position} of the list in the latest open dialog (single-choice or item list). */
    public Host choose(int position) {
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // A fresh row view is built only to pass to the click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        settle();
        return this;
    }

    /** Taps the item with that title in the popup menu that is open. */
    public Host popup(String title) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = listIn(window.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The match is exact and case-sensitive. String.valueOf turns a null title into
            // "null".
            if (String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()).equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                settle();
                return this;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    ListView listIn(View view) {
        // Depth-first, the first ListView found wins, and the result is null when there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Rotates the current screen: Android saves its state, destroys it and builds it anew from that state. */
    public Host recreate() {
        // The same controller stays in the stack and now holds the new instance.
        stack.get(stack.size() - 1).recreate();
        settle();
        return this;
    }

    /** Hands the current screen the result of what it started outside the app (camera, gallery, ...). */
    public Host answer(int requestCode, int resultCode, Intent data) {
        // This calls onActivityResult directly, and the stack is unchanged.
        shadowOf(current()).callOnActivityResult(requestCode, resultCode, data);
        settle();
        return this;
    }
}
