/*
 * Holds a post with a title, body, creation time, optional profile id, its doctor and a list of
 * media, built from a JSON object or a Parcel. The JSON constructor reads keys in order and stops
 * at the first missing required one, logging the exception; later fields then keep their defaults.
 * The Parcel constructor reads in the same order writeToParcel writes.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Post implements Parcelable {
    Integer id;
    String title;
    String body;
    Integer profileId;
    String createdAt;
    Doctor doctor;
    /**
     * Starts as an empty list so the JSON constructor can append to it through getMedia at once.
     */
    ArrayList<ClinicMedia> media = new ArrayList<>();

    public Post() {
    }

    public Post(Parcel in) {
        id = in.readInt();
        // Read as a boxed value so that a null profile id survives the round trip.
        profileId = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        body = in.readString();
        createdAt = in.readString();
        doctor = in.readParcelable(Doctor.class.getClassLoader());
        media = in.readArrayList(ClinicMedia.class.getClassLoader());
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    public Post(JSONObject jsonObject) {
        try {
            setId(jsonObject.getInt("id"));
            setTitle(jsonObject.getString("title"));
            setBody(jsonObject.getString("body"));
            setCreatedAt(jsonObject.getString("created_at"));

            // A null or absent profile_id leaves profileId null.
            if (!jsonObject.isNull("profile_id"))
                setProfileId(jsonObject.getInt("profile_id"));

            // media is required. Each element becomes a ClinicMedia appended to the existing list,
            // and if the key is missing the doctor below is never set.
            JSONArray mediaArray = jsonObject.getJSONArray("media");
            for(int i =0;i<mediaArray.length();i++)
                getMedia().add(new ClinicMedia(mediaArray.getJSONObject(i)));

            // A null or absent doctor gets an empty Doctor, so a fully parsed post always has one.
            if(!jsonObject.isNull("doctor"))
                setDoctor(new Doctor(jsonObject.getJSONObject("doctor")));
            else
                setDoctor(new Doctor());

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public ArrayList<ClinicMedia> getMedia() {
        return media;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // profileId stays null for a post without a doctor, so it travels as a value.
        dest.writeValue(profileId);

        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(createdAt);
        dest.writeParcelable(doctor,flags);
        // Written as a plain list; the Parcel constructor reads it back with ClinicMedia's class
        // loader.
        dest.writeList(media);
    }
}
