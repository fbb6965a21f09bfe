/*
 * Plays one scripted session of the app through Host in a single test. It starts the stub server,
 * launches the activity the package manager names as launcher, then reads the steps file one line
 * at a time and maps each leading word to a Host call. Steps that name a view first wait until
 * that view is shown, so a script needs no explicit waits for screens that are still loading.
 * Every step ends in show, including the launch as step zero. show writes a numbered PNG and
 * prints the screen class, any new toast and the visible texts.
 */
package host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The start command (README): runs the app under Robolectric as Android would, from the manifest's
 * launcher activity, against the API server stand-in, then follows the steps file given by -Dsteps.
 * After each step it prints the current screen's texts and saves a screenshot under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The toast printed last. show compares toasts by identity, so a toast that stays the latest
     * over several steps is printed only once.
     */
    static android.widget.Toast lastToast;

    @Test
    public void start() throws Exception {
        Host.startServer();
        System.out.println("API server stand-in at " + Host.server.baseUrl());
        Host host = new Host();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        host.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        new File("target/screens").mkdirs();
        show(host, 0, "start");
        String steps = System.getProperty("steps");
        // Without the steps property the list is empty, so the run ends after the start screen.
        List<String> lines = steps == null ? List.of() : Files.readAllLines(new File(steps).toPath());
        int n = 0;
        for (String line : lines) {
            // Splits into at most three words so the third keeps its spaces: "type txt_message
            // Hello there" types "Hello there". A blank line gives an empty first word and is
            // skipped like a # line.
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            // Only these steps name a view in w[1]. Host.view throws while the view is absent, and
            // waitUntil counts that as not yet.
            if (List.of("tap", "type", "otp", "row", "page").contains(w[0])) {
                host.waitUntil(w[1], () -> host.view(w[1]).isShown());
            }
            switch (w[0]) {
                case "tap": host.tap(w[1]); break;
                case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                // Without a third word, the OTP is looked up for the mobile number the last
                // sign-in saved, with its prefix.
                case "otp": host.type(w[1], Host.server.lastOtp(w.length > 2 ? w[2] : lastMobile())); break;
                case "back": host.back(); break;
                case "menu": host.menu(w[1]); break;
                case "drawer": host.drawer(w[1]); break;
                // The third word holds the row position and an optional child id name: "row
                // list_tokens 2 txt_options" taps txt_options inside row 2.
                case "row": host.row(w[1], Integer.parseInt(w[2].split(" ")[0]), w[2].contains(" ") ? w[2].split(" ")[1] : null); break;
                case "page": host.page(w[1], Integer.parseInt(w[2])); break;
                // waitUntil settles between checks, so the app keeps running while the given
                // seconds pass.
                case "wait": host.waitUntil("time", waitFor(Double.parseDouble(w[1]))); break;
                case "allow": host.allowPermissions(); break;
                case "deny": host.denyPermissions(); break;
                case "choose": host.choose(Integer.parseInt(w[1])); break;
                // Split again into only two parts, so a popup title with spaces stays whole.
                case "popup": host.popup(line.trim().split("\\s+", 2)[1]); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            // n only counts steps that ran, so comments and blank lines use no screenshot numbers.
            show(host, ++n, line.trim());
        }
    }

    static String lastMobile() {
        return new app.prefs.UserPrefs().getMobileNumberWithPrefix();
    }

    static java.util.function.BooleanSupplier waitFor(double seconds) {
        // The deadline is fixed here, when the step starts, not when the condition is first
        // checked.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        return () -> System.currentTimeMillis() >= end;
    }

    static void show(Host host, int n, String step) throws Exception {
        // %02d names the start screen 00.png and the first step 01.png; from step 100 on the names
        // grow a digit.
        String png = String.format("target/screens/%02d.png", n);
        host.screenshot(png);
        System.out.println("== " + step + " -> " + host.current().getClass().getSimpleName() + " (" + png + ")");
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String text : host.texts()) {
            System.out.println("   " + text.replace("\n", " / "));
        }
    }
}
