/*
 * Models a clinic parsed from a JSON object, including its department doctors, gallery media and
 * treatment titles, and passes it between Android components as a Parcel. The JSON constructor
 * hands each doctors entry to ClinicDoctor and each gallery entry to ClinicMedia, so their own
 * parsing rules apply to the nested objects. Parcel reading mirrors writeToParcel field by field.
 * The three lists are written with writeList and read back with the class loader of their element
 * type.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Clinic implements Parcelable {

    public static final Creator<Clinic> CREATOR = new Creator<Clinic>() {
        @Override
        public Clinic createFromParcel(Parcel source) {
            return new Clinic(source);
        }

        @Override
        public Clinic[] newArray(int size) {
            return new Clinic[size];
        }
    };
    private int id;
    private String name;
    private String profilePic;
    private String profilePicThumb;
    private String latitude;
    private String longitude;
    private String locality;
    private String address;
    private String contactNo;
    private String pincode;
    private String city;
    /**
     * Stays null unless the JSON had a "treatments" key, unlike doctors and gallery, which start
     * as empty lists. Callers of getTreatments must handle null.
     */
    private ArrayList<String> treatments;
    private ArrayList<ClinicDoctor> doctors = new ArrayList<>();
    private ArrayList<ClinicMedia> gallery = new ArrayList<>();

    public Clinic(){

    }

    /**
     * Reads in exactly the order writeToParcel writes. The element class loaders let readArrayList
     * rebuild ClinicDoctor and ClinicMedia entries through their CREATOR fields.
     */
    public Clinic(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.profilePic = in.readString();
        this.profilePicThumb = in.readString();
        this.locality = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.contactNo = in.readString();
        this.treatments = in.readArrayList(String.class.getClassLoader());
        this.doctors = in.readArrayList(ClinicDoctor.class.getClassLoader());
        this.gallery = in.readArrayList(ClinicMedia.class.getClassLoader());
    }

    /**
     * Every scalar key from "id" to "contact_no" is read with getString or getInt, so a missing
     * key throws. The catch only logs it, leaving that field and all later ones unset. For
     * example, with no "pincode", latitude, longitude, contact number and all three lists stay at
     * their defaults.
     */
    public Clinic(JSONObject clinicObject) {
        super();
        try {
            this.setId(clinicObject.getInt("id"));
            this.setName(clinicObject.getString("name"));
            this.setProfilePic(clinicObject.getString("profile_pic"));
            this.setProfilePicThumb(clinicObject.getString("profile_pic_thumb"));
            this.setLocality(clinicObject.getString("locality"));
            this.setAddress(clinicObject.getString("address"));
            this.setCity(clinicObject.getString("city"));
            this.setPincode(clinicObject.getString("pincode"));
            this.setLatitude(clinicObject.getString("latitude"));
            this.setLongitude(clinicObject.getString("longitude"));
            this.setContactNo(clinicObject.getString("contact_no"));
            if (clinicObject.has("department_doctors")) {
                JSONArray departmentDoctorsArray = clinicObject.getJSONArray("department_doctors");
                for (int i = 0; i < departmentDoctorsArray.length(); i++) {
                    // Each element must be a JSON object. A non-object element throws and ends
                    // parsing of the remaining doctors, gallery and treatments.
                    this.doctors.add(new ClinicDoctor(departmentDoctorsArray.getJSONObject(i)));
                }
            }
            if (clinicObject.has("gallery")) {
                JSONArray galleryArray = clinicObject.getJSONArray("gallery");
                for (int i = 0; i < galleryArray.length(); i++) {
                    this.gallery.add(new ClinicMedia(galleryArray.getJSONObject(i)));
                }
            }
            if (clinicObject.has("treatments")) {
                // The list is created only here, so an empty "treatments" array gives an empty
                // list while a missing key leaves null.
                this.treatments = new ArrayList<>();
                JSONArray treatmentsArray = clinicObject.getJSONArray("treatments");
                for (int i = 0; i < treatmentsArray.length(); i++) {
                    // Only the "title" of each treatment object is kept, so [{"title":"X-ray"}]
                    // yields ["X-ray"].
                    this.treatments.add(treatmentsArray.getJSONObject(i).getString("title"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setProfilePicThumb(String profilePicThumb) {
        this.profilePicThumb = profilePicThumb;
    }

    public String getProfilePicThumb() {
        return profilePicThumb;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setCity(String city){
        this.city = city;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public ArrayList<String> getTreatments() {
        return treatments;
    }

    public void setPincode(String pincode){
        this.pincode = pincode;
    }
    public ArrayList<ClinicDoctor> getDoctors() {
        return doctors;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public ArrayList<ClinicMedia> getGallery() {
        return gallery;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the contract with the Parcel constructor; adding a field means
        // adding it at the same position in both.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.profilePic);
        dest.writeString(this.profilePicThumb);
        dest.writeString(this.locality);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.contactNo);
        dest.writeList(this.treatments);
        dest.writeList(this.doctors);
        dest.writeList(this.gallery);
    }
}
