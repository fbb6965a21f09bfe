/*
 * Provides up to three top-level pages: a main page, a scan-booking page and a settings page. Each
 * fragment is created once and the same instance is returned afterwards. The number of pages shown
 * is whatever setPageCount last set.
 */
package adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import app.doctor.shift.PatientMainFragment;
import app.doctor.shift.PatientSettingsFragment;
import app.doctor.shift.ScanBookingFragment;

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    Activity activity;
    int pageCount;

    android.support.v4.util.SimpleArrayMap<Integer, Fragment> fragmentCache = new android.support.v4.util.SimpleArrayMap<>();

    public TabPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);

        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // Fragments are created lazily and kept in fragmentCache, so each position gets one
        // instance. A position above 2 has no case and returns null.
        if (fragmentCache.get(position) == null) {
            switch (position) {
                case 0:
                    fragmentCache.put(position, new PatientMainFragment());
                    break;

                case 1:
                    fragmentCache.put(position, new ScanBookingFragment());
                    break;

                case 2:
                    fragmentCache.put(position, new PatientSettingsFragment());
                    break;
            }
        }

        return fragmentCache.get(position);
    }

    /**
     * Nothing is notified here; the count takes effect when the pager next calls getCount.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
