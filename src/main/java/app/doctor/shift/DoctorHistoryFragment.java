/*
 * Shows the token list of one doctor's shift at a hospital. The caller sets the doctor, the
 * hospital and the shift before the fragment is shown. onCreateView inflates the layout, and
 * setupTokenList either hands all three values to a DoctorTokenListAdapter or shows a no-data
 * layout. The same three values are parcelled into the saved state and read back in onCreate,
 * which runs before onCreateView, so a recreated fragment builds the same list.
 */
package app.doctor.shift;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.adapters.lists.DoctorTokenListAdapter;
import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Shift;

import com.docalarm.sanganichildrenhospital.R;

public class DoctorHistoryFragment extends BaseFragment {

    View rootView;

    RecyclerView tokenList;

    LinearLayout noDataLayout;

    ClinicDoctor departmentDoctor;

    Shift shift;

    Clinic hospital;

    /**
     * shift must be set before the view is created; an empty info JSON shows the no-data
     * layout instead of the list.
     */
    private void setupTokenList() {

        this.noDataLayout=(LinearLayout) this.rootView.findViewById(R.id.lyt_no_data);
        this.tokenList=(RecyclerView) this.rootView.findViewById(R.id.list_tokens);
        // Both views are set on either path, so the layout's default visibility never decides
        // which one shows.
        if (this.shift.getInfoAsJson().length() > 0) {
            this.noDataLayout.setVisibility(View.GONE);
            this.tokenList.setVisibility(View.VISIBLE);
            // A RecyclerView lays out nothing without a layout manager; this one gives a vertical
            // list.
            LinearLayoutManager llm = new LinearLayoutManager(this.activity);
            this.tokenList.setLayoutManager(llm);
            // The adapter receives all three fields; their names do not match the setters they
            // are passed to.
            DoctorTokenListAdapter adapter = new DoctorTokenListAdapter(this.activity, "DR_HISTORY_TOKENS");
            adapter.setSchedule(this.hospital);
            adapter.setDayItem(this.departmentDoctor);
            adapter.setEntry(this.shift);
            this.tokenList.setAdapter(adapter);
        }else{
            this.noDataLayout.setVisibility(View.VISIBLE);
            this.tokenList.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView=inflater.inflate(R.layout.fragment_doctor_appointment_history,container,false);


        setupTokenList();

        return this.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The keys do not follow the field names: departmentDoctor is stored under
            // date_filter, hospital under doctor_filter and shift under status_filter. These keys
            // must stay equal to those used in onSaveInstanceState.
            this.departmentDoctor=savedInstanceState.getParcelable("date_filter");
            this.hospital=savedInstanceState.getParcelable("doctor_filter");
            this.shift=savedInstanceState.getParcelable("status_filter");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null field is stored as null and comes back null in onCreate.
        outState.putParcelable("date_filter", this.departmentDoctor);
        outState.putParcelable("doctor_filter", this.hospital);
        outState.putParcelable("status_filter", this.shift);
    }

    /**
     * The three are plain fields, kept in the saved state, so a fragment recreated by the system
     * gets them back.
     */
    public void setDepartmentDoctor(ClinicDoctor departmentDoctor) {
        this.departmentDoctor=departmentDoctor;
    }

    public void setHospital(Clinic hospital) {
        this.hospital=hospital;
    }

    public void setShift(Shift shift) {
        this.shift=shift;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


}
