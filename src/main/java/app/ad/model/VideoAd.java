/*
 * Video creative that adds no fields to MediaAd: parse fills the shared media fields and returns
 * itself, and CREATOR rebuilds one from a parcel.
 */
package app.ad.model;

import android.os.Parcel;

import org.json.JSONObject;

public class VideoAd extends MediaAd {

    public VideoAd() {
    }

    public VideoAd(Parcel in) {
        super(in);
    }

    @Override public JsonModel parse(JSONObject json) {
        super.parseJson(json);
        return this;
    }

    public static final Creator<MediaAd> CREATOR = new Creator<MediaAd>() {
        @Override public MediaAd createFromParcel(Parcel source) {
            return new VideoAd(source);
        }

        @Override public MediaAd[] newArray(int size) {
            return new VideoAd[size];
        }
    };
}
