/*
 * Supplies one SlidePatientInfoFragment page per token of a shift, building each page's
 * appointment from the shift's JSON info keyed by token number. setShift picks the clinic and
 * doctor index, and setSchedule sets the shift and its JSON. setSchedule has to be called before
 * any page is built, since getItem reads the JSON without a null check; getCount stays 0 until
 * then.
 */
package adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import org.json.JSONObject;

import app.doctor.shift.SlidePatientInfoFragment;
import app.model.Appointment;
import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Shift;

public class AppointmentPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    Context context;
    ClinicDoctor departmentDoctor;
    Clinic hospital;
    Shift schedule;
    JSONObject scheduleJson;
    int selectedIndex;

    android.support.v4.util.SimpleArrayMap<Integer, Fragment> fragmentCache = new android.support.v4.util.SimpleArrayMap<>();

    public AppointmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
    }

    @Override
    public int getCount() {
        if (schedule == null) {
            return 0;
        }

        return schedule.getTokenCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes the pager rebuild all pages on each
        // notifyDataSetChanged, so a newly set schedule is reflected.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment instance = null;
        // Pages are zero-based and tokens one-based: position 0 shows token 1, looked up under the
        // JSON key "1".
        String tokenNumberString = String.valueOf(position + 1);
        SlidePatientInfoFragment slidePatientInfoFragment = new SlidePatientInfoFragment();

        slidePatientInfoFragment.setFacilityAndIndex(hospital, selectedIndex);
        slidePatientInfoFragment.setShift(schedule);
        slidePatientInfoFragment.setTokenNumber(Integer.valueOf(tokenNumberString));
        // Cleared first, so a token with no entry, or with an entry that isNotBooked, shows as
        // free.
        slidePatientInfoFragment.setAppointment(null);

        if (scheduleJson.has(tokenNumberString)) {
            Appointment appointment = new Appointment(scheduleJson.optJSONObject(tokenNumberString));

            if (!appointment.isNotBooked()) {
                slidePatientInfoFragment.setAppointment(appointment);
            }
        }

        instance = slidePatientInfoFragment;
        fragmentCache.put(position, instance);

        return instance;
    }

    public void setShift(Clinic hospital, int position) {
        this.hospital = hospital;

        selectedIndex = position;
        departmentDoctor = hospital.getDoctors()
                .get(position);
    }

    public void setSchedule(Shift schedule) {
        this.schedule = schedule;
        scheduleJson = schedule.getInfoAsJson();
    }
}
