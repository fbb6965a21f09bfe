/*
 * Shows clinics as tappable rows of name and locality, and tapping a row opens
 * HospitalDetailsActivity with that clinic. Data arrives through setHospitals, which does not
 * notify the view, so callers must refresh it themselves. onCreateViewHolder always builds a
 * HospitalViewHolder, which is what lets onBindViewHolder cast without checking.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.HospitalDetailsActivity;

import java.util.ArrayList;

import app.model.Clinic;

public class HospitalListAdapter extends RecyclerView.Adapter {

    Activity activity;
    String userType;
    ArrayList<Clinic> hospitals = new ArrayList<>();

    public HospitalListAdapter(Activity activity, String userType) {
        this.activity = activity;
        this.userType = userType;
    }

    @Override
    public int getItemCount() {
        return this.hospitals.size();
    }

    public HospitalViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_hospitals_list, parent, false);
        return new HospitalViewHolder(view);
    }

    public void bindHospital(HospitalViewHolder holder, int position) {
        // The clinic is final so that the click listener built below captures the clinic of this
        // bind. A recycled holder gets a new listener on its next bind, which replaces the old
        // one.
        final Clinic hospital = this.hospitals.get(position);
        holder.nameView.setText(hospital.getName());
        holder.localityView.setText(hospital.getLocality());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HospitalDetailsActivity.class);
                // putExtra with a Clinic compiles only because Clinic is Parcelable or
                // Serializable. The details screen must read it back under the key "hospital".
                intent.putExtra("hospital", hospital);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHospital((HospitalViewHolder) holder, position);
    }

    public void setHospitals(ArrayList<Clinic> hospitals) {
        // A null list becomes empty, so getItemCount() and bindHospital never see null.
        this.hospitals = hospitals == null ? new ArrayList<Clinic>() : hospitals;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * Caches the row's clickable container and its two text views.
     */
    public static class HospitalViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView nameView;
        TextView localityView;

        public HospitalViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.lyt_hospital_info);
            nameView = itemView.findViewById(R.id.txt_hosp_name);
            localityView = itemView.findViewById(R.id.txt_hosp_locality);
        }
    }
}
