/*
 * Wraps one served ad, with its url, type, token and expiry, around a creative model of a chosen
 * type. JSON parsing fills the wrapper's fields and passes the "creative" object to the creative
 * instance given at construction; toJson does the reverse. For parcelling, the creative's class
 * name travels ahead of the creative, so the reading side can find a class loader for it.
 */
package app.ad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.ad.support.AdLogger;

/**
 * Advertisement bean
 */
public class Advertisement<Creative extends JsonModel & Parcelable> implements JsonModel<Advertisement<Creative>>, Parcelable {

    static final String FIELD_URL         = "url";
    static final String FIELD_TYPE        = "type";
    static final String FIELD_TOKEN       = "token";
    static final String FIELD_CREATIVE    = "creative";
    static final String FIELD_EXPIRE_TIME = "expireTime";

    /**
     * property "url"
     */
    public String  url;

    /**
     * property "type"
     */
    public int     type;

    /**
     * property "token"
     */
    public String  token;

    /**
     * property "expireTime"
     */
    public long    expireTime;

    /**
     * property "creative"
     */
    public Creative  creative;

    /**
     * Taken from the creative's runtime class at construction or read from the parcel, and fixed
     * after that.
     */
    public final String creativeClass;

    /**
     * The creative must not be null, because its class is read here and parse later fills this
     * same instance.
     */
    public Advertisement(Creative creative) {
        this.creative = creative;
        this.creativeClass = creative.getClass().getName();
    }

    /**
     * Reads in exactly the order writeToParcel writes: url, type, token, expireTime, class name,
     * creative.
     */
    public Advertisement(Parcel in) {
        url = in.readString();
        type = in.readInt();
        token = in.readString();
        expireTime = in.readLong();
        creativeClass = in.readString();

        try {
            // A null class name leaves the creative null without trying to read it.
            if (creativeClass == null) {
                creative = null;
            } else {
                //noinspection unchecked
                creative = (Creative) in.readParcelable(Class.forName(creativeClass).getClassLoader());
            }
        } catch (ClassNotFoundException e) {
            // An unknown class leaves the creative null, so isUnavailable then returns true.
            creative = null;
            AdLogger.DEFAULT.error(e.getMessage(), e);
        }

    }

    @Override
    public Advertisement<Creative> parse(JSONObject json) {

        if (json.has(FIELD_URL)) {
            this.url = json.getString(FIELD_URL);
        }

        if (json.has(FIELD_TYPE)) {
            this.type = json.getInt(FIELD_TYPE);
        }

        if (json.has(FIELD_TOKEN)) {
            this.token = json.getString(FIELD_TOKEN);
        }

        if (json.has(FIELD_EXPIRE_TIME)) {
            try {
                this.expireTime = json.getLong(FIELD_EXPIRE_TIME);
            } catch (JSONException ignore) {
                // leave expireTime unchanged
            }
        }

        if (json.has(FIELD_CREATIVE)) {
            // Parses into the existing creative in place, so keys missing from the nested object
            // keep whatever that creative already held.
            creative.parse(json.getJSONObject(FIELD_CREATIVE));
        }

        return this;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        // An empty url or token is left out, while type and expireTime are always written, even as
        // zero.
        if (!TextUtils.isEmpty(url)) {
            json.put(FIELD_URL, url);
        }

        if (!TextUtils.isEmpty(token)) {
            json.put(FIELD_TOKEN, token);
        }

        json.put(FIELD_TYPE, type);
        json.put(FIELD_EXPIRE_TIME, expireTime);

        if (creative != null) {
            json.put(FIELD_CREATIVE, creative.toJson());
        }

        return json;
    }

    @Override
    public boolean isUnavailable() {
        // Returns true when url or token is empty, creative is null, or creative.isUnavailable()
        // returns true.
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(token)
                || creative == null || creative.isUnavailable();
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("Advertisement{");
        sb.append("url='").append(url).append('\'');
        sb.append(", type=").append(type);
        sb.append(", token='").append(token).append('\'');
        sb.append(", expireTime=").append(expireTime);
        sb.append(", creative=").append(creative);
        sb.append('}');
        return sb.toString();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.type);
        dest.writeString(this.token);
        dest.writeLong(this.expireTime);
        dest.writeString(this.creativeClass);
        // Written last, after its class name, because the parcel constructor needs that name to
        // pick a class loader before reading it.
        dest.writeParcelable(this.creative, flags);
    }

    public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {
        @Override public Advertisement createFromParcel(Parcel source) {
            return new Advertisement(source);
        }

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }

    };

}
