/*
 * Holds a user profile, built from JSON text or from a Parcel: contact details, name parts,
 * address parts, birth date, picture links and an optional nested Patient. The String constructor
 * parses the text itself, so a caller passes raw JSON rather than an object. getGenderLabel turns
 * the gender code into a string resource through StringUtils. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, with displayName placed between lastName and
 * address.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.docalarm.sanganichildrenhospital.R;

import org.json.JSONObject;

import app.util2.StringUtils;

public class Profile implements Parcelable {
    int id;
    String email;
    String mobileNumber;
    String language;
    String gender;
    String profilePic;
    String profilePicThumb;
    String displayName;
    String pincode;
    String address;
    String firstName;
    String lastName;
    String locality;
    String city;
    String state;
    String dob;
    Patient patient;

    public Profile() {
    }

    /**
     * Any change to the field order here must also be made in writeToParcel, or every later string
     * lands in the wrong field.
     */
    public Profile(Parcel in) {
        id = in.readInt();
        email = in.readString();
        mobileNumber = in.readString();
        language = in.readString();
        gender = in.readString();
        profilePic = in.readString();
        profilePicThumb = in.readString();
        pincode = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        displayName = in.readString();
        address = in.readString();
        locality = in.readString();
        city = in.readString();
        state = in.readString();
        dob = in.readString();
        patient = in.readParcelable(Patient.class.getClassLoader());
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    /**
     * Invalid JSON text or a missing id throws before any field is set. The catch logs the
     * exception and leaves the profile empty.
     */
    public Profile(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            setId(jsonObject.getInt("id"));
            // optString gives an empty string for an absent key, so id is the only key that must
            // be present.
            setEmail(jsonObject.optString("email"));
            setMobileNumber(jsonObject.optString("mobile_number"));
            setLanguage(jsonObject.optString("language"));
            setGender(jsonObject.optString("gender"));
            setProfilePic(jsonObject.optString("profile_pic"));
            setProfilePicThumb(jsonObject.optString("profile_pic_thumb"));
            setPincode(jsonObject.optString("pincode"));
            setFirstName(jsonObject.optString("first_name"));
            setLastName(jsonObject.optString("last_name"));
            setDisplayName(jsonObject.optString("display_name"));
            setAddress(jsonObject.optString("address"));
            setLocality(jsonObject.optString("locality"));
            setCity(jsonObject.optString("city"));
            setState(jsonObject.optString("state"));
            setDob(jsonObject.optString("dob"));

            // patient stays null when the key is absent.
            if(jsonObject.has("patient")){
                setPatient(new Patient(jsonObject.getJSONObject("patient")));
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Only the exact code "1" gives the female label. Null, empty or any other value, such as "0"
     * or "2", gives the male label.
     */
    public String getGenderLabel() {
        String gender = getGender();
        return StringUtils.getStringRes(
                    !StringUtils.isEmpty(gender) && gender.equals("1") ?
                    R.string.female:
                    R.string.male
            );
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getProfilePicThumb() {
        return profilePicThumb;
    }

    public void setProfilePicThumb(String profilePicThumb) {
        this.profilePicThumb = profilePicThumb;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getAddress() {
        return address;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLocality() {
        return locality;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(email);
        dest.writeString(mobileNumber);
        dest.writeString(language);
        dest.writeString(gender);
        dest.writeString(profilePic);
        dest.writeString(profilePicThumb);
        dest.writeString(pincode);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(displayName);
        dest.writeString(address);
        dest.writeString(locality);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(dob);
        // Written last, to match the read of patient at the end of the Parcel constructor.
        dest.writeParcelable(patient,flags);
    }
}
