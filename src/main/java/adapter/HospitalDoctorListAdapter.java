/*
 * Lists clinics as RecyclerView rows, each showing the clinic's name, locality and a nested
 * department list built from that clinic. setHospitals supplies the data and setWeekday supplies a
 * filter string. Neither setter notifies the view, so the caller must trigger a refresh
 * afterwards. At bind time each row gets a fresh DepartmentAdapter carrying the activity, the role
 * and the current weekday. Clinics with no doctors keep their place in the list but are collapsed.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import java.util.ArrayList;

import app.model.Clinic;

/**
 * The adapter is declared without a holder type parameter, so onBindViewHolder casts to
 * HospitalDoctorViewHolder, which is what onCreateViewHolder always builds.
 */
public class HospitalDoctorListAdapter extends RecyclerView.Adapter {

    ArrayList<Clinic> hospitals = new ArrayList<>();

    Activity activity;
    String role;
    /**
     * This filter is passed to every DepartmentAdapter created in bindHospital, and it is null
     * until setWeekday is called.
     */
    String weekday;

    public HospitalDoctorListAdapter(Activity activity, String role) {
        this.activity = activity;
        this.role = role;
    }

    @Override
    public int getItemCount() {
        return this.hospitals.size();
    }

    public HospitalDoctorViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_hospital_doctor_list, parent, false);
        return new HospitalDoctorViewHolder(view);
    }

    public void bindHospital(HospitalDoctorViewHolder holder, int position) {
        final Clinic hospital = this.hospitals.get(position);

        // A clinic without doctors keeps its position and count but is hidden with GONE. VISIBLE
        // is set explicitly in the other branch because a recycled holder may have been hidden by
        // an earlier clinic.
        if(hospital.getDoctors().size() > 0) {
            holder.container.setVisibility(View.VISIBLE);
            holder.nameView.setText(hospital.getName());
            holder.localityView.setText(hospital.getLocality());

            // A new layout manager and adapter are made on each bind, because a layout manager
            // cannot be shared between RecyclerViews and the nested list must show this clinic
            // rather than the one the holder showed before.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            DepartmentAdapter departmentAdapter = new DepartmentAdapter(activity, role);

            departmentAdapter.setHospital(hospital);
            // The filter is read at bind time, so a change to weekday only reaches rows bound
            // after the change.
            departmentAdapter.setFilter(weekday);
            holder.departmentsView.setLayoutManager(layoutManager);
            holder.departmentsView.setAdapter(departmentAdapter);
        }
        else {
            holder.container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHospital((HospitalDoctorViewHolder) holder, position);
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public void setHospitals(ArrayList<Clinic> hospitals) {
        // A null list becomes an empty one, so getItemCount and bindHospital never see null. The
        // given list reference is kept as is.
        this.hospitals = hospitals == null ? new ArrayList<Clinic>() : hospitals;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * Looks up the row views once per inflation, so binds do not repeat findViewById.
     */
    public static class HospitalDoctorViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView nameView;
        TextView localityView;
        RecyclerView departmentsView;

        public HospitalDoctorViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.lyt_hospital_list);
            nameView = itemView.findViewById(R.id.txt_hosp_name);
            localityView = itemView.findViewById(R.id.txt_hosp_locality);
            departmentsView = itemView.findViewById(R.id.recycle_departments);
        }
    }
}
