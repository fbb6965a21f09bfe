/*
 * Provides two fixed pages for one clinic: details and doctors, with titles taken from string
 * resources. setHospital must be called before pages are created, because getItem passes the
 * clinic in when it creates each fragment. getItemPosition returns POSITION_NONE, so a data-change
 * notification makes the pager rebuild its pages with the newer clinic.
 */
package adapter;

import android.content.Context;

import com.docalarm.sanganichildrenhospital.R;

import app.doctor.shift.HospitalDetailsFragment;
import app.doctor.shift.HospitalDoctorsFragment;
import app.model.Clinic;

public class HospitalPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    Context context;
    Clinic hospital;

    Integer[] titleResIds = new Integer[]{
      R.string.hospital_details,
      R.string.doctors
    };

    /**
     * Holds the last fragment created for each position; getItem overwrites the entry on every
     * call.
     */
    android.support.v4.util.SimpleArrayMap<Integer, android.support.v4.app.Fragment> fragments = new android.support.v4.util.SimpleArrayMap<>();

    public HospitalPagerAdapter(android.support.v4.app.FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are rebuilt whenever the data changes
        return POSITION_NONE;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // Only positions 0 and 1 are matched, because getCount is the number of titles, which is
        // two.
        switch (position) {
            case 0:
                fragments.put(position, HospitalDetailsFragment.newInstance(hospital));
                break;
            case 1:
                fragments.put(position, HospitalDoctorsFragment.newInstance(hospital));
                break;
        }

        return fragments.get(position);
    }

    public void setHospital(Clinic hospital) {
        this.hospital = hospital;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same index order as the switch in getItem: 0 is details and 1 is doctors.
        return context.getResources().getString(titleResIds[position]);
    }
}
