/*
 * Represents a period when a doctor is unavailable, with from and to dates, a notify flag and the
 * doctor it belongs to. The JSON constructor fills only the id, dates and flag. The doctor is
 * attached separately through setDoctor and travels in the Parcel as a nested Parcelable after the
 * other fields.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Unavailability implements Parcelable {

    public static final Creator<Unavailability> CREATOR = new Creator<Unavailability>() {
        @Override
        public Unavailability createFromParcel(Parcel source) {
            return new Unavailability(source);
        }

        @Override
        public Unavailability[] newArray(int size) {
            return new Unavailability[size];
        }
    };
    int id;
    String fromDate;
    String toDate;
    boolean notify;
    Doctor doctor;

    public Unavailability(){

    }

    public Unavailability(Parcel in) {
        this.id = in.readInt();
        this.fromDate = in.readString();
        this.toDate = in.readString();
        this.notify = in.readByte() != 0;
        this.doctor = in.readParcelable(Doctor.class.getClassLoader());
    }

    /**
     * Requires id, from_date, to_date and is_notify. Notify is true only when is_notify equals 1,
     * so 2 or 0 both give false. A missing key is logged and leaves the later fields unset.
     */
    public Unavailability(JSONObject unavailabilityObject) {
        super();
        try {
            this.setId(unavailabilityObject.getInt("id"));
            this.setFromDate(unavailabilityObject.getString("from_date"));
            this.setToDate(unavailabilityObject.getString("to_date"));
            this.setNotify(unavailabilityObject.getInt("is_notify") == 1);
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

    public void setDoctor(Doctor doctor){
        this.doctor = doctor;
    }

    public void setFromDate(String fromDate){
        this.fromDate = fromDate;
    }

    public void setNotify(boolean notify){
        this.notify = notify;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getToDate() {
        return toDate;
    }

    public boolean isNotify(){
        return this.notify;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Doctor getDoctor(){
        return this.doctor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor. A doctor that was never set is written as
        // null and read back as null.
        dest.writeInt(this.id);
        dest.writeString(this.fromDate);
        dest.writeString(this.toDate);
        dest.writeByte((byte) (this.notify ? 1 : 0));
        dest.writeParcelable(this.doctor, flags);
    }
}
