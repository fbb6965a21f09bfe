/*
 * Shows one hospital's locality, address, contact numbers, gallery strip and treatments, all read
 * from the Clinic passed through newInstance and taken in onCreate. initViews looks up the views
 * and calls bindDetails once. Sections with nothing to show are hidden. Tapping the contact row, a
 * gallery item or the map opens a call dialog, the media viewer or a map for the same hospital.
 */
package app.doctor.shift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.HospitalMediaAdapter;
import app.model.Clinic;
import app.model.ClinicMedia;
import app.util2.AppUtils;
import app.util2.DialogUtils;
import app.util2.StringUtils;
import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.MediaViewerActivity;

import java.util.ArrayList;

public class HospitalDetailsFragment extends BaseFragment {
    View rootView;
    Clinic hospital;
    LinearLayout locationLayout;
    TextView localityText, addressText;
    ImageView mapImage;
    LinearLayout contactContainer;
    TextView contactText;
    LinearLayout mediaLayout;
    RecyclerView mediaList;
    LinearLayout facilitiesContainer, facilitiesLayout;

    private void initViews() {
        locationLayout = (LinearLayout) rootView.findViewById(R.id.lyt_location_info);
        localityText = (TextView) rootView.findViewById(R.id.txt_hosp_locality);
        addressText = (TextView) rootView.findViewById(R.id.txt_hosp_address);
        mapImage = (ImageView) rootView.findViewById(R.id.image_map);
        contactContainer = (LinearLayout) rootView.findViewById(R.id.lyt_contact_no_container);
        contactText = (TextView) rootView.findViewById(R.id.txt_contact_no);
        mediaLayout = (LinearLayout) rootView.findViewById(R.id.lyt_hospital_media);
        mediaList = (RecyclerView) rootView.findViewById(R.id.recycler_view_hospital_media);
        facilitiesContainer = (LinearLayout) rootView.findViewById(R.id.lyt_facilities_container);
        facilitiesLayout = (LinearLayout) rootView.findViewById(R.id.lyt_facilities);

        bindDetails();
    }

    private void bindDetails() {
        localityText.setText(hospital.getLocality());
        addressText.setText(hospital.getAddress());

        String hospitalContactNo = hospital.getContactNo();
        if (StringUtils.isEmpty(hospitalContactNo)) {
            contactContainer.setVisibility(View.GONE);
        } else {
            contactContainer.setVisibility(View.VISIBLE);

            // Each comma, with an optional space on either side, becomes " / ". So "11, 22" and
            // "11,22" both show as "11 / 22". The possessive ?+ makes each optional space match
            // without backtracking.
            contactText.setText(hospitalContactNo.replaceAll("( )?+,( )?+", " / "));

            contactContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog gets the raw contact string, not the reformatted display text.
                    DialogUtils.showCallDialog(activity, hospital.getContactNo());
                }
            });
        }

        // An empty gallery hides the media strip. The size call expects a list here, not null.
        ArrayList<ClinicMedia> media = hospital.getGallery();
        if (media.size() > 0) {
            mediaLayout.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            mediaList.setLayoutManager(layoutManager);
            HospitalMediaAdapter mediaAdapter = new HospitalMediaAdapter(activity, 4);
            mediaAdapter.setMediaItemsWithListener(media, new HospitalMediaAdapter.OnMediaClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(activity, MediaViewerActivity.class);
                    // The viewer receives the tapped item's index together with the whole
                    // hospital, rather than the single media item.
                    intent.putExtra("position", position);
                    intent.putExtra("hospital", hospital);
                    activity.startActivity(intent);
                }
            });
            mediaList.setAdapter(mediaAdapter);
        } else {
            mediaLayout.setVisibility(View.GONE);
        }

        // Cleared first so that binding again does not duplicate the treatment rows.
        facilitiesLayout.removeAllViews();
        ArrayList<String> treatments = hospital.getTreatments();
        // Three states: null shows a please-wait line inside the section, an empty list hides the
        // section, and a non-empty list adds one row per treatment with 12-pixel top and bottom
        // margins.
        if (treatments != null) {
            if (treatments.size() > 0) {
                facilitiesContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < treatments.size(); i++) {
                    TextView treatmentView = new TextView(activity);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 12, 0, 12);
                    treatmentView.setLayoutParams(layoutParams);
                    String treatment = treatments.get(i);
                    treatmentView.setText(treatment);
                    facilitiesLayout.addView(treatmentView);
                }
            } else {
                facilitiesContainer.setVisibility(View.GONE);
            }
        } else {
            facilitiesContainer.setVisibility(View.VISIBLE);

            TextView pleaseWaitView = new TextView(activity);
            pleaseWaitView.setText(activity.getResources().getString(R.string.please_wait));
            pleaseWaitView.setTextColor(activity.getResources().getColor(R.color.colorText));
            facilitiesLayout.addView(pleaseWaitView);
        }

        mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map is opened from the hospital object itself, not from the address text
                // shown above.
                AppUtils.openMap(hospital);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hospital_details, container, false);

        initViews();

        return rootView;
    }

    public HospitalDetailsFragment() {
        // Required empty public constructor
    }

    public static HospitalDetailsFragment newInstance(Clinic hospital) {
        HospitalDetailsFragment fragment = new HospitalDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("hospital", hospital);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance. initViews reads hospital without a null check, so the
        // fragment has to be created that way.
        if (getArguments() != null) {
            hospital = getArguments().getParcelable("hospital");
        }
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
