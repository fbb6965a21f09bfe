/*
 * Pages through one doctor's shifts for back-end staff, with one cached DoctorShiftFragment per
 * shift, and styles the linked TabLayout with custom shift titles. setSchedule chooses the doctor
 * by index in the clinic and must run first, because the page count and tabs depend on that
 * doctor's shifts and availability. Without shifts, or when the doctor is unavailable, the pager
 * shows one DoctorNotAvailableFragment marked "BACK_END" and the tab strip is hidden. Fragments
 * stay cached by index until the next setSchedule clears them.
 */
package app.adapters.lists;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.doctor.shift.DoctorNotAvailableFragment;
import app.doctor.shift.DoctorShiftFragment;
import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Shift;

import java.util.ArrayList;

/**
 * Like the schedule pager, but it opens shift fragments for staff use.
 */
public class ListTabPagerAdapter extends FragmentStatePagerAdapter {

    Context context;

    LayoutInflater inflater;

    /**
     * Because this starts empty, hasEntries short-circuits to false before touching
     * departmentDoctor, so a count of 1 is reported until setSchedule.
     */
    ArrayList<Shift> entries = new ArrayList<Shift>();

    ClinicDoctor departmentDoctor;

    TabLayout tabLayout;

    TabLayout.OnTabSelectedListener tabListener;

    Clinic hospital;

    /**
     * Index of the chosen doctor, passed to every fragment; 0 until setSchedule.
     */
    int doctorPosition = 0;

    ArrayMap<Integer, Fragment> fragmentCache = new ArrayMap<Integer, Fragment>();

    public ListTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View createTabView(int index) {
        Shift shift = entries.get(index);
        View shiftTab = inflater.inflate(R.layout.tabs_shift,null);
        TextView tabTitle = (TextView) shiftTab.findViewById(R.id.tab_title);
        // A comma with an optional space on either side becomes a line break, so "Evening , 5 PM"
        // shows as "Evening" over "5 PM".
        tabTitle.setText(shift.getLabel().replaceAll("( )?+,( )?+", "\n"));
        // With three or more shifts the titles shrink to 12sp.
        if(entries.size()>2){
            tabTitle.setTextSize(12);
        }
        return shiftTab;
    }

    private boolean hasEntries() {
        // Needs setSchedule first, because departmentDoctor is null until then.
        return entries.size() > 0 && departmentDoctor.getDoctor().isAvailable();
    }

    @Override
    public int getCount() {
        if(hasEntries()) {
            return entries.size();
        }
        // One fallback page, filled by getItem with the not-available fragment.
        return 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which,
        // together with the cache cleared by setSchedule, brings in the new doctor's shifts.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        if(hasEntries()) {

            if(fragmentCache.get(position) == null) {
                DoctorShiftFragment fragment = new DoctorShiftFragment();
                // Each page is given the clinic, the doctor index and its own shift index, so page
                // 2 shows shift 2 of the doctor at doctorPosition.
                fragment.setShift(hospital, this.doctorPosition, position);
                fragmentCache.put(position, fragment);
            }
            return fragmentCache.get(position);
        }
        DoctorNotAvailableFragment  fragment = new DoctorNotAvailableFragment();
        fragment.setSelection(hospital , this.doctorPosition);
        // Not cached: a fresh fragment is built on every call and marked as a back-end view.
        fragment.setUserType("BACK_END");
        return fragment;
    }

    public void setTabSelected(int position, boolean selected) {
        View view = tabLayout.getTabAt(position).getCustomView();
        if(view != null) {

            TextView tab_title = (TextView) view.findViewById(R.id.tab_title);
            if(selected) {
                tab_title.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            else {
                tab_title.setTextColor(context.getResources().getColor(R.color.colorPrimaryDisabled));
            }
        }
    }

    public void setupWithTabs(TabLayout shiftTabLayout, int position) {
        this.tabLayout = shiftTabLayout;
        if(hasEntries()) {
            tabLayout.setVisibility(View.VISIBLE);
            for(int i = 0; i < entries.size() ; i++) {
                // Needs at least one tab per shift in the TabLayout, because getTabAt(i) is
                // dereferenced directly.
                tabLayout.getTabAt(i).setCustomView(createTabView(i));
            }
            // Only the starting tab is colored here; the others keep their layout color until the
            // listener sees a selection change.
            setTabSelected(position, true);
            // Removing the earlier listener keeps repeated setup calls from stacking listeners
            // that would each recolor the tabs.
            if(tabListener != null) {
                tabLayout.removeOnTabSelectedListener(tabListener);
            }
            tabListener = new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setTabSelected(tab.getPosition(), true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    setTabSelected(tab.getPosition(), false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            };
            tabLayout.addOnTabSelectedListener(tabListener);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    public void setSchedule(Clinic hospital, int position) {
        this.hospital = hospital;
        this.doctorPosition = position;
        departmentDoctor = hospital.getDoctors().get(position);
        // A null shift list becomes an empty one, so hasEntries reads false and the pager falls
        // back to the not-available page.
        entries = departmentDoctor.getShifts() == null ? new ArrayList<Shift>() : departmentDoctor.getShifts();
        fragmentCache.clear();
    }
}
