/*
 * Holds a patient built from a JSON object or from a parcel, and carries it between screens as a
 * Parcelable. Setting the date of birth also sets the age text through DateUtils, so age is
 * derived only on that path, while the parcel carries the age as stored. writeToParcel and the
 * Parcel constructor must keep the same field order: id, name, mobile number, date of birth, age,
 * profile.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import app.util2.DateUtils;

public class Patient implements Parcelable {

    Integer id;
    String name;
    String mobileNumber;
    String dob;
    String age;
    Profile profile;

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public Patient(){}

    public Patient(Parcel p){
        this.id=p.readInt();
        this.name=p.readString();
        this.mobileNumber=p.readString();
        this.dob=p.readString();
        this.age=p.readString();
        // readParcelable needs Profile's class loader to find its CREATOR.
        this.profile=(Profile)p.readParcelable(Profile.class.getClassLoader());
    }
    
    public Patient(JSONObject userObj) {
        // One try covers every field, so the first missing or mistyped key stops the rest. For
        // example, without mobile_number the id and name are set, but dob, age and profile stay
        // null.
        try {
            setId(userObj.getInt("id"));
            setName(userObj.getString("name"));
            setMobileNumber(userObj.getString("mobile_number"));
            setDob(userObj.getString("dob"));
            // profile is optional and is read as a string that is handed to the Profile
            // constructor.
            if(userObj.has("profile")) {
                setProfile(new Profile(userObj.getString("profile")));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getMobileNumber() {
        return this.mobileNumber;
    }

    public void setDob(String dob) {
        this.dob = dob;
        // The age text is derived from the date of birth
        setAge(DateUtils.ageText(getDob()));
    }

    public String getDob() {
        return this.dob;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAge() {
        return this.age;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The typed create and createArray helpers back the raw Creator methods that the system calls.
     */
    public static final Parcelable.Creator<Patient> CREATOR = new Parcelable.Creator() {
        public Patient create(Parcel in) {
            return new Patient(in);
        }

        public Patient[] createArray(int size) {
            return new Patient[size];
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
        // writeInt unboxes id, so a Patient without an id cannot be parcelled.
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.mobileNumber);
        parcel.writeString(this.dob);
        parcel.writeString(this.age);
        parcel.writeParcelable(this.profile, i);
    }
}
