/*
 * Shows one banner image in a slide. The banner JSON is handed in through setBanner, and its
 * banner_pic URL is loaded by Glide into the inflated view when the view is created. The JSON is
 * also kept as text in the saved state, so a recreated fragment can load it again. The banner must
 * be set or restored before onCreateView runs, because loadBanner reads it without a check.
 */
package app.doctor.shift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.docalarm.sanganichildrenhospital.R;

import org.json.JSONObject;

public class AdFragment extends BaseFragment implements View.OnClickListener {

    JSONObject banner;
    View rootView;

    private void loadBanner() {
        ImageView imgBanner = (ImageView) rootView.findViewById(R.id.image_ad);
        // Glide ties the request to the host activity, and the same drawable is shown both while
        // loading and when the load fails.
        com.bumptech.glide.Glide.with(this.activity)
                .load(this.banner.optString("banner_pic"))
                .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.material_flat).error(R.drawable.material_flat))
                .into(imgBanner);
    }

    private void initViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_slide_ad, container, false);
        initViews();
        loadBanner();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                // A saved banner string that fails to parse is only printed, and banner keeps the
                // value it had before.
                banner = new JSONObject(savedInstanceState.getString("banner"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("banner", banner.toString());
    }

    public void setBanner(JSONObject banner) {
        this.banner = banner;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

}
