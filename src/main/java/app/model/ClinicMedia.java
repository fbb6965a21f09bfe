/*
 * Describes one gallery item, an image or a video, with its media and thumbnail paths, parsed from
 * JSON and passed between components as a Parcel. The video flag is derived from the type field at
 * parse time rather than read directly. The Parcel form keeps that flag as a trailing byte after
 * the four strings.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import app.util2.StringUtils;

public class ClinicMedia implements Parcelable {

    public static final Creator<ClinicMedia> CREATOR = new Creator<ClinicMedia>() {
        @Override
        public ClinicMedia createFromParcel(Parcel source) {
            return new ClinicMedia(source);
        }

        @Override
        public ClinicMedia[] newArray(int size) {
            return new ClinicMedia[size];
        }
    };
    private int id;
    private String media;
    private boolean video = false;
    private String label;
    private String type;
    private String mediaThumb;

    public ClinicMedia() {

    }

    public ClinicMedia(Parcel in) {
        this.id = in.readInt();
        this.type = in.readString();
        this.label = in.readString();
        this.media = in.readString();
        this.mediaThumb = in.readString();
        this.video = in.readByte() != 0;
    }

    /**
     * The keys id, label and type are optional: a missing id gives 0, and a missing label or type
     * gives an empty string. A missing media or media_thumb throws, is logged, and skips the
     * remaining fields, including the video flag.
     */
    public ClinicMedia(JSONObject clinicMediaObject) {
        super();
        try {
            this.setId(clinicMediaObject.optInt("id"));
            this.setLabel(clinicMediaObject.optString("label"));
            this.setMedia(clinicMediaObject.getString("media"));
            this.setMediaThumb(clinicMediaObject.getString("media_thumb"));
            this.setType(clinicMediaObject.optString("type"));
            // Any non-empty type other than "image", compared case-insensitively, marks the item
            // as video: "VIDEO" gives true and "Image" gives false.
            this.setVideo(!StringUtils.isEmpty(this.getType()) && !this.getType().equalsIgnoreCase("image"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getMedia() {
        return media;
    }

    public void setVideo(Boolean video) {
        this.video = video;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMediaThumb() {
        return mediaThumb;
    }

    public void setMediaThumb(String mediaThumb) {
        this.mediaThumb = mediaThumb;
    }

    public Boolean isVideo() {
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor: id, type, label, media, mediaThumb, then the video
        // byte.
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.label);
        dest.writeString(this.media);
        dest.writeString(this.mediaThumb);
        dest.writeByte((byte) (this.video ? 1 : 0));
    }
}
