/*
 * Holds one article read either from a JSON object or from a Parcel, and writes itself back to a
 * Parcel so it can travel between Android components. The JSON constructor copies the scalar
 * fields and collects each image's "path_string" into the images list. The Parcel constructor and
 * writeToParcel must keep the same field order (id, title, slug, body, createdAt, images) because
 * parcels are read by position.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Article implements Parcelable {

    /**
     * Lets Android rebuild Article objects and arrays when unparceling.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
    /**
     * Starts as an empty list, so addImage also works on an instance built with the no-argument
     * constructor.
     */
    ArrayList<String> images = new ArrayList<>();
    int id;
    String slug;
    String title;
    String createdAt;
    String body;

    public Article(){

    }

    public Article(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.slug = in.readString();
        this.body = in.readString();
        this.createdAt = in.readString();
        this.images = in.readArrayList(String.class.getClassLoader());
    }

    /**
     * A missing "id" or "slug" throws inside the try and is only logged, which leaves the later
     * fields null. Title, body and created_at use optString and become an empty string when
     * absent. Each images entry must be an object with "path_string", so [{"path_string":"a.jpg"}]
     * adds "a.jpg".
     */
    public Article(JSONObject articleObject) {
        super();
        try {
            this.setId(articleObject.getInt("id"));
            this.setTitle(articleObject.optString("title"));
            this.setSlug(articleObject.getString("slug"));
            this.setBody(articleObject.optString("body"));
            this.setCreatedAt(articleObject.optString("created_at"));
            this.images = new ArrayList<>();
            if(articleObject.has("images")){
                JSONArray imagesArray = articleObject.getJSONArray("images");
                for (int i = 0; i < imagesArray.length(); i++){
                    this.addImage(imagesArray.getJSONObject(i).getString("path_string"));
                }
            }
        } catch (Exception ex){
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

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setBody(String body){
        this.body = body;
    }

    public ArrayList<String> getImages(){
        return this.images;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public void addImage(String image){
        this.images.add(image);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.slug);
        dest.writeString(this.body);
        dest.writeString(this.createdAt);
        dest.writeList(this.images);
    }

}
