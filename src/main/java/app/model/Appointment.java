/*
 * Holds one appointment booking, built from a JSON object or a Parcel: patient details, token
 * number, status, alarm settings and the linked profile, clinic, doctor and shift. The JSON
 * constructor fills fields through the setters. It then decides whether the booking belongs to the
 * current user by checking it against the user id and prefixed mobile number read from UserPrefs.
 * writeToParcel and the Parcel constructor must move fields in exactly the same order, because
 * Parcel data carries no field names. The status checks compare the status text with fixed words,
 * ignoring case.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import app.prefs.UserPrefs;

public class Appointment implements Parcelable {
    int id;
    int tokenNo;
    int bookedById;
    /**
     * Set from JSON only when an alarm_before key exists; otherwise it stays 0.
     */
    int alarmBefore;

    private String patientName;
    private String patientMobileNumber;
    private String patientAge;
    private String bookedBy;
    private String status;
    private String date;
    private String serviceStartTime;
    private String serviceEndTime;

    /**
     * True when the booking is for the current user's mobile number or was made under the current
     * user's id. It is recomputed by setBookedById, setPatientMobileNumber and the JSON
     * constructor.
     */
    boolean mine = false;
    /**
     * These defaults hold when the JSON has no alarm_before key: the alarm is active and no
     * reminder has been given.
     */
    boolean alarmActive = true;
    boolean reminded = false;
    boolean newCase = true;

    // utils
    UserPrefs prefs;

    // relations
    Profile profile;
    Profile bookedByUser;
    Clinic facility;
    Doctor doctor;
    Shift shift;

    public Appointment() {
        // Needed by setBookedById and setPatientMobileNumber, which read the user id and number
        // from it.
        prefs = new UserPrefs();
    }

    /**
     * Reads in exactly the order writeToParcel writes: four ints, eight strings, four flag bytes,
     * then five nested parcelables. Changing one side without the other shifts every later field.
     */
    public Appointment(Parcel in) {
        id = in.readInt();
        tokenNo = in.readInt();
        bookedById = in.readInt();
        alarmBefore = in.readInt();
        patientName = in.readString();
        patientMobileNumber = in.readString();
        patientAge = in.readString();
        bookedBy = in.readString();
        status = in.readString();
        date = in.readString();
        serviceStartTime = in.readString();
        serviceEndTime = in.readString();
        // Each flag travels as one byte, and any nonzero value reads back as true.
        mine = in.readByte()!=0;
        alarmActive = in.readByte()!=0;
        reminded = in.readByte()!=0;
        newCase = in.readByte()!=0;
        // Each nested object is rebuilt with its own class's loader, and a null written by
        // writeToParcel comes back as null.
        profile = in.readParcelable(Profile.class.getClassLoader());
        bookedByUser = in.readParcelable(Profile.class.getClassLoader());
        facility = in.readParcelable(Clinic.class.getClassLoader());
        doctor = in.readParcelable(Doctor.class.getClassLoader());
        shift = in.readParcelable(Shift.class.getClassLoader());
    }

    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    /**
     * Required keys read with getInt or getString throw when absent. The catch below logs the
     * exception and stops, so fields after the failing key keep their defaults.
     */
    public Appointment(JSONObject jsonObject) {
        prefs = new UserPrefs();
        try {
            // Stays false unless the id block runs. It is applied at the end through setMine,
            // replacing whatever the mobile number and booked-by setters left.
            Boolean mine = false;
            // Patient fields are read only when the object carries an id. Without one, only
            // status, service times, alarm data and nested parts are taken.
            if(jsonObject.has("id")) {
                setId(jsonObject.getInt("id"));
                setTokenNo(jsonObject.getInt("token_no"));
                setPatientName(jsonObject.getString("patient_name"));
                // A JSON null age is stored as an empty string.
                setPatientAge(jsonObject.isNull("patient_age")?"":jsonObject.getString("patient_age"));
                setPatientMobileNumber(jsonObject.getString("patient_mobile_number"));
                // Only 1 marks a new case; any other number, such as 0 or 2, gives false.
                setNewCase(jsonObject.getInt("is_new_case")==1);
                setBookedBy(jsonObject.getString("booked_by"));
                // A null booked_by_id is stored as 0.
                setBookedById(jsonObject.isNull("booked_by_id")?0:jsonObject.getInt("booked_by_id"));
                // optString gives an empty string when date is absent, so a missing date never
                // stops the parse.
                setDate(jsonObject.optString("date"));
                // mine when booked for the user's own number or by the user
                mine = getPatientMobileNumber().equalsIgnoreCase(prefs.getMobileNumberWithPrefix()) || getBookedById() == prefs.getUserId();
            }
            // status is required even when there is no id, and the status checks below depend on
            // it.
            setStatus(jsonObject.getString("status"));
            setServiceStartTime(jsonObject.optString("service_start_time"));
            setServiceEndTime(jsonObject.optString("service_end_time"));
            setMine(mine);

            // The three alarm keys are read together. An object with alarm_before must also have
            // is_alarm_active and is_reminded, or the parse stops here.
            if(jsonObject.has("alarm_before")){
                setAlarmBefore(jsonObject.getInt("alarm_before"));
                setAlarmActive(jsonObject.getInt("is_alarm_active")==1);
                setReminded(jsonObject.getInt("is_reminded")==1);
            }

            // Profile parses from text, so the nested object is passed as its JSON string, while
            // Clinic, Doctor and Shift take the JSONObject itself.
            if(jsonObject.has("profile"))
                setProfile(new Profile(jsonObject.getString("profile")));

            if(jsonObject.has("booked_by_user"))
                setBookedByUser(new Profile(jsonObject.getString("booked_by_user")));

            if(jsonObject.has("facility"))
                setFacility(new Clinic(jsonObject.getJSONObject("facility")));

            if(jsonObject.has("doctor"))
                setDoctor(new Doctor(jsonObject.getJSONObject("doctor")));

            if(jsonObject.has(("shift")))
                setShift(new Shift(jsonObject.getJSONObject("shift")));
            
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

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public void setFacility(Clinic facility) {
        this.facility = facility;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setBookedBy(String bookedBy) {
        this.bookedBy = bookedBy;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public int getTokenNo() {
        return tokenNo;
    }

    public void setTokenNo(int tokenNo) {
        this.tokenNo = tokenNo;
    }

    public void setBookedByUser(Profile bookedByUser) {
        this.bookedByUser = bookedByUser;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setAlarmActive(boolean alarmActive) {
        this.alarmActive = alarmActive;
    }

    public int getBookedById() {
        return bookedById;
    }

    /**
     * Replaces mine outright with whether this id equals the stored user id; for example, 12
     * against user 12 gives true. Whichever of this and setPatientMobileNumber runs last decides
     * mine.
     */
    public void setBookedById(int bookedById) {
        this.bookedById = bookedById;
        setMine(bookedById == prefs.getUserId());
    }

    /**
     * Compares, ignoring case, against the stored number with its prefix; a null number makes mine
     * false.
     */
    public void setPatientMobileNumber(String patientMobileNumber) {
        this.patientMobileNumber = patientMobileNumber;
        setMine(patientMobileNumber!=null && patientMobileNumber.equalsIgnoreCase(prefs.getMobileNumberWithPrefix()));
    }

    public void setReminded(boolean reminded) {
        this.reminded = reminded;
    }

    public String getBookedBy() {
        return bookedBy;
    }

    public void setAlarmBefore(int alarmBefore) {
        this.alarmBefore = alarmBefore;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public void setNewCase(boolean newCase) {
        this.newCase = newCase;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPatientMobileNumber() {
        return patientMobileNumber;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setServiceStartTime(String serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    public String getStatus() {
        return status;
    }

    public void setServiceEndTime(String serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    public boolean isMine() {
        return mine;
    }

    public int getAlarmBefore() {
        return alarmBefore;
    }

    public boolean isAlarmActive() {return alarmActive;}

    public String getDate() {return date;}

    public boolean isNewCase() {
        return newCase;
    }

    /**
     * The status checks use equalsIgnoreCase, so "BOOKED" and "booked" both count as booked.
     */
    public boolean isNotBooked() {
        return getStatus().equalsIgnoreCase("not_booked");
    }

    public boolean isBooked() {
        return getStatus().equalsIgnoreCase("booked");
    }

    public boolean isFinished() {return getStatus().equalsIgnoreCase("finished");}

    public boolean isCancelled() {return getStatus().equalsIgnoreCase("cancelled");}

    public boolean isAbsent() {return getStatus().equalsIgnoreCase("absent");}

    public Profile getBookedByUser() {
        return bookedByUser;
    }

    public Clinic getFacility() {
        return facility;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public Shift getShift() {
        return shift;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay identical to the read order in the Parcel constructor.
        dest.writeInt(id);
        dest.writeInt(tokenNo);
        dest.writeInt(bookedById);
        dest.writeInt(alarmBefore);
        dest.writeString(patientName);
        dest.writeString(patientMobileNumber);
        dest.writeString(patientAge);
        dest.writeString(bookedBy);
        dest.writeString(status);
        dest.writeString(date);
        dest.writeString(serviceStartTime);
        dest.writeString(serviceEndTime);
        dest.writeByte((byte)(mine?1:0));
        dest.writeByte((byte)(alarmActive?1:0));
        dest.writeByte((byte)(reminded?1:0));
        dest.writeByte((byte)(newCase?1:0));
        dest.writeParcelable(profile,flags);
        dest.writeParcelable(bookedByUser,flags);
        dest.writeParcelable(facility,flags);
        dest.writeParcelable(doctor,flags);
        dest.writeParcelable(shift,flags);

    }
}
