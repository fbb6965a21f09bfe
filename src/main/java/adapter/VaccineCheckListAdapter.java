/*
 * Binds a flat list of vaccines into rows whose controls depend on the mode string given at
 * construction. In "MANAGE_VACCINE" mode a checkbox shows whether the vaccine has vendors and
 * reports clicks to a ManageClickListener. In "PATIENT_VACCINE" mode a tinted status icon shows
 * whether the vaccine is active and reports taps to a PatientClickListener; any other mode shows
 * only the name. The adapter changes no vaccine itself: listeners receive the row position, and
 * the caller updates the data and rebinds.
 */
package adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Vaccine;

import java.util.ArrayList;

public class VaccineCheckListAdapter extends RecyclerView.Adapter<VaccineCheckListAdapter.VaccineCheckViewHolder> {

    Activity activity;

    /**
     * Compared with equals on every bind, so it must not be null.
     */
    String mode;

    /**
     * Starts empty so getItemCount is 0 before setVaccines supplies data.
     */
    ArrayList<Vaccine> vaccines= new ArrayList<Vaccine>();

    public interface ManageClickListener {
        void onCheck(int position);

        void onUncheck(int position);
    }

    /**
     * Null unless the matching constructor was used; clicks are then ignored.
     */
    ManageClickListener manageListener;

    public interface PatientClickListener {
        void onCheck(int position);

        void onUncheck(int position);
    }

    PatientClickListener patientListener;

    public VaccineCheckListAdapter(Activity activity, String mode) {
        init(activity, mode);
    }

    public VaccineCheckListAdapter(Activity activity, String mode,
                                   ManageClickListener manageListener) {
        this.manageListener = manageListener;
        init(activity, mode);
    }

    public VaccineCheckListAdapter(Activity activity, String mode,
                                   PatientClickListener patientListener) {
        this.patientListener = patientListener;
        init(activity, mode);
    }

    private void init(Activity activity, String mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return vaccines.size();
    }

    public static class VaccineCheckViewHolder extends RecyclerView.ViewHolder {

        LinearLayout checkboxLayout;

        CheckBox checkBox;

        TextView nameText;

        LinearLayout statusLayout;

        ImageView statusImage;

        public VaccineCheckViewHolder(View view) {
            super(view);

            checkboxLayout = (LinearLayout) view.findViewById(R.id.lyt_checkbox);

            checkBox = (CheckBox) view.findViewById(R.id.checkbox_vaccine);

            nameText = (TextView) view.findViewById(R.id.txt_vaccine_name);

            statusLayout = (LinearLayout) view.findViewById(R.id.lyt_vaccination_status);

            statusImage = (ImageView) view.findViewById(R.id.image_vaccination_status);
        }

    }

    @Override
    public VaccineCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vaccine_list, parent, false);

        return new VaccineCheckViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final VaccineCheckViewHolder holder, final int position) {

        final Vaccine vaccine=vaccines.get(position);

        holder.nameText.setText(vaccine.getName());

        // Both optional areas are hidden first because rows are recycled; the mode checks below
        // show only the one the mode needs.
        holder.checkboxLayout.setVisibility(View.GONE);
        // Checked means the vaccine has vendors.
        holder.checkBox.setChecked(vaccine.getHasVendors());

        holder.statusLayout.setVisibility(View.GONE);

        if(mode.equals("MANAGE_VACCINE")) {
            holder.checkboxLayout.setVisibility(View.VISIBLE);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(manageListener != null) {
                        // Read after the click has toggled the box, so a box that just became
                        // checked reports onCheck.
                        if(holder.checkBox.isChecked()) {
                            manageListener.onCheck(position);
                        } else {
                            manageListener.onUncheck(position);
                        }
                    }
                }
            });
        }

        if(mode.equals("PATIENT_VACCINE")) {
            holder.statusLayout.setVisibility(View.VISIBLE);

            // Active vaccines are tinted with colorSuccess and inactive ones with colorLightGrey;
            // the tint changes only when the row is bound again after the data changes.
            holder.statusImage.setColorFilter(
                    ContextCompat.getColor(
                            activity,
                            vaccine.getActive() ? R.color.colorSuccess : R.color.colorLightGrey));

            holder.statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(patientListener != null) {
                        // Reports the change the tap asks for: an active vaccine reports
                        // onUncheck, and an inactive one reports onCheck.
                        if(vaccine.getActive()) {
                            patientListener.onUncheck(position);
                        } else {
                            patientListener.onCheck(position);
                        }
                    }
                }
            });
        }
    }

    public void setVaccines(ArrayList<Vaccine> vaccines) {
        // Keeps the caller's list object and does not notify, so rows already on screen update
        // only after a notify or rebind.
        this.vaccines = vaccines;
    }
}
