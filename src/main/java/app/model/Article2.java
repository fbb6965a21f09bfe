package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Parcelable article with only id, title and body.
 */
public class Article2 implements Parcelable {
    int id;
    String title;
    String body;

    public Article2() {
    }

    /**
     * Read order must match writeToParcel: id, title, body.
     */
    public Article2(Parcel in) {
        id = in.readInt();
        title = in.readString();
        body = in.readString();
    }

    public static final Creator<Article2> CREATOR = new Creator<Article2>() {
        @Override
        public Article2 createFromParcel(Parcel in) {
            return new Article2(in);
        }

        @Override
        public Article2[] newArray(int size) {
            return new Article2[size];
        }
    };

    /**
     * If a key is missing, the fields after it stay unset and only the stack trace is printed.
     */
    public Article2(JSONObject jsonObject) {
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
