package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable department holding its shifts; name, id and shift list are written and read in the
 * same order.
 */
public class VaccineGroup implements Parcelable {

    String name;
    Integer id;
    ArrayList<Vaccine> shifts=new ArrayList<Vaccine>();

    public VaccineGroup(){}

    public void addShift(Vaccine shift) {
        this.shifts.add(shift);
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Vaccine> getShifts() {
        return this.shifts;
    }

    public VaccineGroup(Parcel p){
        this.name=p.readString();
        // id travels as a value, so the null id of a group of shifts without an interval stays null.
        this.id=(Integer) p.readValue(Integer.class.getClassLoader());
        // Each list element is rebuilt with Vaccine's class loader, which is needed for its CREATOR
        // to be found.
        this.shifts=p.readArrayList(Vaccine.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeValue(this.id);
        parcel.writeList(this.shifts);
    }

    public static final Parcelable.Creator<VaccineGroup> CREATOR = new Parcelable.Creator() {
        public VaccineGroup create(Parcel in) {
            return new VaccineGroup(in);
        }

        public VaccineGroup[] createArray(int size) {
            return new VaccineGroup[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    public String getName() {
        return this.name;
    }
}
