/*
 * Base for media creatives, holding the material type, size, dimensions, url, cover image and
 * duration shared by video and native ads. Subclasses implement parse by calling parseJson and
 * returning themselves. They extend writeToParcel and the parcel constructor by calling super
 * first, so these seven fields lead the parcel.
 */
package app.ad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public abstract class MediaAd<Ad extends MediaAd> implements JsonModel<Ad>, Parcelable {
    static final String FIELD_MATERIAL_TYPE = "materialType";
    static final String FIELD_HEIGHT        = "height";
    static final String FIELD_WIDTH         = "width";
    static final String FIELD_SIZE          = "size";
    static final String FIELD_URL           = "url";
    static final String FIELD_COVER_IMAGE   = "coverImage";
    static final String FIELD_DURATION      = "duration";

    public int  materialType;
    public int  height;
    public int  width;
    public long size;
    public String url;
    public String coverImage;
    public int    duration;

    /**
     * Leaves every field at its default, zero or null, until parseJson or a subclass fills it.
     */
    public MediaAd() {
        // NO-OP
    }

    /**
     * Reads the seven fields in the same order writeToParcel writes them; changing one side alone
     * shifts every later value.
     */
    public MediaAd(Parcel in) {
        this.materialType = in.readInt();
        this.height = in.readInt();
        this.width = in.readInt();
        this.size = in.readLong();
        this.url = in.readString();
        this.coverImage = in.readString();
        this.duration = in.readInt();
    }

    /**
     * Overwrites only the fields whose keys are present, so missing keys keep their earlier
     * values. On a fresh instance, a JSON object holding just url leaves all the numbers at 0.
     */
    public Ad parseJson(JSONObject json) {
        if (json.has(FIELD_MATERIAL_TYPE)) {
            this.materialType = json.getInt(FIELD_MATERIAL_TYPE);
        }

        if (json.has(FIELD_HEIGHT)) {
            this.height = json.getInt(FIELD_HEIGHT);
        }

        if (json.has(FIELD_WIDTH)) {
            this.width = json.getInt(FIELD_WIDTH);
        }

        if (json.has(FIELD_SIZE)) {
            this.size = json.getLong(FIELD_SIZE);
        }

        if (json.has(FIELD_URL)) {
            this.url = json.getString(FIELD_URL);
        }

        if (json.has(FIELD_COVER_IMAGE)) {
            this.coverImage = json.getString(FIELD_COVER_IMAGE);
        }

        if (json.has(FIELD_DURATION)) {
            this.duration = json.getInt(FIELD_DURATION);
        }
        return null;
    }

    @Override
    public JSONObject toJson() {
        // materialType, height, width and duration are always written, while url and coverImage
        // are added only when non-empty.
        final JSONObject json = new JSONObject();

        json.put(FIELD_MATERIAL_TYPE, materialType);
        json.put(FIELD_HEIGHT, height);
        json.put(FIELD_WIDTH, width);

        if (!TextUtils.isEmpty(url)) {
            json.put(FIELD_URL, url);
        }

        if (!TextUtils.isEmpty(coverImage)) {
            json.put(FIELD_COVER_IMAGE, coverImage);
        }

        json.put(FIELD_DURATION, duration);

        return json;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Only url is required here; NativeAd adds further checks on top of this.
     */
    @Override public boolean isUnavailable() {
        return TextUtils.isEmpty(url);
    }

    @Override
    public String toString() {
        return "BaseMediaAd{" +
                "materialType=" + materialType +
                ", height=" + height +
                ", width=" + width +
                ", size=" + size +
                ", url='" + url + '\'' +
                ", coverImage='" + coverImage + '\'' +
                ", duration=" + duration +
                '}';
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the parcel constructor; subclasses append their own fields after
     * these.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.materialType);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeLong(this.size);
        dest.writeString(this.url);
        dest.writeString(this.coverImage);
        dest.writeInt(this.duration);
    }

}
