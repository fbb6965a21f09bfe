/*
 * Feeds a ViewPager from a JSON array set through setItems. getCount reports at least one page,
 * and getItem returns the not-available fragment while the array is empty. Otherwise getItem
 * chooses an ad or an appointment fragment for each item. getItemPosition returns POSITION_NONE,
 * so calling notifyDataSetChanged after setItems rebuilds every page instead of keeping old
 * fragments.
 */
package adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import app.doctor.shift.AdFragment;
import app.doctor.shift.AppointmentFragment;
import app.doctor.shift.SlideNotAvailableFragment;

/**
 * Home slider: one page per item of today's list, an item with a "banner_pic" being an ad. An
 * empty list shows a single not-available page.
 */
public class DoctorPagerAdapter extends FragmentStatePagerAdapter {
    Activity activity;
    /**
     * Starts empty, so the pager shows the single not-available page until setItems is called.
     */
    JSONArray items = new JSONArray();

    public DoctorPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);

        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Example: 0 items gives 1 page and 3 items give 3 pages.
        if (items.length() == 0) {
            return 1;
        }

        return items.length();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing fragment is treated as gone on each data change, which makes a new array
        // replace pages even when the count stays the same.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        if (items.length() == 0) {
            return new SlideNotAvailableFragment();
        }

        // When the array is non-empty, the position is below items.length() because getCount
        // returned exactly that.
        JSONObject item = items.optJSONObject(position);

        if (item.has("banner_pic")) {
            AdFragment adFragment = new AdFragment();
            adFragment.setBanner(item);
            return adFragment;
        }

        AppointmentFragment appointmentFragment = new AppointmentFragment();
        appointmentFragment.setAppointment(item);
        return appointmentFragment;
    }

    /**
     * Does not notify the pager itself; the caller calls notifyDataSetChanged afterwards.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }
}
