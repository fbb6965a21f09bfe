/*
 * Pages through notices, one MedicineFragment per item, with each page titled by its notice's
 * title. FragmentStatePagerAdapter saves and destroys off-screen fragments. getItemPosition
 * returns POSITION_NONE, so a notify after setMedicines recreates every page.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;

import app.doctor.shift.MedicineFragment;
import app.model.Notice;

public class SectionsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<Notice> medicines = new ArrayList<>();

    /**
     * Keyed by notice id rather than by position. Two notices with the same id share one entry,
     * and the fragment created later replaces the earlier one.
     */
    android.support.v4.util.SimpleArrayMap<Integer, android.support.v4.app.Fragment> fragments = new android.support.v4.util.SimpleArrayMap<>();

    public SectionsPagerAdapter(android.support.v4.app.FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.medicines.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are rebuilt whenever the data changes
        return POSITION_NONE;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // A fresh fragment is made on each call and handed its notice through a setter rather than
        // through arguments.
        MedicineFragment fragment = new MedicineFragment();
        fragment.setMedicine(medicines.get(position));

        fragments.put(medicines.get(position).getId(), fragment);
        return fragment;
    }

    public void setMedicines(ArrayList<Notice> medicines) {
        // A null list becomes an empty one, which gives zero pages.
        this.medicines = medicines == null ? new ArrayList<Notice>() : medicines;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return medicines.get(position).getTitle();
    }
}
