/*
 * Holds one day of a schedule: its id, capacity, booked count, start and end times in
 * milliseconds, date text, and appointments keyed by text. The int overloads of the appointment
 * methods turn the number into a String key with String.valueOf, so both overloads reach the same
 * entry. Parcel reading mirrors writeToParcel field by field, ending with the map.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class DaySchedule implements Parcelable {
    int id;
    int capacity;
    int bookedCount;
    long startMillis;
    long endMillis;
    private String date;
    /**
     * Keys are text, so 3 and "3" reach the same entry but "03" is a separate key.
     */
    private Map<String, Appointment> appointments = new HashMap<>();


    public DaySchedule() {
    }

    public DaySchedule(Parcel in) {
        id = in.readInt();
        capacity = in.readInt();
        bookedCount = in.readInt();
        startMillis = in.readLong();
        endMillis = in.readLong();
        date = in.readString();
        // Fills the map already created by the field initializer, using Appointment's class loader
        // to rebuild the values.
        in.readMap(appointments,Appointment.class.getClassLoader());
    }

    public static final Creator<DaySchedule> CREATOR = new Creator<DaySchedule>() {
        @Override
        public DaySchedule createFromParcel(Parcel in) {
            return new DaySchedule(in);
        }

        @Override
        public DaySchedule[] newArray(int size) {
            return new DaySchedule[size];
        }
    };


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getBookedCount() {
        return bookedCount;
    }

    public void setBookedCount(int bookedCount) {
        this.bookedCount = bookedCount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(capacity);
        dest.writeInt(bookedCount);
        dest.writeLong(startMillis);
        dest.writeLong(endMillis);
        dest.writeString(date);
        dest.writeMap(appointments);
    }

    /**
     * Overwrites any appointment already stored under the same key.
     */
    public void putAppointment(int bookedCount, Appointment appointment) {
        putAppointment(String.valueOf(bookedCount), appointment);
    }
    public void putAppointment(String bookedCount, Appointment appointment) {
        appointments.put(bookedCount,appointment);
    }

    public Appointment getAppointment(int bookedCount){
        return getAppointment(String.valueOf(bookedCount));
    }
    /**
     * Returns null when nothing is stored under the key.
     */
    public Appointment getAppointment(String bookedCount){
        return appointments.get(bookedCount);
    }


    /**
     * Swaps in a new empty map instead of emptying the old one.
     */
    public void clearAppointments() {
        appointments = new HashMap<>();
    }

    public void removeAppointment(int bookedCount){
        removeAppointment(String.valueOf(bookedCount));
    }
    /**
     * Removing a key that is not present leaves the map unchanged.
     */
    public void removeAppointment(String bookedCount){
        appointments.remove(bookedCount);
    }
}
