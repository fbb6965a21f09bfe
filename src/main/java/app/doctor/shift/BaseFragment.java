/*
 * Gives each subclass fragment shared helpers created in onCreate: two preference stores, an
 * ApiClient and a progress dialog that cannot be cancelled, all bound to the host activity.
 * Subclasses must call super.onCreate before they touch activity, apiClient or progressDialog,
 * since those fields stay null until then.
 */
package app.doctor.shift;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.prefs.LocalPrefs;
import app.prefs.UserPrefs;
import app.util2.ApiClient;

public class BaseFragment extends Fragment {



    UserPrefs dataStore;

    LocalPrefs preferences;

    Activity activity;
    ApiClient apiClient;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.dataStore = new UserPrefs();
        this.preferences = new LocalPrefs();

        this.activity = this.getActivity();
        this.apiClient = new ApiClient(this.activity);
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setCancelable(false);

    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }



}
