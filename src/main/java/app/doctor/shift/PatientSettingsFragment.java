/*
 * Shows the patient's settings screen: the stored user's picture, name, mobile number and saved
 * language, plus rows that open other screens. onCreateView inflates the layout, then bindProfile
 * fills it and bindClickListeners routes every row to this fragment's onClick. onResume calls
 * bindProfile again, so the screen shows fresh values each time it comes to the front. Which of
 * the two doctor rows is visible depends on dataStore.isDoctor(). The dataStore and activity
 * fields come from BaseFragment.
 */
package app.doctor.shift;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Profile;
import app.util.LocaleHelper;
import app.util2.AppUtils;
import app.util2.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.AreYouDoctorActivity;
import com.evtaNex.DoctorMainActivity;
import com.evtaNex.IntroductionActivity;
import com.evtaNex.PatientProfileActivity;
import com.evtaNex.SelectLanguageActivity;

public class PatientSettingsFragment extends BaseFragment implements View.OnClickListener {

    View rootView;
    Profile userSession;

    /**
     * Rebuilds userSession from the stored user on every call rather than caching it. An empty
     * thumbnail URL loads the default male drawable instead, and the same drawable fills in while
     * loading and on error. The language row looks up a string resource named "language_" plus the
     * saved language value, so a saved "hi" looks up "language_hi".
     */
    private void bindProfile() {
        userSession = new Profile(dataStore.getUser());
        ImageView profilePic = (ImageView) rootView.findViewById(R.id.profile_image);
        String picUrl = userSession.getProfilePicThumb();
        Glide.with(activity).load((StringUtils.isEmpty(picUrl))?R.drawable.empty_user_male:picUrl)
                .apply(new RequestOptions().placeholder(R.drawable.empty_user_male).error(R.drawable.empty_user_male))
                .into(profilePic);
        ((TextView) rootView.findViewById(R.id.txt_display_name)).setText(dataStore.getDisplayName());
        ((TextView) rootView.findViewById(R.id.txt_mobile_number)).setText(dataStore.getMobileNumber());
        ((TextView) rootView.findViewById(R.id.txt_language)).setText(StringUtils.getStringByName("language_" + LocaleHelper.getSavedLanguage(activity)));
    }

    private void bindClickListeners() {
        ((LinearLayout) rootView.findViewById(R.id.lyt_profile_info)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.lyt_language)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.lyt_how_to_use)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.lyt_invite)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.lyt_rate_us)).setOnClickListener(this);

        LinearLayout docAreaBtn = (LinearLayout)rootView.findViewById(R.id.lyt_go_to_doctorArea);
        docAreaBtn.setOnClickListener(this);

        LinearLayout areYouDocBtn = (LinearLayout)rootView.findViewById(R.id.lyt_are_you_doctor);
        areYouDocBtn.setOnClickListener(this);

        // Both rows already have listeners, so only visibility decides which one the user can
        // reach. A doctor sees the shortcut into the doctor area, and anyone else sees the "are
        // you a doctor" entry; exactly one of the two is shown.
        if (dataStore.isDoctor()) {
            docAreaBtn.setVisibility(View.VISIBLE);
            areYouDocBtn.setVisibility(View.GONE);
        } else{
            docAreaBtn.setVisibility(View.GONE);
            areYouDocBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // rootView must be set before the two bind calls, because both look up their views inside
        // it.
        rootView = layoutInflater.inflate(R.layout.fragment_patient_settings, viewGroup, false);
        bindProfile();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs after onCreateView on first display, so the profile is bound twice then. On
        // later resumes this shows values changed while another screen, such as the profile or
        // language screen, was in front.
        bindProfile();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.lyt_profile_info:
                intent = new Intent(activity, PatientProfileActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.lyt_language:
                intent = new Intent(activity, SelectLanguageActivity.class);
                // The "referrer" extra tells the opened screen where it came from: "SETTINGS" here
                // and "PATIENT" for the introduction screen below.
                intent.putExtra("referrer", "SETTINGS");
                activity.startActivity(intent);
                break;
            case R.id.lyt_invite:
                AppUtils.shareApp();
                break;
            case R.id.lyt_how_to_use:
                intent = new Intent(activity, IntroductionActivity.class);
                intent.putExtra("referrer", "PATIENT");
                activity.startActivity(intent);
                break;
            case R.id.lyt_rate_us:
                AppUtils.openInPlayStore();
                break;
            case R.id.lyt_are_you_doctor:
                intent = new Intent(activity, AreYouDoctorActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.lyt_go_to_doctorArea:
                intent = new Intent(activity, DoctorMainActivity.class);
                // CLEAR_TOP removes any activities above an existing DoctorMainActivity in the
                // task. finish() then closes the hosting activity, so Back does not lead back to
                // the patient settings.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                break;
        }
    }
}
