/*
 * Lists doctors from a JSONArray of doctor objects. Each row binds a Doctor built from the object
 * and a Clinic built from the first entry of its "facilities" array. A row shows the doctor's
 * photo, name and speciality, that first hospital with a count of further ones, and a horizontal
 * strip of the hospital's gallery. Tapping a gallery item opens MediaViewerActivity at that item,
 * and tapping the doctor opens DoctorDetailsActivity with the Doctor as an extra.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Clinic;
import app.model.ClinicMedia;
import app.model.Doctor;
import app.util2.StringUtils;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.DoctorDetailsActivity;
import com.evtaNex.MediaViewerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorAdapter extends RecyclerView.Adapter<DoctorAdapter.DoctorViewHolder> {

    /**
     * Raw doctor objects, read by index in bindDoctor. setDoctors replaces the array without
     * notifying the RecyclerView.
     */
    JSONArray doctors = new JSONArray();
    Activity activity;

    public DoctorAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return doctors.length();
    }

    @Override
    public DoctorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DoctorViewHolder holder, int position) {
        bindDoctor(holder, position);
    }

    public void setDoctors(JSONArray doctors) {
        this.doctors = doctors;
    }

    public DoctorViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_doctors, parent, false);
        return new DoctorViewHolder(view);
    }

    /**
     * All parsing and binding runs in one try block. Any exception is printed and the remaining
     * steps for that row are skipped, so the row keeps whatever the earlier steps, or an earlier
     * bind, left in its views.
     */
    public void bindDoctor(DoctorViewHolder holder, int position) {
        try {
            JSONObject doctorJson = doctors.getJSONObject(position);
            // A missing "facilities" array is taken as an empty one, which gives a null
            // hospitalJson passed to Clinic.
            JSONArray facilities = doctorJson.optJSONArray("facilities") == null ? new JSONArray() : doctorJson.optJSONArray("facilities");
            JSONObject hospitalJson = facilities.optJSONObject(0);
            final Doctor doctor = new Doctor(doctorJson);
            final Clinic hospital = new Clinic(hospitalJson);

            String profilePic = doctor.getProfilePicThumb();

            // The image is only loaded when a thumb exists; otherwise the row shows the default
            // image, so a recycled row does not keep its previous one.
            if (!StringUtils.isEmpty(profilePic)) {
                // Glide shows the doctor_male drawable while loading and when loading fails.
                com.bumptech.glide.Glide.with(activity)
                        .load(profilePic)
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .placeholder(R.drawable.doctor_male)
                                .error(R.drawable.doctor_male))
                        .into(holder.doctorImage);
            } else {
                // Clearing also cancels any request still pending for this view, which could
                // otherwise finish later and replace the default image.
                com.bumptech.glide.Glide.with(activity).clear(holder.doctorImage);
                holder.doctorImage.setImageResource(R.drawable.doctor_male);
            }

            holder.doctorName.setText(doctor.getName());
            holder.specialization.setText(doctor.getSpeciality());
            holder.hospitalName.setText(hospital.getName());
            holder.hospitalLocality.setText(hospital.getLocality());

            // Only the first facility is shown, so the rest are counted. Three facilities give 2
            // and show the label; one gives 0 and an empty array gives -1, both of which hide it.
            int moreHospitalsCount = facilities.length() - 1;

            if (moreHospitalsCount > 0) {
                holder.moreHospitalsCount.setVisibility(View.VISIBLE);
                holder.moreHospitalsCount.setText(activity.getString(R.string.more_hospitals, StringUtils.intToWords(moreHospitalsCount)));
            } else {
                holder.moreHospitalsCount.setVisibility(View.GONE);
            }

            ArrayList<ClinicMedia> media = hospital.getGallery();

            // The media list gets a gallery adapter only when there is media; otherwise it is
            // emptied, so a recycled row does not keep an old gallery.
            if (media.size() > 0) {
                // A new horizontal layout manager and media adapter are created on every bind of a
                // row that has media.
                holder.mediaList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

                HospitalMediaAdapter mediaAdapter = new HospitalMediaAdapter(activity, 4);
                mediaAdapter.setMediaItemsWithListener(media, new HospitalMediaAdapter.OnMediaClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The tapped item's position and the Clinic travel as extras, so Clinic is
                        // passed as a Serializable or Parcelable value.
                        Intent mediaIntent = new Intent(activity, MediaViewerActivity.class);

                        mediaIntent.putExtra("position", position);
                        mediaIntent.putExtra("hospital", hospital);

                        activity.startActivity(mediaIntent);
                    }
                });
                holder.mediaList.setAdapter(mediaAdapter);
            } else {
                holder.mediaList.setAdapter(null);
            }

            // The listener is replaced on every bind and captures this row's Doctor, so a recycled
            // row opens the doctor it now shows. Failures to start the activity are printed, not
            // thrown.
            holder.doctorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent doctorIntent = new Intent(activity, DoctorDetailsActivity.class);

                        doctorIntent.putExtra("doctor", doctor);

                        activity.startActivity(doctorIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the row's views once per inflated layout; drInfo is the area that takes the doctor
     * click.
     */
    public static class DoctorViewHolder extends RecyclerView.ViewHolder {
        ImageView doctorImage;
        LinearLayout doctorLayout;
        RecyclerView mediaList;
        TextView doctorName, specialization, hospitalName, hospitalLocality, moreHospitalsCount;

        public DoctorViewHolder(View itemView) {
            super(itemView);

            doctorLayout = (LinearLayout) itemView.findViewById(R.id.drInfo);

            doctorImage = (ImageView) itemView.findViewById(R.id.doc_image);
            doctorName = (TextView) itemView.findViewById(R.id.txt_doc_name);
            specialization = (TextView) itemView.findViewById(R.id.txt_specialization);
            hospitalName = (TextView) itemView.findViewById(R.id.txt_hosp_name);
            hospitalLocality = (TextView) itemView.findViewById(R.id.txt_hosp_locality);
            mediaList = (RecyclerView) itemView.findViewById(R.id.recycler_view_hospital_media);
            moreHospitalsCount = (TextView) itemView.findViewById(R.id.txt_more_hosp_count);
        }
    }
}
