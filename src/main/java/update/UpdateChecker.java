package update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtaNex.MyApplication;

/**
 * Tells the splash whether to run its online checks (the app version and the backend access).
 */
public class UpdateChecker {

    /**
     * Both checks need the network, so they run only when the device is online; offline the
     * splash goes straight on with the stored session.
     */
    public static boolean isUpdateRequired() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
