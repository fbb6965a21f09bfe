/*
 * Turns a JSON array of shift objects into one DoctorHistoryFragment page per shift and gives the
 * linked TabLayout custom titles. Each page gets the clinic and doctor set through setSchedule and
 * setDayItem. It also gets a Shift whose info is rebuilt from that shift's "appointments" array as
 * a map keyed by token number. Fragments are cached by index until setEntries replaces the array;
 * setupWithTabs then decorates the existing tabs and keeps their title colors in step with the
 * selection.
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

import app.doctor.shift.DoctorHistoryFragment;
import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Shift;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonTabPagerAdapter extends FragmentStatePagerAdapter {

    Context context;

    LayoutInflater inflater;

    /**
     * Starts as an empty array so getCount is 0 before setEntries.
     */
    JSONArray entries = new JSONArray();

    ClinicDoctor departmentDoctor;

    TabLayout tabLayout;

    TabLayout.OnTabSelectedListener tabListener;

    Clinic hospital;

    ArrayMap<Integer, Fragment> fragmentCache = new ArrayMap<Integer, Fragment>();

    public JsonTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds the appointment list as an object keyed by token_no: [{"token_no":"3",...}] becomes
     * {"3":{...}}, and a later entry with the same token_no overwrites an earlier one.
     */
    private Shift buildEntry(int index) {
        Shift shift = new Shift(entries.optJSONObject(index));
        try {
            JSONArray tokens = entries.getJSONObject(index).getJSONArray("appointments");
            JSONObject tokenMap = new JSONObject();
            for(int i=0; i < tokens.length(); i++) {
                JSONObject tokenJson = tokens.getJSONObject(i);
                tokenMap.put(tokenJson.getString("token_no"), tokenJson);
            }
            // setInfo runs only after the whole array has been read, so a failure such as a
            // missing "appointments" array or token_no leaves the shift without this map rather
            // than with part of it.
            shift.setInfo(tokenMap);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return shift;
    }

    private View createTabView(int index) {
        // A separate Shift is built just to read its label; the token map is not needed for a tab
        // title.
        Shift shift = new Shift(entries.optJSONObject(index));
        View shiftTab = inflater.inflate(R.layout.tabs_shift,null);
        TextView tabTitle = (TextView) shiftTab.findViewById(R.id.tab_title);
        tabTitle.setText(shift.getLabel().replaceAll("( )?+,( )?+", "\n"));
        if(entries.length()>2){
            tabTitle.setTextSize(12);
        }
        return shiftTab;
    }

    @Override
    public int getCount() {
        // There is no fallback page: an empty array gives an empty pager, and setupWithTabs hides
        // the tabs.
        return entries.length();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // Cached by index and cleared by setEntries, so new entries get fragments of their own.
        if(fragmentCache.get(position) == null) {
            DoctorHistoryFragment fragment = new DoctorHistoryFragment();
            // Hospital and doctor are read only when a page is first created, so they must be set
            // before the pager asks for pages; changing them later does not reach fragments
            // already cached.
            fragment.setHospital(hospital);
            fragment.setDepartmentDoctor(departmentDoctor);
            fragment.setShift(buildEntry(position));
            fragmentCache.put(position, fragment);
        }
        return fragmentCache.get(position);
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

    public void setupWithTabs(TabLayout shiftTabLayout) {
        // Defaults to highlighting the first tab.
        setupWithTabs(shiftTabLayout, 0);
    }

    /**
     * The TabLayout must already have one tab per entry; each call replaces the listener added by
     * the one before.
     */
    public void setupWithTabs(TabLayout shiftTabLayout, int position) {
        this.tabLayout = shiftTabLayout;
        if(entries.length() > 0) {
            tabLayout.setVisibility(View.VISIBLE);
            for(int i = 0; i < entries.length() ; i++) {
                tabLayout.getTabAt(i).setCustomView(createTabView(i));
            }
            // position must be below entries.length(); only that tab is colored now, and the rest
            // wait for listener events.
            setTabSelected(position, true);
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

    public void setDayItem(ClinicDoctor departmentDoctor) {
        this.departmentDoctor = departmentDoctor;
    }

    public void setSchedule(Clinic hospital) {
        this.hospital = hospital;
    }

    public void setEntries(JSONArray entries) {
        this.entries = entries;
        // Does not notify; because getItemPosition returns POSITION_NONE, a later
        // notifyDataSetChanged rebuilds every page from the new array.
        fragmentCache.clear();
    }
}
