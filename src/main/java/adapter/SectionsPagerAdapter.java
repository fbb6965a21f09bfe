package adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;

import app.doctor.shift.MedicineFragment;
import app.model.Notice;

/**
 * One MedicineFragment tab per Notice in the list, titled by getTitle().
 */
public class SectionsPagerAdapter extends android.support.v4.app.u {

    Context context;
    LayoutInflater inflater;
    ArrayList<Notice> departments = new ArrayList<>();

    android.support.v4.g.m_2<Integer, android.support.v4.app.j_2> fragments = new android.support.v4.g.m_2<>();

    public SectionsPagerAdapter(android.support.v4.app.o_2 fm, Context context) {
        super(fm);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int a() {
        return this.departments.size();
    }

    @Override
    public int a(Object object) {
        // POSITION_NONE: pages are rebuilt whenever the data changes
        return -2;
    }

    @Override
    public android.support.v4.app.j_2 a(int position) {
        MedicineFragment fragment = new MedicineFragment();
        fragment.setMedicine(departments.get(position));

        // Fragments are keyed by the item's id, not its position. Notices with the same id replace
        // each other in the map.
        fragments.put(departments.get(position).getId(), fragment);
        return fragment;
    }

    public void setDepartments(ArrayList<Notice> departments) {
        // A null list becomes empty, so the page count never sees null.
        this.departments = departments == null ? new ArrayList<Notice>() : departments;
    }

    @Override
    public CharSequence b(int position) {
        return departments.get(position).getTitle();
    }
}
