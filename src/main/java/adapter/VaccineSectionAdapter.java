/*
 * Shows vaccine groups as sections, each with its interval name and a nested vertical list of its
 * vaccines. Every bind builds a fresh LinearLayoutManager and VaccineCheckListAdapter for the
 * section and passes the same mode down. In the two interactive modes, the nested adapter's
 * per-row callbacks are wrapped so they reach the section-level listener with both the section
 * position and the vaccine position. Sections come from setSections, which keeps the given list
 * and does not notify.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.VaccineGroup;

import java.util.ArrayList;

public class VaccineSectionAdapter extends RecyclerView.Adapter<VaccineSectionAdapter.SectionViewHolder> {

	Activity activity;

	String mode;

	ArrayList<VaccineGroup> sections = new ArrayList<VaccineGroup>();

	public interface ManageSectionListener {
		void onCheck(int sectionPosition, int vaccinePosition);

		void onUncheck(int sectionPosition, int vaccinePosition);
	}

	/**
	 * Must be supplied when mode is "MANAGE_VACCINE", because the forwarding callbacks call it
	 * without a null check.
	 */
	ManageSectionListener manageListener;

	public interface PatientSectionListener {
		void onCheck(int sectionPosition, int vaccinePosition);

		void onUncheck(int sectionPosition, int vaccinePosition);
	}

	/**
	 * Must be supplied when mode is "PATIENT_VACCINE", because the forwarding callbacks call it
	 * without a null check.
	 */
	PatientSectionListener patientListener;

	public VaccineSectionAdapter(Activity activity, String mode) {
		init(activity, mode);
	}

	public VaccineSectionAdapter(Activity activity, String mode,
								 ManageSectionListener manageListener) {
		this.manageListener = manageListener;
		init(activity, mode);
	}

	public VaccineSectionAdapter(Activity activity, String mode,
								 PatientSectionListener patientListener) {
		this.patientListener = patientListener;
		init(activity, mode);
	}

	private void init(Activity activity, String mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public int getItemCount() {
		return sections.size();
	}

	public static class SectionViewHolder extends RecyclerView.ViewHolder {

		TextView intervalText;

		RecyclerView vaccineList;

		public SectionViewHolder(View view) {
			super(view);

			intervalText = (TextView) view.findViewById(R.id.txt_vaccine_interval);

			vaccineList = (RecyclerView) view.findViewById(R.id.recycle_vaccine);
		}

	}

	@Override
	public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vaccine_section, parent, false);

		return new SectionViewHolder(view);

	}

	@Override
	public void onBindViewHolder(SectionViewHolder holder, final int position) {

		VaccineGroup section = sections.get(position);

		holder.intervalText.setText(section.getName());

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);

		holder.vaccineList.setLayoutManager(linearLayoutManager);

		VaccineCheckListAdapter vaccineAdapter;
		if(mode.equals("MANAGE_VACCINE")) {
			vaccineAdapter = new VaccineCheckListAdapter(activity, mode, new VaccineCheckListAdapter.ManageClickListener() {
				@Override
				public void onCheck(int vaccinePosition) {
					// position is this section's index captured at bind time: ticking the third
					// vaccine of the second section reports onCheck(1, 2).
					manageListener.onCheck(position, vaccinePosition);
				}

				@Override
				public void onUncheck(int vaccinePosition) {
					manageListener.onUncheck(position, vaccinePosition);
				}
			});
		} else if(mode.equals("PATIENT_VACCINE")) {
			vaccineAdapter = new VaccineCheckListAdapter(activity, mode, new VaccineCheckListAdapter.PatientClickListener() {
				@Override
				public void onCheck(int vaccinePosition) {
					patientListener.onCheck(position, vaccinePosition);
				}

				@Override
				public void onUncheck(int vaccinePosition) {
					patientListener.onUncheck(position, vaccinePosition);
				}
			});
		} else {
			// Any other mode gets a display-only nested list with no listener.
			vaccineAdapter = new VaccineCheckListAdapter(activity, mode);
		}

		// The nested adapter shares the section's list; a vaccines list left null would make
		// getItemCount throw.
		vaccineAdapter.setVaccines(section.getVaccines());
		holder.vaccineList.setAdapter(vaccineAdapter);
	}

	public void setSections(ArrayList<VaccineGroup> sections) {
		this.sections = sections;
	}

}
