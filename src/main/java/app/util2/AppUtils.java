/*
 * Static helpers that show toasts, save a view as an image file, open maps, the dialer, app
 * settings and the store page, share the app, and read a Firestore document to decide whether a
 * newer version exists. Most helpers build an Intent and start it from
 * MyApplication.getCurrentActivity(), so a foreground activity must exist when they are called.
 * buildShareIntent supplies the text intent used by both shareApp and shareOnWhatsApp.
 * toastResource goes through makeToast.
 */
package app.util2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.MyApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import app.model.Clinic;

import java.io.File;

public class AppUtils {
    /**
     * Resolves the text through StringUtils and hands it to makeToast, so the returned toast is
     * already showing.
     */
    public static Toast toastResource(int resId) {
        return makeToast(StringUtils.getStringRes(resId));
    }

    public static File saveViewAsImage(View v) {
        return saveViewAsImage(v, null);
    }

    /**
     * The drawing cache is copied into a new Bitmap before the cache is switched off, and that
     * copy is what ImageUtils.saveBitmap writes. Any Throwable is printed and null is returned, so
     * callers must check the result.
     */
    public static File saveViewAsImage(View v, String file_name) {
        try{
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            return ImageUtils.saveBitmap(bitmap);
        }catch(Throwable ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * checkForUpdate reports its outcome through one of these two methods.
     */
    public interface UpdateCheckListener{
        public void onUpdateAvailable();
        public void onNoUpdate();
    }

    public static String getPlayStoreUrl(){
        return "https://play.google.com/store/apps/details?id=" + MyApplication.getAppPackage();
    }

    public static String withDoctorPrefix(String name){
        return StringUtils.getStringRes(R.string.dr) + " " + name;
    }

    /**
     * Does nothing unless both coordinates are non-empty. Uri.encode escapes the comma but leaves
     * parentheses alone, so latitude 12.9, longitude 77.6 and name City give
     * geo:12.9,77.6?q=12.9%2C77.6(City).
     */
    public static void openMap(Clinic clinic) {
        if(!StringUtils.isEmpty(clinic.getLatitude()) && !StringUtils.isEmpty(clinic.getLongitude())) {
            String latitude = clinic.getLatitude();
            String longitude = clinic.getLongitude();
            String label = clinic.getName();
            String uri = "geo:" + latitude + "," + longitude;
            Uri geoLocation = Uri.parse(uri + "?q="+Uri.encode(latitude + "," + longitude + "(" + label + ")"));
            try {
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoLocation);
                MyApplication.getCurrentActivity().startActivity(mapIntent);
            } catch (ActivityNotFoundException ex) {
                // no map application installed; nothing to open
            }
        }
    }

    /**
     * The Firestore read is asynchronous, so the listener runs when the task completes, after this
     * method has returned. A failed task is reported as no update.
     */
    public static void checkForUpdate(final UpdateCheckListener listener){
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection("vendors").document("5236418").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if(task.isSuccessful()){
                    DocumentSnapshot doc = task.getResult();
                    // A missing document or an empty app_version counts as no update.
                    // Concatenating with "" turns a null field into "null", which isEmpty also counts
                    // as empty.
                    if(!(doc.exists() && !StringUtils.isEmpty("" + doc.get("app_version"))) ){
                        if(listener != null){
                            listener.onNoUpdate();
                        }
                        return;
                    }

                    String remote_version = doc.getString("app_version");

                    // Only a remote value strictly greater than 6 is an update: "7" calls
                    // onUpdateAvailable, while "6" or "5" call onNoUpdate. The field is read with
                    // getString and parsed with Integer.valueOf, so it must be a string of digits.
                    if(6 < Integer.valueOf(remote_version)) {
                        if(listener != null){
                            listener.onUpdateAvailable();
                        }
                    }else {
                        if (listener != null) {
                            listener.onNoUpdate();
                        }
                    }
                }else{
                    if(listener != null){
                        listener.onNoUpdate();
                    }
                }
            }
        });

    }

    /**
     * Opens this package's details page in system settings. NO_HISTORY and EXCLUDE_FROM_RECENTS
     * keep that page out of the back stack and the recents list once the user leaves it.
     */
    public static void openAppSettings(){
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + MyApplication.getAppPackage()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        MyApplication.getCurrentActivity().startActivity(i);
    }

    /**
     * ACTION_DIAL only puts the number into the dialer, and the user still has to place the call.
     */
    public static void dialPhone(String phone){
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phone));
        MyApplication.getCurrentActivity().startActivity(callIntent);
    }

    public static Toast makeToast(String s){
        Toast toast = Toast.makeText(MyApplication.getAppContext(), s, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    /**
     * Starts the package's launcher entry. CLEAR_TOP removes any activities above it when it is
     * already in the task.
     */
    public static void launchApp(){
        Intent mStartActivity = MyApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(MyApplication.getAppPackage());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MyApplication.getCurrentActivity().startActivity(mStartActivity);
    }

    /**
     * The share_message format string takes the app name and the store link as its two arguments.
     * NEW_TASK lets the intent start outside an activity task.
     */
    public static Intent buildShareIntent(){
        String extraText = MyApplication.getAppContext().getResources().getString(R.string.share_message,
                StringUtils.getStringRes(R.string.app_name),
                getPlayStoreUrl()
        );
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
        return shareIntent;
    }

    public static void shareApp(){
        MyApplication.getCurrentActivity().startActivity(Intent.createChooser(buildShareIntent(), StringUtils.getStringRes(R.string.share_via)));
    }

    /**
     * Restricts the share to one package. If that app is absent, startActivity throws
     * ActivityNotFoundException and a toast is shown instead.
     */
    public static void shareOnWhatsApp(){
        Intent shareIntent = buildShareIntent();
        shareIntent.setPackage("com.whatsapp");
        try {
            MyApplication.getCurrentActivity().startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            AppUtils.toastResource(R.string.err_whatsapp_not_installed);
        }
    }

    /**
     * Tries the market: scheme first. When no app handles it, it falls back to the same web URL
     * that getPlayStoreUrl builds.
     */
    public static void openInPlayStore(){
        try {
            MyApplication.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MyApplication.getAppPackage())));
        } catch (android.content.ActivityNotFoundException anfe) {
            MyApplication.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MyApplication.getAppPackage())));
        }
    }
}
