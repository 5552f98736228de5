/*
 * Native ad creative that adds an advertiser name, head image and detail text to the shared media
 * fields and exposes them through the UnifiedNativeAd getters. It parses, serialises and parcels
 * these three fields after its parent's. It counts as unavailable unless all three and the url are
 * present. adPosition links it back to the loader's builder, so destroy can drop that builder.
 */
package app.ad.model;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import zuga.com.bainu.ad.sdk.adloader.NativeAdLoader;
import zuga.com.bainu.ad.sdk.bean.UnifiedNativeAd;

/**
 * Native Ad
 */
public class NativeAd extends MediaAd implements UnifiedNativeAd {

    static final String FIELD_USER_NAME = "username";
    static final String FIELD_HEAD_IMAGE = "headImage";
    static final String FIELD_DETAIL = "bdetail";

    public String userName;
    public String headImage;
    public String detail;

    /**
     * The ad position this ad was loaded for; set by NativeAdLoader, neither parsed nor parcelled.
     */
    public String adPosition;

    public NativeAd() {
    }

    /**
     * Reads the parent's seven fields first, then userName, headImage and detail, matching
     * writeToParcel.
     */
    public NativeAd(Parcel in) {
        super(in);
        userName = in.readString();
        headImage = in.readString();
        detail = in.readString();
    }

    /**
     * Parent fields go first, so MediaAd's parcel constructor reads them back in place.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.userName);
        dest.writeString(this.headImage);
        dest.writeString(this.detail);
    }

    /**
     * Starts from the parent's JSON and adds only the non-empty native fields, so an empty detail
     * is simply left out.
     */
    @Override public JSONObject toJson() {
        final JSONObject json = super.toJson();

        if (!TextUtils.isEmpty(userName)) {
            json.put(FIELD_USER_NAME, userName);
        }

        if (!TextUtils.isEmpty(headImage)) {
            json.put(FIELD_HEAD_IMAGE, headImage);
        }

        if (!TextUtils.isEmpty(detail)) {
            json.put(FIELD_DETAIL, detail);
        }
        return json;
    }

    /**
     * Stricter than the parent: a url alone is not enough, because all three native fields must
     * also be non-empty.
     */
    @Override public boolean isUnavailable() {
        return super.isUnavailable()
                || TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(headImage)
                || TextUtils.isEmpty(detail);
    }

    @NonNull @Override public String toString() {
        final StringBuilder sb = new StringBuilder("NativeAd{");
        sb.append("userName='").append(userName).append('\'');
        sb.append(", headImage='").append(headImage).append('\'');
        sb.append(", detail='").append(detail).append('\'');
        sb.append(", super='").append(super.toString()).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Fills the parent fields first, then the native ones under their keys. Absent keys keep their
     * old values, and the method returns this instance.
     */
    @Override public JsonModel parse(JSONObject json) {
        super.parseJson(json);

        if (json.has(FIELD_USER_NAME)) {
            this.userName = json.getString(FIELD_USER_NAME);
        }

        if (json.has(FIELD_HEAD_IMAGE)) {
            this.headImage = json.getString(FIELD_HEAD_IMAGE);
        }

        if (json.has(FIELD_DETAIL)) {
            this.detail = json.getString(FIELD_DETAIL);
        }

        return this;
    }

    @Override public String getAdPosition() {
        return adPosition;
    }

    /**
     * The getters from here on only map stored fields: icon is headImage, advertiser is userName,
     * body is detail, media is url, media type is materialType and length is size.
     */
    @Override public String getIcon() {
        return headImage;
    }

    @Override public String getCallToAction() {
        // The ad's data has no call-to-action field.
        return null;
    }

    @Override public String getAdvertiser() {
        return userName;
    }

    @Override public String getBody() {
        return detail;
    }

    @Override public int getMediaType() {
        return materialType;
    }

    @Override public String getMedia() {
        return url;
    }

    @Override public long getLength() {
        return size;
    }

    @Override public long getDuration() {
        return duration;
    }

    @Override public String getCover() {
        return coverImage;
    }

    /**
     * Drops the loader's builder for this position, releasing the app's listeners and activity.
     */
    @Override public void destroy() {
        NativeAdLoader.builders.remove(adPosition);
    }

    /**
     * Typed as a MediaAd creator, but it always builds a NativeAd, also for arrays.
     */
    public static final Creator<MediaAd> CREATOR = new Creator<MediaAd>() {
        @Override public MediaAd createFromParcel(Parcel source) {
            return new NativeAd(source);
        }

        @Override public MediaAd[] newArray(int size) {
            return new NativeAd[size];
        }
    };
}
