/*
 * Captures a doctor's user id, registration details, profile name and pictures, first speciality
 * and availability, parsed from a JSON object or restored from a Parcel. The JSON constructor
 * reads the top-level fields, then the optional "profile" object and "specialities" array. An
 * exception at any step is logged and leaves that step's field and all later ones unset.
 * ClinicDoctor and Unavailability embed Doctor as a nested Parcelable, so this class's parcel
 * order matters to them too.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import app.util2.AppUtils;
import app.util2.StringUtils;

public class Doctor implements Parcelable {

    public static final Creator<Doctor> CREATOR = new Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel source) {
            return new Doctor(source);
        }

        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };
    private int userId;
    private String name;
    private String profilePic;
    private String profilePicThumb;
    private String speciality;
    private String registrationNumber;
    private String registrationDate;
    /**
     * Stays false if parsing stops before the availability step, such as when "user_id" is
     * missing.
     */
    private boolean available;
    private String practiceStartDate;

    public Doctor() {

    }

    public Doctor(Parcel in) {
        this.userId = in.readInt();
        this.name = in.readString();
        this.profilePic = in.readString();
        this.profilePicThumb = in.readString();
        this.speciality = in.readString();
        this.registrationNumber = in.readString();
        this.registrationDate = in.readString();
        this.practiceStartDate = in.readString();
        this.available = in.readByte() != 0;
    }

    public Doctor(JSONObject doctorObject) {
        super();
        if (!StringUtils.isEmpty(doctorObject.toString())) {
            try {
                this.setUserId(doctorObject.getInt("user_id"));
                this.setRegistrationNumber(doctorObject.getString("registration_number"));
                this.setRegistrationDate(doctorObject.getString("registration_date"));
                this.setPracticeStartDate(doctorObject.getString("practice_start_date"));
                // A positive un_availabilities_count marks the doctor unavailable, so 2 gives
                // false and 0 gives true. Without the key the doctor counts as available.
                this.setAvailable(doctorObject.has("un_availabilities_count") ? doctorObject.getInt("un_availabilities_count") <= 0 : true);
                if (doctorObject.has("profile")) {
                    JSONObject profileObject = doctorObject.getJSONObject("profile");
                    // The display name goes through AppUtils.withDoctorPrefix before storing, so
                    // getName and toString return that transformed value.
                    this.setName(AppUtils.withDoctorPrefix(profileObject.getString("display_name")));
                    this.setProfilePic(profileObject.getString("profile_pic"));
                    this.setProfilePicThumb(profileObject.getString("profile_pic_thumb"));
                }
                if (doctorObject.has("specialities")) {
                    // Only the first speciality's name is kept. An empty array makes
                    // optJSONObject(0) return null, the following getString throws, and the catch
                    // leaves speciality null.
                    this.setSpeciality(doctorObject.optJSONArray("specialities").optJSONObject(0).getString("name"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePicThumb(String profilePicThumb) {
        this.profilePicThumb = profilePicThumb;
    }

    public String getProfilePicThumb() {
        return profilePicThumb;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public boolean isAvailable(){
        return this.available;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setPracticeStartDate(String practiceStartDate) {
        this.practiceStartDate = practiceStartDate;
    }

    @Override
    public String toString() {
        return this.getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of fields here must mirror the Parcel constructor, with availability last as a
        // single byte.
        dest.writeInt(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.profilePic);
        dest.writeString(this.profilePicThumb);
        dest.writeString(this.speciality);
        dest.writeString(this.registrationNumber);
        dest.writeString(this.registrationDate);
        dest.writeString(this.practiceStartDate);
        dest.writeByte((byte) (this.available ? 1 : 0));
    }
}
