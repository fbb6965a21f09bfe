/*
 * Shows the doctors of one clinic as a list and opens a follow-up screen when a row is tapped.
 * Rows come from the clinic passed to setHospital. Each row gets a photo (loaded by Glide, or the
 * default picture), a name, a speciality and a department. A line per shift, coloured by
 * ShiftStatusHelper, is added only when setFilter was given the current weekday. The tap target
 * depends on the role string passed to the constructor, and the next screen gets either the doctor
 * or the clinic plus the row and shift positions. setHospital must be called before RecyclerView
 * asks for the item count.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.DoctorDetailsActivity;
import com.evtaNex.DoctorHospitalShiftsActivity;
import com.evtaNex.TokenSelectActivity;

import java.util.ArrayList;
import java.util.Map;

import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Doctor;
import app.model.Shift;
import app.util2.DateUtils;
import app.util2.ShiftStatusHelper;
import app.util2.StringUtils;

/**
 * One row per doctor of the hospital. The shifts are shown only when the filter is today's
 * weekday; a tap opens the screen that fits the role.
 */
public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.DepartmentViewHolder> {

    Activity activity;
    String role;
    Clinic hospital;
    /**
     * Compared case-insensitively with DateUtils.getCurrentWeekday(); a null value or any other
     * day hides every shift line.
     */
    String filter;

    /**
     * The role is only read in the tap handler, where any value other than the three it names
     * leads to token selection.
     */
    public DepartmentAdapter(Activity activity, String role) {
        this.activity = activity;
        this.role = role;
    }

    @Override
    public int getItemCount() {
        // The clinic is dereferenced here, so setHospital has to run before the adapter is
        // attached.
        return hospital.getDoctors().size();
    }

    @Override
    public DepartmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_department, parent, false);
        return new DepartmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DepartmentViewHolder holder, final int position) {
        // The position indexes the same list that getItemCount measures. It is also sent on as
        // department_doctor_position, so the next screen can find this doctor inside the
        // "hospital" extra.
        final ClinicDoctor departmentDoctor = hospital.getDoctors().get(position);
        final Doctor doctor = departmentDoctor.getDoctor();

        String profilePic = doctor.getProfilePicThumb();
        // An empty thumbnail sets the default picture directly. Glide uses the same picture as
        // placeholder and error image, so a failed load also ends on it.
        if (!StringUtils.isEmpty(profilePic)) {
            com.bumptech.glide.Glide.with(activity).load(profilePic)
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.doctor_male).error(R.drawable.doctor_male))
                    .into(holder.doctorImage);
        } else {
            holder.doctorImage.setImageResource(R.drawable.doctor_male);
        }

        holder.doctorName.setText(doctor.getName());
        holder.specialization.setText(doctor.getSpeciality());
        // With no department the text is set to empty, so a recycled row does not keep the
        // previous doctor's department.
        holder.departmentName.setText(departmentDoctor.getDepartment() != null ? departmentDoctor.getDepartment().getName() : "");

        final ArrayList<Shift> shifts = departmentDoctor.getShifts();

        // The shift lines are rebuilt on every bind, since a recycled row may belong to another
        // doctor.
        holder.shiftsLayout.removeAllViews();
        if (DateUtils.getCurrentWeekday().equalsIgnoreCase(filter)) {
            for (int i = 0; i < shifts.size(); i++) {
                // The returned map holds resource ids under "text" and "color", which the next two
                // lines resolve.
                Map<String, Integer> attrs = ShiftStatusHelper.getStatusAttributes(shifts.get(i));

                TextView shiftText = new TextView(activity);
                // The regex turns a comma with optional spaces around it into one space: "Morning
                // , OPD" becomes "Morning OPD", followed by " - " and the status text.
                shiftText.setText(shifts.get(i).getLabel().replaceAll("( )?+,( )?+", " ") + " - " + activity.getResources().getString(attrs.get("text")));
                shiftText.setTextColor(activity.getResources().getColor(attrs.get("color")));
                holder.shiftsLayout.addView(shiftText);
            }
        }

        // The listener is replaced on each bind, and it captures this row's doctor, shift list and
        // position through the final locals.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (role.equals("DOCTOR_DETAILS") || role.equals("HOSPITAL_DOCTORS")) {
                    intent = new Intent(activity, DoctorDetailsActivity.class);
                    intent.putExtra("doctor", doctor);
                    intent.putExtra("selected_tab", "ABOUT");
                } else {
                    // BACK_END manages the doctor's shifts; BOOK_TOKEN books a token.
                    if (role.equals("BACK_END")) {
                        intent = new Intent(activity, DoctorHospitalShiftsActivity.class);
                    } else {
                        intent = new Intent(activity, TokenSelectActivity.class);
                    }
                    intent.putExtra("hospital", hospital);
                    intent.putExtra("department_doctor_position", position);
                    // The index is computed from this doctor's shift list only.
                    intent.putExtra("shift_position", ShiftStatusHelper.getCurrentShiftIndex(shifts));
                }
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Replaces the data source; the caller still has to notify the adapter.
     */
    public void setHospital(Clinic hospital) {
        this.hospital = hospital;
    }

    /**
     * The weekday the hospital list was fetched for.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Looks up the row's views once per inflated layout, so binding only sets values.
     */
    public static class DepartmentViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView doctorImage;
        TextView doctorName;
        TextView specialization;
        TextView departmentName;
        LinearLayout shiftsLayout;

        public DepartmentViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.lyt_department_doctor);
            doctorImage = (ImageView) itemView.findViewById(R.id.doc_image);
            doctorName = (TextView) itemView.findViewById(R.id.txt_doc_name);
            specialization = (TextView) itemView.findViewById(R.id.txt_specialization);
            departmentName = (TextView) itemView.findViewById(R.id.txt_department_name);
            shiftsLayout = (LinearLayout) itemView.findViewById(R.id.lyt_shifts);
        }
    }
}
