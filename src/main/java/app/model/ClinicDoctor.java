/*
 * Represents one doctor's attachment to a clinic: fees, ownership, whether receptionists are
 * present, department, doctor, shifts and treatment titles. The JSON constructor builds nested
 * Department, Doctor and Shift objects from their own JSON. It also reads the signed-in user id
 * from UserPrefs to adjust the receptionist flag. The Parcel constructor and writeToParcel share
 * one field order, with the two flags as single bytes and department and doctor as nested
 * Parcelables.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.prefs.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClinicDoctor implements Parcelable {

    public static final Creator<ClinicDoctor> CREATOR = new Creator<ClinicDoctor>() {
        @Override
        public ClinicDoctor createFromParcel(Parcel source) {
            return new ClinicDoctor(source);
        }

        @Override
        public ClinicDoctor[] newArray(int size) {
            return new ClinicDoctor[size];
        }
    };
    private int id;
    private String fees;
    private String feesNote;
    /**
     * These are boxed Booleans defaulting to false. writeToParcel unboxes them, so they must not
     * be set to null before parceling.
     */
    private Boolean owner = false, hasReceptionists = false;
    private Department department;
    private Doctor doctor;
    private ArrayList<Shift> shifts = new ArrayList<>();
    private ArrayList<String> treatments;

    public ClinicDoctor(){

    }

    public ClinicDoctor(Parcel in) {
        this.id = in.readInt();
        this.fees = in.readString();
        this.feesNote = in.readString();
        // One byte per flag, with nonzero meaning true, matching the 1/0 bytes written by
        // writeToParcel.
        this.owner = in.readByte() != 0;
        this.hasReceptionists = in.readByte() != 0;
        this.department = in.readParcelable(Department.class.getClassLoader());
        this.doctor = in.readParcelable(Doctor.class.getClassLoader());
        this.shifts = in.readArrayList(Shift.class.getClassLoader());
        this.treatments = in.readArrayList(String.class.getClassLoader());
    }

    /**
     * The keys id, fees, fees_note, is_owner and receptionists_count are required; a missing one
     * throws and the catch leaves the remaining fields unset. is_owner counts only when it equals
     * 1. Any positive receptionists_count sets the flag, so 3 gives true and 0 gives false.
     */
    public ClinicDoctor(JSONObject clinicDoctorObject) {
        super();
        try {
            this.setId(clinicDoctorObject.getInt("id"));
            this.setFees(clinicDoctorObject.getString("fees"));
            this.setFeesNote(clinicDoctorObject.getString("fees_note"));
            this.setOwner(clinicDoctorObject.getInt("is_owner") == 1);
            this.setHasReceptionists(clinicDoctorObject.getInt("receptionists_count") > 0);
            if(clinicDoctorObject.has("department"))
                this.setDepartment(new Department(clinicDoctorObject.getJSONObject("department")));
            if(clinicDoctorObject.has("doctor")){
                this.setDoctor(new Doctor(clinicDoctorObject.getJSONObject("doctor")));
                // The signed-in doctor's own entry is treated as having receptionists
                if(!this.hasReceptionists()){
                    UserPrefs prefs = new UserPrefs();
                    if(this.getDoctor().getUserId() == prefs.getUserId()){
                        this.setHasReceptionists(true);
                    }
                }
            }
            if(clinicDoctorObject.has("shifts")){
                JSONArray shiftsArray = clinicDoctorObject.getJSONArray("shifts");
                for (int i = 0; i < shiftsArray.length(); i++){
                    // Shift entries are appended to the list created by the field initializer, so
                    // an empty "shifts" array leaves an empty, non-null list.
                    shifts.add(new Shift(shiftsArray.getJSONObject(i)));
                }
                this.setShifts(shifts);
            }
            if(clinicDoctorObject.has("treatments")){
                // Treatments stays null when the key is missing, and only each entry's "title" is
                // kept.
                this.treatments = new ArrayList<>();
                JSONArray treatmentsArray = clinicDoctorObject.getJSONArray("treatments");
                for (int i = 0; i < treatmentsArray.length(); i++){
                    this.treatments.add(treatmentsArray.getJSONObject(i).getString("title"));
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public void setOwner(Boolean owner) {
        this.owner = owner;
    }

    public void setFees(String fees){
        this.fees = fees;
    }

    public void setShifts(ArrayList<Shift> shifts){
        this.shifts = shifts;
    }

    public String getFees(){
        return this.fees;
    }

    public void setHasReceptionists(Boolean hasReceptionists){
        this.hasReceptionists = hasReceptionists;
    }

    public void setFeesNote(String feesNote){
        this.feesNote = feesNote;
    }

    public String getFeesNote(){
        return this.feesNote;
    }

    public Boolean hasReceptionists(){
        return this.hasReceptionists;
    }

    public Department getDepartment(){
        return this.department;
    }

    public Doctor getDoctor(){
        return this.doctor;
    }

    public ArrayList<Shift> getShifts(){
        return this.shifts;
    }

    public ArrayList<String> getTreatments(){
        return this.treatments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor. writeParcelable also records the class, so a
        // null department or doctor is written and read back as null.
        dest.writeInt(this.id);
        dest.writeString(this.fees);
        dest.writeString(this.feesNote);
        dest.writeByte((byte) (this.owner ? 1 : 0));
        dest.writeByte((byte) (this.hasReceptionists ? 1 : 0));
        dest.writeParcelable(this.department, flags);
        dest.writeParcelable(this.doctor, flags);
        dest.writeList(this.shifts);
        dest.writeList(this.treatments);
    }

}
