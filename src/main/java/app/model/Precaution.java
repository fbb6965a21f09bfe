/*
 * Holds a titled text precaution with an id, built from a JSON object or from a Parcel. The Parcel
 * constructor reads id, title and body in the order writeToParcel writes them.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Precaution implements Parcelable {
    int id;
    String title;
    String body;

    public Precaution() {
    }

    /**
     * The read order must match writeToParcel, or title and body swap.
     */
    public Precaution(Parcel in) {
        id = in.readInt();
        title = in.readString();
        body = in.readString();
    }

    public static final Creator<Precaution> CREATOR = new Creator<Precaution>() {
        @Override
        public Precaution createFromParcel(Parcel in) {
            return new Precaution(in);
        }

        @Override
        public Precaution[] newArray(int size) {
            return new Precaution[size];
        }
    };

    /**
     * id, title and body are all required. The first missing one throws, is logged, and leaves the
     * remaining fields unset.
     */
    public Precaution(JSONObject jsonObject) {
        try {
            setId(jsonObject.getInt("id"));
            setTitle(jsonObject.getString("title"));
            setBody(jsonObject.getString("body"));


        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);

        dest.writeString(title);
        dest.writeString(body);
    }
}
