/*
 * Holds a vaccine built from a JSON object or from a parcel, with one flag for whether it has
 * vendors and one for whether it is active. Both flags default to false, and only the JSON
 * constructor switches them, and only when their keys are present. In the parcel each flag travels
 * as a single byte, one for true and zero for false.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import app.util2.StringUtils;

/**
 * Parcelable model of a vaccine; the parcel order written in writeToParcel must match the order read
 * in the Parcel constructor field for field.
 */
public class Vaccine implements Parcelable {

    int id;
    String name;
    String description;
    Integer interval;
    String label;
    Boolean hasVendors=false;
    Boolean active=false;

    public void setId(int id) {
        this.id = id;
    }

    public Vaccine(){}

    public Vaccine(Parcel p){
        this.id=p.readInt();
        this.name=p.readString();
        this.description=p.readString();
        // interval travels as a value, so a Vaccine whose interval was never set stays null.
        this.interval=(Integer) p.readValue(Integer.class.getClassLoader());
        this.label=p.readString();
        this.hasVendors=p.readByte() != 0;
        this.active=p.readByte() != 0;
    }

    public void setHasVendors(Boolean hasVendors) {
        this.hasVendors = hasVendors;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getInterval() {
        return this.interval;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Boolean getHasVendors() {
        return this.hasVendors;
    }

    public Boolean getActive() {
        return this.active;
    }

    public Vaccine(JSONObject vaccineObj) {
        // One try covers all keys, so a missing interval also skips the label and both flags,
        // which then keep their false defaults.
        try {
            setId(vaccineObj.getInt("id"));
            setName(vaccineObj.getString("name"));
            setInterval(vaccineObj.getInt("interval"));
            setLabel(vaccineObj.getString("label"));
            if(vaccineObj.has("vendors_count")) {
                // Any count above zero means vendors exist; for example, 3 gives true and 0 gives
                // false.
                setHasVendors((vaccineObj.getInt("vendors_count") > 0) ? true : false);
            }
            if(vaccineObj.has("status")) {
                // The empty check runs first and short-circuits, so an empty status gives false
                // instead of the exception getInt would throw. A status of 0 gives false and a
                // status of 2 gives true.
                setActive((!StringUtils.isEmpty(vaccineObj.getString("status")) && vaccineObj.getInt("status") > 0) ?  true: false);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<Vaccine> CREATOR = new Parcelable.Creator() {
        public Vaccine create(Parcel in) {
            return new Vaccine(in);
        }

        public Vaccine[] createArray(int size) {
            return new Vaccine[size];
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

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        // writeValue keeps a null interval as null, where writeInt would need a number.
        parcel.writeValue(this.interval);
        parcel.writeString(this.label);
        parcel.writeByte((byte) (this.hasVendors ? 1 : 0));
        parcel.writeByte((byte) (this.active ? 1 : 0));
    }

    public int getId() {
        return id;
    }
}
