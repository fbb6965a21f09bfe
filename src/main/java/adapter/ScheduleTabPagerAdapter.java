/*
 * Pages through one doctor's shifts in a ViewPager and gives the linked TabLayout custom shift
 * tabs. setSchedule picks the doctor from the clinic by index and must run before the pager asks
 * for a count, because hasEntries reads the shift list and doctor that it sets. When the doctor
 * has shifts and is available, each shift gets a cached TokenSelectFragment; otherwise the pager
 * shows a single DoctorNotAvailableFragment page. setupWithTabs then swaps in custom tab views and
 * keeps the title colors in step with the selection through one listener.
 */
package adapter;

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
import app.doctor.shift.TokenSelectFragment;
import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Shift;

import java.util.ArrayList;

public class ScheduleTabPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Used only for resources when coloring tab titles.
	 */
	Context context;

	LayoutInflater inflater;
	
	ArrayList<Shift> entries;
	
	ClinicDoctor departmentDoctor;

    TabLayout tabLayout;

    TabLayout.OnTabSelectedListener tabListener;
	
	Clinic hospital;

	/**
	 * Keyed by page index; cleared by setSchedule, so a later setSchedule builds fragments for the
	 * new data.
	 */
	ArrayMap<Integer, Fragment> fragmentCache = new ArrayMap<Integer, Fragment>();
	
	/**
	 * Index of the chosen doctor in the clinic's doctor list, passed on to every fragment so each
	 * one looks up the same doctor.
	 */
	int doctorPosition;

	public ScheduleTabPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /**
     * Needs setSchedule first; entries and departmentDoctor are null until then, and a null shift list
     * throws here.
     */
    private boolean hasEntries() {
        return entries.size() > 0 && departmentDoctor.getDoctor().isAvailable();
    }

	@Override
	public int getCount() {
		if(hasEntries()) {
            return entries.size();
        }
        // With no shifts or an unavailable doctor there is still one page, which getItem fills
        // with the not-available fragment.
        return 1;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
		// after setSchedule clears the cache the new doctor's shifts appear.
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		if(hasEntries()) {

			if(fragmentCache.get(position) == null) {
				TokenSelectFragment fragment = new TokenSelectFragment();
				// doctorPosition is the doctor index from setSchedule; the argument is the shift
				// index within that doctor.
				fragment.selectShift(hospital, this.doctorPosition, position);
				fragmentCache.put(position, fragment);
			}
			return fragmentCache.get(position);
		}
		// The not-available page is not cached; each call builds a fresh fragment for the current
		// doctor.
		DoctorNotAvailableFragment fragment=new DoctorNotAvailableFragment();
		fragment.setSelection(hospital , this.doctorPosition);
		return fragment;

	}

    public void setTabSelected(int position, boolean selected) {
        // position must be an index of an existing tab; a tab without a custom view is left alone.
        View view = tabLayout.getTabAt(position).getCustomView();
        if(view != null) {

            TextView tab_title=(TextView) view.findViewById(R.id.tab_title);
            if(selected) {
                tab_title.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            else {
                tab_title.setTextColor(context.getResources().getColor(R.color.colorPrimaryDisabled));
            }
        }
    }

	private View buildTabView(int index)
	{
		Shift entry= entries.get(index);

		View shiftTab=inflater.inflate(R.layout.tabs_shift,null);

        TextView tabTitle = (TextView) shiftTab.findViewById(R.id.tab_title);
        // A comma with an optional space on either side becomes a line break, so "Morning, 9 AM"
        // shows as "Morning" over "9 AM".
        tabTitle.setText(entry.getLabel().replaceAll("( )?+,( )?+", "\n"));
        // With three or more shifts the titles shrink to 12sp.
        if(entries.size()>2){
			tabTitle.setTextSize(12);
        }

		return shiftTab;
	}
	
	/**
	 * Call after the tabs exist (for example after linking the TabLayout to the pager); each call
	 * replaces the listener added by the one before.
	 */
	public void setupWithTabs(TabLayout tabLayout, int position) {
        this.tabLayout = tabLayout;
        // The strip is hidden whenever getCount falls back to the single not-available page, so no
        // tab stands for a shift without a page.
        if(hasEntries()) {
            this.tabLayout.setVisibility(View.VISIBLE);
            // Assumes the TabLayout already holds at least one tab per shift, because getTabAt(i)
            // is dereferenced directly.
            for(int i = 0; i < entries.size() ; i++) {
                this.tabLayout.getTabAt(i).setCustomView(buildTabView(i));
            }
            // Only the starting tab is colored here; the others keep the color from the tab layout
            // until a selection change reaches the listener.
            setTabSelected(position, true);
            if(tabListener != null) {
                this.tabLayout.removeOnTabSelectedListener(tabListener);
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
            this.tabLayout.addOnTabSelectedListener(tabListener);
        } else {
            this.tabLayout.setVisibility(View.GONE);
        }
    }

    public void setSchedule(Clinic hospital, int position) {
		this.hospital = hospital;
        this.doctorPosition = position;
        departmentDoctor = hospital.getDoctors().get(position);
        entries = departmentDoctor.getShifts();
        // Only the cache is cleared; the adapter does not call notifyDataSetChanged itself, so the
        // pager keeps its old pages until the caller does.
        fragmentCache.clear();
	}
	
}
