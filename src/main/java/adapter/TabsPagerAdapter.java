/*
 * Supplies three fixed tabs, hospitals, about and availability, to a view pager. Each tab is a
 * fragment built for the doctor given to setDoctor, and the tab titles come from string resources.
 */
package adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Doctor;
import app.doctor.shift.DoctorAvailabilityFragment;
import app.doctor.shift.DoctorDetailsFragment;
import app.doctor.shift.DoctorHospitalsFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    Integer tabTitles[] = new Integer[]{R.string.hospitals, R.string.about, R.string.availability};
    /**
     * Holds the latest fragment created for each position; getItem overwrites the entry every time
     * it is called.
     */
    android.support.v4.util.SimpleArrayMap<Integer, Fragment> fragments = new android.support.v4.util.SimpleArrayMap<Integer, Fragment>();
    Context context;
    Doctor doctor;

    public TabsPagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager, on notifyDataSetChanged, that no existing page keeps its
        // position, so it removes the pages and instantiates them again.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 2 adds nothing and returns whatever the map holds, which is null
        // for a position never filled.
        switch (position) {
            case 0:
                fragments.put(position, DoctorHospitalsFragment.newInstance(doctor));
                break;
            case 1:
                fragments.put(position, DoctorDetailsFragment.newInstance(doctor));
                break;
            case 2:
                fragments.put(position, DoctorAvailabilityFragment.newInstance(doctor));
                break;
        }
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(tabTitles[position]);
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }
}
