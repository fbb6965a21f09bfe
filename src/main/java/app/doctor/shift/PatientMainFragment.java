/*
 * Builds a patient home screen with two asynchronous loads and nine tiles that launch other
 * activities. onCreateView first wires the tiles, then starts the loads. One load fills a paged
 * slider with today's appointments and redraws a dot indicator; the other fetches the vendor's
 * hospital list that the booking, doctor and hospital tiles read. A "REFRESH_APPOINTMENTS"
 * preference key works as a shared flag: each appointment load removes it, and onStart or becoming
 * visible reload only while it is present.
 */
package app.doctor.shift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.DoctorDetailsActivity;
import com.evtaNex.HospitalDetailsActivity;
import com.evtaNex.HospitalDoctorListActivity;
import com.evtaNex.HospitalNewsActivity;
import com.evtaNex.HospitalsListActivity;
import com.evtaNex.MedicinesActivity;
import com.evtaNex.NotificationsActivity;
import com.evtaNex.PrecautionsActivity;
import com.evtaNex.TokenSelectActivity;
import com.evtaNex.VaccinePatientsActivity;
import com.evtaNex.VendorBlogsActivity;

import adapter.DoctorPagerAdapter;
import app.model.Clinic;
import app.util2.ApiClient;
import app.util2.HospitalListLoader;
import app.util2.ShiftStatusHelper;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PatientMainFragment extends BaseFragment {

    View rootView;
    LinearLayout homeOptions;

    LinearLayout sliderContainer;
    ViewPager sliderPager;
    RelativeLayout slider;
    RelativeLayout sliderLoader;
    DoctorPagerAdapter sliderAdapter;
    
    TextView loadingText;
    
    /**
     * Stays null until showHospitals assigns it. The tile handlers read whatever list was stored
     * last and never reload it.
     */
    ArrayList<Clinic> hospitals;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager, as
        // onCreateView requires.
        rootView = inflater.inflate(R.layout.fragment_patient_main, container, false);
        // Only rootView is needed to wire the tiles. initViews then starts the network loads, so
        // the tiles are clickable before any data arrives.
        setupClickListeners();
        initViews();
        return rootView;
    }

    private void initViews() {
        initSlider();
        loadHomeOptions();
    }

    private void initSlider() {
        sliderContainer = (LinearLayout)rootView.findViewById(R.id.home_slider_container);
        sliderLoader = (RelativeLayout)rootView.findViewById(R.id.home_slider_loader);
        slider = (RelativeLayout)rootView.findViewById(R.id.home_slider);
        sliderPager = (ViewPager)rootView.findViewById(R.id.home_slider_pager);
        // The adapter is given the child fragment manager, the one that manages fragments nested
        // inside this fragment.
        sliderAdapter = new DoctorPagerAdapter(getChildFragmentManager(), activity);
        sliderPager.setAdapter(sliderAdapter);
        sliderPager.addOnPageChangeListener(
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only page selection matters here: the new page's dot is drawn highlighted
                    // and all others dark.
                    updateDots(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            }
        );
        // This runs after the adapter is set on the pager, because the success path calls setItems
        // on it.
        loadAppointments();
    }

    /**
     * Shows the loader and hides the slider while the request is pending. The slider becomes
     * visible again only on a successful reply.
     */
    private void loadAppointments() {

        sliderLoader.setVisibility(View.VISIBLE);
        slider.setVisibility(View.GONE);

        // The path embeds the stored patient id, so id 42 requests "patient/42/appointment/today".
        apiClient.get("patient/" + dataStore.getPatientId() + "/appointment/today", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    // Only a non-empty "success" field counts as a usable reply. Otherwise, and on
                    // failure, the loader is hidden and the slider stays hidden.
                    if(!StringUtils.isEmpty(jsonObject.optString("success"))) {

                        sliderLoader.setVisibility(View.GONE);
                        slider.setVisibility(View.VISIBLE);
                        // If "data" is absent, getJSONArray throws and the catch below handles it.
                        // The items are set before notifyDataSetChanged so the pager picks up the
                        // new page count.
                        sliderAdapter.setItems(jsonObject.getJSONArray("data"));
                        sliderAdapter.notifyDataSetChanged();
                        // This runs after the adapter has its new items, so the dot count matches
                        // them; the first dot is highlighted.
                        updateDots(0);
                    } else {
                        sliderLoader.setVisibility(View.GONE);
                    }

                } catch (Exception ex) {
                    // This catch covers unparsable JSON and a missing "data" array. The loader is
                    // hidden, the slider stays hidden, and a generic error toast is shown.
                    ex.printStackTrace();
                    sliderLoader.setVisibility(View.GONE);
                    Toast.makeText(activity, activity.getResources().getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure() {
                // On a request failure the loader is hidden silently, without any toast.
                sliderLoader.setVisibility(View.GONE);
            }
        });
        // The flag is cleared once a load is issued; a booking raises it again, so onStart and the
        // fragment becoming visible fetch today's appointments again only after a booking.
        preferences.removeAndApply("REFRESH_APPOINTMENTS");
    }


    /**
     * Rebuilds the indicator from scratch on each call: the layout is cleared, then one bullet
     * TextView is added per adapter page. With 3 pages and selectedPosition 1, dots 0 and 2 are
     * dark and dot 1 is light blue. With 0 or 1 page, the cleared layout stays empty.
     */
    private void updateDots(int selectedPosition) {
        TextView[] dots = new TextView[sliderAdapter.getCount()];
        LinearLayout dots_layout = (LinearLayout) rootView.findViewById(R.id.layoutDots);
        dots_layout.removeAllViews();
        // do not show dots for single slider
        if(dots.length > 1) {
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new TextView(activity);
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(35);
                dots[i].setGravity(Gravity.BOTTOM);
                dots[i].setTextColor(getResources().getColor((selectedPosition == i) ? R.color.colorLightBlue : R.color.colorPrimaryDark));
                dots_layout.addView(dots[i]);
            }
        }
    }


    /**
     * The loading text shows and the tiles stay hidden until one of the callbacks below hands over
     * a hospital list.
     */
    private void loadHomeOptions() {

        loadingText = (TextView)rootView.findViewById(R.id.text_loading);
        homeOptions = (LinearLayout)rootView.findViewById(R.id.lyt_home_options);
        loadingText.setVisibility(View.VISIBLE);
        homeOptions.setVisibility(View.GONE);

        // A remote list is always shown, while a local list is shown only after the today check.
        // If neither path calls showHospitals, the loading text stays up.
        HospitalListLoader.fetchVendorHospitals(new HospitalListLoader.VendorHospitalsCallback(){

            @Override
            public void onRemoteHospitals(ArrayList<Clinic> hospitals) {
                showHospitals(hospitals);
            }

            @Override
            public void onLocalHospitals(ArrayList<Clinic> hospitals) {
                if(HospitalListLoader.isVendorShiftsToday()) {
                    // locally stored hospitals are shown only when their shifts are from today
                    showHospitals(hospitals);
                }
            }
        }, true);
    }

    /**
     * Reveals the tiles and keeps the list for the tile handlers; a later callback replaces the
     * stored list.
     */
    private void showHospitals(ArrayList<Clinic> hospitals) {
        loadingText.setVisibility(View.GONE);
        homeOptions.setVisibility(View.VISIBLE);
        this.hospitals = hospitals;
    }

    /**
     * Each tile delegates to a public open method. Every id must resolve to a LinearLayout, or the
     * cast throws.
     */
    private void setupClickListeners() {
        ((LinearLayout) rootView.findViewById(R.id.lyt_book_an_appointment)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBookAppointment();
            }
        });

        ((LinearLayout) rootView.findViewById(R.id.lyt_news)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNews();
            }
        });
        
        ((LinearLayout) rootView.findViewById(R.id.lyt_notifications)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotifications();
            }
        });

        ((LinearLayout) rootView.findViewById(R.id.lyt_doctor_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoctorDetails();
            }
        });

        ((LinearLayout) rootView.findViewById(R.id.lyt_hospital_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHospitals();
            }
        });

        ((LinearLayout) rootView.findViewById(R.id.lyt_emergency_medicines)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMedicines();
            }
        });

        ((LinearLayout) rootView.findViewById(R.id.lyt_vaccination)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVaccination();
            }
        });

        ((LinearLayout) rootView.findViewById(R.id.lyt_precautions)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrecautions();
            }
        });

        ((LinearLayout) rootView.findViewById(R.id.lyt_blogs)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBlogs();
            }
        });
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * onCreateView runs before the first onStart, and its load has already removed the flag, so
     * the first display does not fetch twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(preferences.hasKey("REFRESH_APPOINTMENTS")) {
            loadAppointments();
        }
    }

    /**
     * This can be called before preferences is set, so the null check skips the reload in that
     * case.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(preferences != null) {
            if(isVisibleToUser && preferences.hasKey("REFRESH_APPOINTMENTS")) {
                loadAppointments();
            }
        }
    }

    /**
     * The referrer extra tells the news screen it was opened from this home screen.
     */
    public void openNews() {
        Intent newsListIntent = new Intent(activity, HospitalNewsActivity.class);
        newsListIntent.putExtra("referrer", "FRONT_END");
        startActivity(newsListIntent);
    }

    /**
     * Shows a toast when the first hospital has no doctors. With one hospital and one doctor, it
     * opens that doctor's About tab. Otherwise it counts distinct doctor user ids across all
     * hospitals. For example, two hospitals that both list user 7 give one id and open that
     * doctor's details. Ids 7 and 9 give two, which opens the doctor list instead.
     */
    public void openDoctorDetails() {

        // If there are no hospitals OR the first hospital has no doctors, just show "No Doctors" message
        if(hospitals.size() == 0 || hospitals.get(0).getDoctors().size() == 0) {
            Toast.makeText(activity, activity.getResources().getString(R.string.err_no_doctors), Toast.LENGTH_SHORT).show();
           return;
        }

        Intent intent;
        // These defaults select the About tab. The list branch overrides them with a referrer, and
        // the single put below sends whichever pair was chosen.
        String extraKey = "selected_tab";
        String extraValue = "ABOUT";

        if(hospitals.size() > 1 || hospitals.get(0).getDoctors().size() > 1) {
            // Keying by user id collapses a doctor listed in several hospitals into one entry.
            Map<Integer, Boolean> doctors = new HashMap<>();
            // collect distinct doctors of all hospitals
            for (int i = 0; i < hospitals.size(); i++) {
                for (int j = 0; j < hospitals.get(i).getDoctors().size(); j++) {
                    doctors.put(hospitals.get(i).getDoctors().get(j).getDoctor().getUserId(), true);
                }
            }
            if (doctors.size() == 1) {
                // if only one doctor, show its detailed info
                intent = new Intent(activity, DoctorDetailsActivity.class);
                // The first hospital's first doctor exists because of the guard above. With one
                // distinct id, every entry is that same doctor.
                intent.putExtra("doctor", hospitals.get(0).getDoctors().get(0).getDoctor());
            } else {
                intent = new Intent(activity, HospitalDoctorListActivity.class);
                intent.putParcelableArrayListExtra("hospitals", hospitals);
                extraKey = "referrer";
                extraValue = "DOCTOR_DETAILS";
            }
        } else {
            // This branch is reached only with exactly one hospital that has exactly one doctor.
            intent = new Intent(activity, DoctorDetailsActivity.class);
            intent.putExtra("doctor", hospitals.get(0).getDoctors().get(0).getDoctor());
        }
        intent.putExtra(extraKey, extraValue);
        activity.startActivity(intent);
    }

    /**
     * Uses the same guard as openDoctorDetails but does not deduplicate doctors. Any second
     * hospital or second doctor leads to the list screen with a BOOK_TOKEN referrer; otherwise it
     * opens token selection directly.
     */
    public void openBookAppointment() {

        // If there are no hospitals OR the first hospital has no doctors, just show "No Doctors" message
        if(hospitals.size() == 0 || hospitals.get(0).getDoctors().size() == 0) {
            Toast.makeText(activity, activity.getResources().getString(R.string.err_no_doctors), Toast.LENGTH_SHORT).show();
           return;
        }

        Intent intent;
        if(hospitals.size() > 1 || hospitals.get(0).getDoctors().size() > 1) {
            intent = new Intent(activity, HospitalDoctorListActivity.class);
            intent.putParcelableArrayListExtra("hospitals", hospitals);
            intent.putExtra("referrer", "BOOK_TOKEN");
        } else {
            intent = new Intent(activity, TokenSelectActivity.class);
            intent.putExtra("hospital", hospitals.get(0));
            // Position 0 refers to the first hospital's only doctor, the one whose shifts are
            // passed below.
            intent.putExtra("department_doctor_position", 0);
            // ShiftStatusHelper picks the shift index from that doctor's shift list.
            intent.putExtra("shift_position", ShiftStatusHelper.getCurrentShiftIndex(hospitals.get(0).getDoctors().get(0).getShifts()));
        }
        activity.startActivity(intent);
    }

    /**
     * Only the hospital count matters here: zero shows the no-doctors toast, one opens its
     * details, and more open the list.
     */
    public void openHospitals() {
        if(hospitals.size() > 0) {
            Intent intent;
            if(hospitals.size() > 1) {
                intent = new Intent(activity, HospitalsListActivity.class);
                intent.putParcelableArrayListExtra("hospitals", hospitals);
            } else {
                intent = new Intent(activity, HospitalDetailsActivity.class);
                intent.putExtra("hospital", hospitals.get(0));
            }
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.err_no_doctors), Toast.LENGTH_SHORT).show();
        }
    }

    public void openMedicines() {
        Intent medicineActivityIntent = new Intent(activity, MedicinesActivity.class);
        activity.startActivity(medicineActivityIntent);
    }

    /**
     * Starts the notifications screen through the fragment's startActivity, with no extras.
     */
    public void openNotifications(){
    	Intent intent = new Intent(activity, NotificationsActivity.class);
    	startActivity(intent);
    }

    public void openVaccination() {
        Intent vaccinationIntent = new Intent(activity, VaccinePatientsActivity.class);
        // As with news, the FRONT_END referrer marks this screen as the one that opened the
        // vaccination screen.
        vaccinationIntent.putExtra("referrer", "FRONT_END");
        activity.startActivity(vaccinationIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void openPrecautions() {
        Intent intent = new Intent(activity, PrecautionsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the vendor blog screen with no extras.
     */
    public void openBlogs() {
        Intent intent = new Intent(activity, VendorBlogsActivity.class);
        activity.startActivity(intent);
    }
}
