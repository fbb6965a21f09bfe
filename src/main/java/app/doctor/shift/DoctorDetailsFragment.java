/*
 * Shows a doctor's profile: years in practice and lists of experience, specialities, services,
 * achievements and education. When the view is created, any details JSON cached in preferences for
 * the doctor's user id is bound at once; otherwise a loading text is shown. A request for fresh
 * details is then sent every time, and a successful reply replaces the cache and is bound again
 * through the same bindDetails. The doctor comes from the fragment arguments written by
 * newInstance and read in onCreate, which runs before onCreateView, so initViews can rely on it.
 */
package app.doctor.shift;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Doctor;
import app.util2.ApiClient;
import app.util2.DateUtils;
import app.util2.StringUtils;
import com.docalarm.sanganichildrenhospital.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorDetailsFragment extends BaseFragment {
    /**
     * Each ...Container wraps a whole section and its ...Layout receives the generated rows, and
     * an empty list hides the container. Experience is the exception: its container follows the
     * practice start date, while its inner layout follows the experience list.
     */
    LinearLayout contentLayout, experienceContainer, specialitiesContainer, servicesContainer, achievementsContainer, educationContainer, experienceLayout, specialitiesLayout, servicesLayout, achievementsLayout, educationLayout;
    TextView loadingText, experienceText;
    View rootView;

    /**
     * May run twice per view, first with the cached copy and then with the fresh reply. For that
     * reason each section clears its rows with removeAllViews before adding new ones; without this
     * the second call would duplicate every entry. It also swaps the loading text for the content.
     */
    private void bindDetails(JSONObject jsonObject) {
        loadingText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        try {
            // getString throws when practice_start_date is absent, which ends binding in the catch
            // below. An empty value only hides the experience header.
            if (StringUtils.isEmpty(jsonObject.getString("practice_start_date"))) {
                experienceContainer.setVisibility(View.GONE);
            } else {
                experienceContainer.setVisibility(View.VISIBLE);

                // The whole-year count from ageInYears is spelled out by intToWords and formatted
                // into the years_experience resource. For example, a result of 7 becomes 7 in
                // words inside that sentence.
                int years = DateUtils.ageInYears(jsonObject.getString("practice_start_date"));

                experienceText.setText(activity.getResources().getString(R.string.years_experience, StringUtils.intToWords(years)));
            }

            experienceLayout.removeAllViews();
            JSONArray experiences = jsonObject.getJSONArray("experiences");
            if (experiences.length() == 0) {
                experienceLayout.setVisibility(View.GONE);
            } else {
                experienceLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < experiences.length(); i++) {
                    JSONObject experience = experiences.getJSONObject(i);
                    TextView placeText = createSpacedTextView();
                    placeText.setText(experience.getString("place"));
                    placeText.setTypeface(placeText.getTypeface(), Typeface.BOLD);
                    experienceLayout.addView(placeText);
                    if (!StringUtils.isEmpty(experience.getString("position"))) {
                        // Each position line gets a 12-pixel bottom margin to separate it from the
                        // next entry, except in the last entry, which gets 0. With three entries,
                        // indices 0 and 1 get 12 and index 2 gets 0. An entry with an empty
                        // position adds no line, so no margin follows it.
                        TextView positionText = createTextView(0, 0, 0, i == experiences.length() - 1 ? 0 : 12);
                        positionText.setText(experience.getString("position"));
                        positionText.setTextSize(12);
                        experienceLayout.addView(positionText);
                    }
                }
            }

            specialitiesLayout.removeAllViews();
            JSONArray specialities = jsonObject.getJSONArray("specialities");
            if (specialities.length() == 0) {
                specialitiesContainer.setVisibility(View.GONE);
            } else {
                specialitiesContainer.setVisibility(View.VISIBLE);

                for (int i = 0; i < specialities.length(); i++) {
                    JSONObject speciality = specialities.getJSONObject(i);
                    TextView specialityText = createSpacedTextView();
                    specialityText.setText(speciality.getString("name"));
                    specialitiesLayout.addView(specialityText);
                }
            }

            servicesLayout.removeAllViews();
            JSONArray services = jsonObject.getJSONArray("services");
            if (services.length() == 0) {
                servicesContainer.setVisibility(View.GONE);
            } else {
                servicesContainer.setVisibility(View.VISIBLE);

                for (int i = 0; i < services.length(); i++) {
                    JSONObject service = services.getJSONObject(i);
                    TextView serviceText = createSpacedTextView();
                    serviceText.setText(service.getString("name"));
                    servicesLayout.addView(serviceText);
                }
            }

            achievementsLayout.removeAllViews();
            JSONArray achievements = jsonObject.getJSONArray("achievements");
            if (achievements.length() == 0) {
                achievementsContainer.setVisibility(View.GONE);
            } else {
                achievementsContainer.setVisibility(View.VISIBLE);

                for (int i = 0; i < achievements.length(); i++) {
                    JSONObject achievement = achievements.getJSONObject(i);
                    TextView achievementText = createSpacedTextView();
                    achievementText.setText(achievement.getString("label"));
                    achievementsLayout.addView(achievementText);
                }
            }

            educationLayout.removeAllViews();
            JSONArray educations = jsonObject.getJSONArray("educations");
            if (educations.length() == 0) {
                educationContainer.setVisibility(View.GONE);
            } else {
                educationContainer.setVisibility(View.VISIBLE);

                for (int i = 0; i < educations.length(); i++) {
                    JSONObject education = educations.getJSONObject(i);
                    TextView graduationText = createSpacedTextView();
                    graduationText.setText(education.getString("graduation"));
                    graduationText.setTypeface(graduationText.getTypeface(), Typeface.BOLD);
                    educationLayout.addView(graduationText);
                    // Unlike the experience rows, every college line keeps its 12-pixel bottom
                    // margin, including the last one.
                    TextView collegeText = createTextView(0, 0, 0, 12);
                    // Shown as "college, city"; getString throws if either key is missing.
                    collegeText.setText(education.getString("college") + ", " + education.getString("city"));
                    educationLayout.addView(collegeText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set in onCreate from the "doctor" argument. initViews uses its user id both in the cache key
     * and in the request path.
     */
    Doctor doctor;

    private void initViews() {
        loadingText = (TextView) rootView.findViewById(R.id.text_loading);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.lyt_content);
        experienceContainer = (LinearLayout) rootView.findViewById(R.id.lyt_experience_container);
        experienceText = (TextView) rootView.findViewById(R.id.txt_experience);
        experienceLayout = (LinearLayout) rootView.findViewById(R.id.lyt_experience);
        specialitiesContainer = (LinearLayout) rootView.findViewById(R.id.lyt_specialities_container);
        specialitiesLayout = (LinearLayout) rootView.findViewById(R.id.lyt_specialities);
        servicesContainer = (LinearLayout) rootView.findViewById(R.id.lyt_services_container);
        servicesLayout = (LinearLayout) rootView.findViewById(R.id.lyt_services);
        achievementsContainer = (LinearLayout) rootView.findViewById(R.id.lyt_achievements_container);
        achievementsLayout = (LinearLayout) rootView.findViewById(R.id.lyt_achievements);
        educationContainer = (LinearLayout) rootView.findViewById(R.id.lyt_education_container);
        educationLayout = (LinearLayout) rootView.findViewById(R.id.lyt_education);

        // The key is the user id plus "_DOCTOR_DETAILS", so id 42 reads "42_DOCTOR_DETAILS". The
        // same key is written after a successful request, so the next opening shows the last reply
        // immediately.
        String cachedDetails = preferences.getString(doctor.getUserId() + "_DOCTOR_DETAILS");
        if (!StringUtils.isEmpty(cachedDetails)) {
            try {
                JSONObject detailsObject = new JSONObject(cachedDetails);

                bindDetails(detailsObject);
            } catch (Exception e) {
                // Cached text that is not valid JSON is only logged, leaving the views as the
                // layout inflated them.
                e.printStackTrace();
            }
        } else {
            // With no cache, the content stays hidden behind the loading text until a successful
            // reply reaches bindDetails.
            loadingText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

        // Sent even when the cache was bound, so the cached view gets refreshed once the reply
        // arrives.
        apiClient.get("doctor/" + doctor.getUserId() + "/details", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);

                    // The reply counts as successful when optString gives a non-empty success
                    // value; optString returns an empty string for an absent key. Otherwise
                    // nothing changes.
                    if (!StringUtils.isEmpty(responseObject.optString("success"))) {
                        // The data object is stored as JSON text before binding, so it is cached
                        // even if bindDetails later stops on a missing key.
                        preferences.putString(doctor.getUserId() + "_DOCTOR_DETAILS", responseObject.getString("data"));

                        bindDetails(responseObject.getJSONObject("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Returns a wrapping TextView with the given margins, which LinearLayout.LayoutParams takes in
     * pixels.
     */
    private TextView createTextView(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        TextView view = new TextView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        view.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * Default row: a 3-pixel top margin and no other margins.
     */
    private TextView createSpacedTextView() {
        return createTextView(0, 3, 0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_doctor_details, container, false);

        // rootView must be assigned first, because every view lookup in initViews goes through it.
        initViews();

        return rootView;
    }

    public DoctorDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * This is how the doctor reaches the fragment. The arguments Bundle is kept by the system when
     * it recreates the fragment, and onCreate reads the doctor back from it.
     */
    public static DoctorDetailsFragment newInstance(Doctor doctor) {
        DoctorDetailsFragment fragment = new DoctorDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("doctor", doctor);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        doctor = getArguments().getParcelable("doctor");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
