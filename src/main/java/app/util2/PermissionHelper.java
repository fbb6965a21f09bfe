/*
 * Wraps a PermissionManager for a set of runtime permissions and turns its callbacks into a
 * simpler PermissionListener. The set is SMS, storage, camera and phone state by default, or an
 * array the caller supplies. setListenerWithFlag installs a manager callback that forwards grants
 * and reports the rationale case as a denial. On permanent denial it can show a dialog that leads
 * to the app's settings. The host Activity passes its permission results to onPermissionsResult so
 * that the manager can dispatch them.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.docalarm.sanganichildrenhospital.R;

import app.util.PermissionManager;

public class PermissionHelper {
    PermissionListener listener;
    Activity activity;
    String[] permissions = {
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };
    PermissionManager permissionManager;
    Boolean showSettingsOnDeny = true;
    /**
     * Field initializers run before constructor bodies, so both constructors pass request code 1
     * to the manager.
     */
    int requestCode = 1;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        permissionManager = new PermissionManager(activity, permissions, requestCode);
    }

    public PermissionHelper(Activity activity, String[] permissions) {
        this.activity = activity;
        // The given array goes only to the manager; the permissions field keeps its default list.
        permissionManager = new PermissionManager(activity, permissions, requestCode);
    }

    private void showSettingsDialog() {
        // The dialog is not cancelable, so the user can only leave it through the button, which
        // dismisses it and opens the app's settings.
        new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth)
                .setTitle(activity.getResources().getString(R.string.permission_denied))
                .setMessage(activity.getResources().getString(R.string.permission_denied_message))
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppUtils.openAppSettings();
                    }
                })
                .show();
    }

    public void requestPermissions() {
        // Both arguments are null, which keeps the current listener and flag, so this only
        // reinstalls the manager callback.
        setListenerWithFlag(null, null);
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionManager.onPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setListener(PermissionListener listener) {
        // Passing false here turns off the settings dialog, which is otherwise on by default.
        setListenerWithFlag(listener, false);
    }

    public void setListenerWithFlag(PermissionListener listener, Boolean showSettingsOnDeny) {
        // A null listener never clears a listener set earlier.
        if(listener != null){
            this.listener = listener;
        }
        if(showSettingsOnDeny != null){
            this.showSettingsOnDeny = showSettingsOnDeny;
        }
        permissionManager.setCallback(new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                if (PermissionHelper.this.listener != null) {
                    PermissionHelper.this.listener.onPermissionGranted();
                }
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions) {

            }

            @Override
            public void onRationaleNeeded() {
                // The manager's rationale case reaches the listener as an ordinary denial.
                if (PermissionHelper.this.listener != null) {
                    PermissionHelper.this.listener.onPermissionDenied();
                }
            }

            @Override
            public void onPermanentlyDenied() {
                if (PermissionHelper.this.showSettingsOnDeny) {
                    // The dialog is shown before the listener hears of the permanent denial.
                    showSettingsDialog();
                }
                if (PermissionHelper.this.listener != null) {
                    PermissionHelper.this.listener.onPermissionPermanentlyDenied();
                }
            }
        });
    }

    public boolean hasPermission(String permission) {
        return permissionManager.hasPermissions(new String[]{permission});
    }

    public interface PermissionListener {
        public void onPermissionGranted();

        public void onPermissionDenied();

        public void onPermissionPermanentlyDenied();
    }
}
