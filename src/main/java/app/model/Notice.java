/*
 * Holds a notice's id, title and body, built from a JSON object or a Parcel and written back to a
 * Parcel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Notice implements Parcelable {

    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel source) {
            return new Notice(source);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };
    String title;
    String body;
    int id;

    public Notice(){

    }

    public Notice(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.body = in.readString();
    }

    /**
     * All three keys are required. A missing key is only logged, leaving that field and the ones
     * after it unset; for example, no "title" leaves both title and body null.
     */
    public Notice(JSONObject noticeObject){
        super();
        try {
            this.setId(noticeObject.getInt("id"));
            this.setTitle(noticeObject.getString("title"));
            this.setBody(noticeObject.getString("body"));
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, title and body in the same order the Parcel constructor reads them.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.body);
    }
}
