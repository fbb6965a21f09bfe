package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable vaccine group holding its vaccines; name, id and vaccine list are written and read in the
 * same order.
 */
public class VaccineGroup implements Parcelable {

    String name;
    Integer id;
    /**
     * Starts as an empty list so addVaccine works on a new group. The Parcel constructor replaces
     * it.
     */
    ArrayList<Vaccine> vaccines=new ArrayList<Vaccine>();

    public VaccineGroup(){}

    /**
     * No duplicate check is made, so the same vaccine can be added more than once.
     */
    public void addVaccine(Vaccine vaccine) {
        this.vaccines.add(vaccine);
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Vaccine> getVaccines() {
        return this.vaccines;
    }

    public VaccineGroup(Parcel p){
        this.name=p.readString();
        // id travels as a value, so the null id of a group of vaccines without an interval stays null.
        this.id=(Integer) p.readValue(Integer.class.getClassLoader());
        // Each list element is rebuilt with Vaccine's class loader, which is needed for its CREATOR
        // to be found.
        this.vaccines=p.readArrayList(Vaccine.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeValue(this.id);
        // Each Vaccine is written with its class name, which is why readArrayList needs a class
        // loader that can find it.
        parcel.writeList(this.vaccines);
    }

    /**
     * The raw Creator type needs the untyped overrides, which hand off to the typed helpers.
     */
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
