/*
 * Binds patient rows for a vaccination list: avatar, name, mobile number, formatted date of birth
 * and age. Tapping a row opens VaccinePatientInfoActivity for that patient. The mode string
 * changes nothing in the rows; it is only forwarded to that activity as the "referrer" extra.
 * Patients arrive through setPatients, which replaces the list, or addPatients, which appends to
 * it, and neither one notifies the RecyclerView.
 */
package adapter;

import Views.MyButton;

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
import com.evtaNex.VaccinePatientInfoActivity;

import app.model.Patient;
import app.util2.DateUtils;
import app.util2.StringUtils;

import java.util.ArrayList;

public class VaccinePatientListAdapter extends RecyclerView.Adapter<VaccinePatientListAdapter.PatientViewHolder> {

	ArrayList<Patient> patients= new ArrayList<Patient>();

	Activity activity;

	String mode;

	public VaccinePatientListAdapter(Activity activity, String mode){
		this.activity=activity;
		this.mode=mode;
		setup();
	}

	private void setup(){

	}

	@Override
	public int getItemCount() {
		return patients.size();
	}

	public static class PatientViewHolder extends RecyclerView.ViewHolder {

		LinearLayout cardLayout;

        ImageView profileImage;

		TextView nameText;

		TextView phoneText;

		TextView dobText;

		MyButton ageButton;

		public PatientViewHolder(View view) {
			super(view);

			cardLayout = (LinearLayout) view.findViewById(R.id.lyt_vaccine_patient);

            profileImage=(ImageView) view.findViewById(R.id.profile_image);

			nameText=(TextView) view.findViewById(R.id.txt_display_name);

			phoneText=(TextView) view.findViewById(R.id.txt_mobile_number);

			dobText=(TextView) view.findViewById(R.id.txt_dob);

			ageButton=(MyButton) view.findViewById(R.id.btn_age);
		}

	}

	@Override
	public PatientViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vaccine_patient, parent, false);

		return new PatientViewHolder(view);

	}

	@Override
	public void onBindViewHolder(final PatientViewHolder holder, final int position) {

        final Patient patient=patients.get(position);

        // The default avatar is loaded first on every bind, so a recycled row never keeps the
        // previous patient's picture when this patient has none.
        com.bumptech.glide.Glide.with(activity).load(Integer.valueOf(R.drawable.empty_user_male))
                .into(holder.profileImage);

        if(patient.getProfile() != null) {
            String profileUrl = patient.getProfile().getProfilePicThumb();
            if(!StringUtils.isEmpty(profileUrl)) {
                // A second Glide load into the same view takes over from the first; the
                // placeholder and error image keep the default avatar while loading and on
                // failure.
                com.bumptech.glide.Glide.with(activity).load(profileUrl).apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.empty_user_male)
                        .error(R.drawable.empty_user_male))
                        .into(holder.profileImage);
            }
        }

		holder.nameText.setText(patient.getName());

		holder.phoneText.setText(patient.getMobileNumber());

		holder.dobText.setText(DateUtils.formatDateDmy(patient.getDob()));

		holder.ageButton.setText(
				patient.getAge().replaceAll("( )?+,( )?+", "\n"));

		holder.cardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// patient and mode are captured at bind time, so the row opens the patient it was
				// last bound to.
				Intent infoIntent = new Intent(activity, VaccinePatientInfoActivity.class);
				// The whole patient object goes in the intent, so Patient must be storable as an
				// intent extra.
				infoIntent.putExtra("vaccine_patient", patient);
				infoIntent.putExtra("referrer", mode);
				activity.startActivity(infoIntent);
			}
		});
	}

	public void setPatients(ArrayList<Patient> patients) {
		this.patients = patients;
	}

	public void addPatients(ArrayList<Patient> patients) {
		// A null current list is replaced by a new one first; the list passed in must not be null,
		// because its size is read directly.
		if(this.patients == null)
			this.patients = new ArrayList<Patient>();
		// Appends one by one to the current list, which may be the very list handed to setPatients
		// earlier.
		for(int i=0; i < patients.size(); i++)
			this.patients.add(patients.get(i));
	}
}
