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

    ClinicDoctor dateFilter;

    Shift statusFilter;

    Clinic doctorFilter;

    /**
     * statusFilter must be set before the view is created; an empty info JSON shows the no-data
     * layout instead of the list.
     */
    private void setupTokenList() {

        this.noDataLayout=(LinearLayout) this.rootView.findViewById(R.id.lyt_no_data);
        this.tokenList=(RecyclerView) this.rootView.findViewById(R.id.list_tokens);
        if (this.statusFilter.getInfoAsJson().length() > 0) {
            this.noDataLayout.setVisibility(View.GONE);
            this.tokenList.setVisibility(View.VISIBLE);
            LinearLayoutManager llm = new LinearLayoutManager(this.activity);
            this.tokenList.setLayoutManager(llm);
            // The adapter receives all three filters; their names do not match the setters they
            // are passed to.
            DoctorTokenListAdapter adapter = new DoctorTokenListAdapter(this.activity, "DR_HISTORY_TOKENS");
            adapter.setSchedule(this.doctorFilter);
            adapter.setDayItem(this.dateFilter);
            adapter.setEntry(this.statusFilter);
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
            this.dateFilter=savedInstanceState.getParcelable("date_filter");
            this.doctorFilter=savedInstanceState.getParcelable("doctor_filter");
            this.statusFilter=savedInstanceState.getParcelable("status_filter");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("date_filter", this.dateFilter);
        outState.putParcelable("doctor_filter", this.doctorFilter);
        outState.putParcelable("status_filter", this.statusFilter);
    }

    /**
     * The filters are plain fields, kept in the saved state, so a fragment recreated by the system
     * gets them back.
     */
    public void setDateFilter(ClinicDoctor dateFilter) {
        this.dateFilter=dateFilter;
    }

    public void setDoctorFilter(Clinic doctorFilter) {
        this.doctorFilter=doctorFilter;
    }

    public void setStatusFilter(Shift statusFilter) {
        this.statusFilter=statusFilter;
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
