/*
 * Runs one runtime-permission request for a fixed array of permissions and request code.
 * setCallback either answers at once or asks the system. The activity must then pass its
 * permission result to onPermissionsResult, which ignores other request codes and sorts the
 * denials. After a denial, the callback first gets onPermissionDenied with the denied names, then
 * either onRationaleNeeded or onPermanentlyDenied.
 */
package app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for a set of runtime permissions once a callback is set and sorts the answer for it.
 */
public class PermissionManager {
    private Activity activity;
    private String[] permissions;
    private int requestCode;
    private PermissionCallback callback;

    public PermissionManager(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    /**
     * Answers at once when every permission is already granted, otherwise asks for them.
     */
    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
        if (hasPermissions(permissions)) {
            callback.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A null callback means setCallback was never called, so no request from this object is
        // pending.
        if (requestCode != this.requestCode || callback == null) {
            return;
        }
        ArrayList<String> denied = new ArrayList<>();
        // grantResults runs parallel to permissions, so index i gives the result for
        // permissions[i].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onPermissionGranted();
            return;
        }
        callback.onPermissionDenied(denied.toArray(new String[0]));
        for (String permission : denied) {
            // A rationale for any one of the denied permissions is enough to call
            // onRationaleNeeded and stop. onPermanentlyDenied is called only when none of them
            // needs a rationale.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callback.onRationaleNeeded();
                return;
            }
        }
        callback.onPermanentlyDenied();
    }

    /**
     * Returns true only if every listed permission is already granted; an empty array returns
     * true.
     */
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions);

        void onRationaleNeeded();

        void onPermanentlyDenied();
    }
}
