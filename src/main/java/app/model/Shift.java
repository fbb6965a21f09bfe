/*
 * Holds one shift, built from JSON or a Parcel: its times, token settings, live state such as
 * current token number, status and emergency flag, optional day schedules and an optional
 * appointment. The JSON constructor first reads the fixed shift fields, then asks
 * ShiftStatusHelper for the token count, then parses the nested info text for live state. The
 * status checks test the status text, and a null status counts as unstarted but as nothing else.
 * writeToParcel and the Parcel constructor move fields in the same order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

import app.util2.ShiftStatusHelper;
import app.util2.StringUtils;

public class Shift implements Parcelable {
    private int id;
    private int currentTokenNo=0;
    private int departmentDoctorId;
    private String startTime;
    private String endTime;
    private int tokenTime;
    private int tokenCount;
    private int servedCount=0;
    private int preBooked=0;
    private String day;
    private String info;
    private String serviceStartTime;
    private String serviceEndTime;
    private String label;

    private String status;
    /**
     * Starts false and becomes true only when info carries is_emergency equal to 1.
     */
    private Boolean emergency=false;
    /**
     * Not filled from JSON; it is set through setDays or read from a Parcel.
     */
    private ArrayList<DaySchedule> days;
    /**
     * Null means no appointment; hasAppointment checks this and clearAppointment restores it.
     */
    private Appointment appointment;

    public Shift() {
    }

    /**
     * Reads in the order writeToParcel writes, with info coming last, after the appointment and
     * days.
     */
    public Shift(Parcel in) {
        id = in.readInt();
        currentTokenNo = in.readInt();
        departmentDoctorId = in.readInt();
        tokenTime = in.readInt();
        tokenCount = in.readInt();
        servedCount = in.readInt();
        preBooked = in.readInt();
        day = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        serviceStartTime = in.readString();
        serviceEndTime = in.readString();
        label = in.readString();
        status = in.readString();
        emergency = in.readByte()!=0;
        appointment = in.readParcelable(Appointment.class.getClassLoader());
        days = in.readArrayList(DaySchedule.class.getClassLoader());
        info = in.readString();
    }

    public Shift(JSONObject jsonObject) {
        // A null object leaves every field at its default.
        if(jsonObject == null)
            return;
        try {
                setId(jsonObject.getInt("id"));
                setDepartmentDoctorId(jsonObject.getInt("department_doctor_id"));
                setDay(jsonObject.getString("day"));
                setStartTime(jsonObject.getString("start_time"));
                setEndTime(jsonObject.getString("end_time"));
                setTokenTime(jsonObject.getInt("token_time"));
                setPreBooked(jsonObject.getInt("pre_booked"));
                setLabel(jsonObject.getString("label"));
                // Runs after the times, token time and pre-booked count are set, so the helper
                // sees this shift with them filled.
                setTokenCount(ShiftStatusHelper.getTokenCount(this));
                // info arrives as text holding a JSON object. When it is missing or empty, the
                // current token, status, emergency flag and service times keep their defaults.
                String info = jsonObject.optString("info");
                if(!StringUtils.isEmpty(info)) {
                    JSONObject infoObject = new JSONObject(info);
                    // An empty current_token_no becomes 0; for example, "" gives 0 and "7" gives
                    // 7.
                    setCurrentTokenNo(StringUtils.isEmpty(infoObject.getString("current_token_no"))?0:infoObject.getInt("current_token_no"));
                    setStatus(infoObject.getString("status"));
                    // 1 marks an emergency; any other number leaves the flag false.
                    setEmergency(infoObject.getInt("is_emergency") == 1);
                    setServiceStartTime(infoObject.getString("service_start_time"));
                    setServiceEndTime(infoObject.getString("service_end_time"));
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

    /**
     * True whenever an appointment has been set and not cleared.
     */
    public Boolean hasAppointment() {
        return this.appointment != null;
    }

    public int getCurrentTokenNo() {
        return currentTokenNo;
    }
    public void setCurrentTokenNo(int currentTokenNo) {
        this.currentTokenNo = currentTokenNo;
    }

    public Boolean getEmergency() {
        return emergency;
    }
    public void setEmergency(Boolean emergency) {
        this.emergency = emergency;
    }

    public ArrayList<DaySchedule> getDays() {
        return days;
    }

    public void setDays(ArrayList<DaySchedule> days) {
        this.days = days;
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    public void clearAppointment() {
        this.appointment = null;
    }

    public static final Creator<Shift> CREATOR = new Creator<Shift>() {
        @Override
        public Shift createFromParcel(Parcel in) {
            return new Shift(in);
        }

        @Override
        public Shift[] newArray(int size) {
            return new Shift[size];
        }
    };

    public void setDepartmentDoctorId(int departmentDoctorId) {this.departmentDoctorId = departmentDoctorId;}

    public void setStartTime(String startTime) {this.startTime = startTime;}

    public void setEndTime(String endTime) {this.endTime = endTime;}

    public void setTokenTime(int tokenTime) {this.tokenTime = tokenTime;}

    public int getTokenTime() {return tokenTime;}

    public void setTokenCount(int tokenCount) {this.tokenCount = tokenCount;}

    public int getTokenCount() {return tokenCount;}

    public void setServedCount(int servedCount) {this.servedCount = servedCount;}

    public int getServedCount() {return servedCount;}

    /**
     * Stores the object as JSON text, which getInfoAsJson parses back.
     */
    public void setInfo(JSONObject info) {this.info = info.toString();}

    public void setInfo(String info) { this.info = info;}

    public void setDay(String day) {this.day = day;}

    public String getStartTime() {return startTime;}

    public String getEndTime() {return endTime;}

    public String getLabel() {return label;}

    public void setPreBooked(int preBooked) {this.preBooked = preBooked;}

    public int getPreBooked() {return preBooked;}

    public String getStatus() {return status;}

    public void setStatus(String status) {this.status = status;}

    public String getServiceStartTime() {return serviceStartTime;}

    public void setServiceStartTime(String serviceStartTime) {this.serviceStartTime = serviceStartTime;}

    public String getServiceEndTime() {return serviceEndTime;}

    public void setServiceEndTime(String serviceEndTime) {this.serviceEndTime = serviceEndTime;}
    public void setLabel(String label) {this.label = label;}
    public Boolean isUnstarted() {
        // A null status counts as unstarted here, and the match is case-sensitive, unlike the
        // other status checks.
        return getStatus() == null || getStatus().equals("unstarted");
    }
    /**
     * This check and the ones below return false for a null status.
     */
    public Boolean isStarted() {
        return getStatus() != null && getStatus().equalsIgnoreCase("started");
    }
    public Boolean isFinished() {
        return getStatus() != null && getStatus().equalsIgnoreCase("finished");
    }
    public Boolean isCancelled() { return getStatus() != null  && getStatus().equalsIgnoreCase("cancelled");}
    public String getInfo() {return info;}
    /**
     * Returns an empty object when info is null or empty. It also returns one when the text fails
     * to parse, since the exception is logged and the empty object kept.
     */
    public JSONObject getInfoAsJson(){
        JSONObject jsonObject = new JSONObject();
        if(!StringUtils.isEmpty(getInfo()))
            try {
                jsonObject = new JSONObject(getInfo());

            }catch (Exception ex){
                ex.printStackTrace();
            }

        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(currentTokenNo);
        dest.writeInt(departmentDoctorId);
        dest.writeInt(tokenTime);
        dest.writeInt(tokenCount);
        dest.writeInt(servedCount);
        dest.writeInt(preBooked);
        dest.writeString(day);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(serviceStartTime);
        dest.writeString(serviceEndTime);
        dest.writeString(label);
        dest.writeString(status);
        dest.writeByte((byte) (emergency?1:0));
        dest.writeParcelable(appointment,flags);
        // Days are written as a plain list and read back through DaySchedule's class loader.
        dest.writeList(days);
        dest.writeString(info);
    }
}
