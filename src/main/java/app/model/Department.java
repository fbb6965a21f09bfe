/*
 * Holds a department's id and name, built from JSON or from a Parcel and written back to a Parcel
 * in the same id-then-name order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Department implements Parcelable {

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel source) {
            return new Department(source);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
    private int id;
    private String name;

    public Department(){

    }

    /**
     * Reads the int before the string because writeToParcel writes them in that order.
     */
    public Department(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    /**
     * Both keys are required. A missing "name" is only logged, leaving the id set and the name
     * null, so getName can return null.
     */
    public Department(JSONObject departmentObject) {
        super();
        try {
            this.setId(departmentObject.getInt("id"));
            this.setName(departmentObject.getString("name"));
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }
}
