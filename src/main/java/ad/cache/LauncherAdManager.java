/*
 * Holds one launcher video ad. The ad is restored from preferences, refreshed from the server
 * using the token and identity from AdSessionManager, and its media file is downloaded into the ad
 * cache. Each successful fetch stores the raw response JSON in the "launcher-ad" preference, which
 * loadCachedAd parses again later.
 */
package ad.cache;

import app.ad.model.AccessToken;
import app.ad.model.AdInfo;
import app.ad.model.Advertisement;
import app.ad.model.VideoAd;
import app.ad.support.AdCache;
import app.ad.support.AdLogger;
import app.ad.support.AdPrefs;
import app.ad.support.DeviceInfo;
import app.net.request.ApiClient;
import app.net.request.HttpClient;
import app.net.request.RequestParams;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import zuga.com.bainu.ad.sdk.AdLoader;

public class LauncherAdManager {
    public static final LauncherAdManager INSTANCE = new LauncherAdManager();

    public volatile Advertisement<VideoAd> launcherAd;

    /**
     * Replaces launcherAd only when the stored ad is usable and not expired. A missing, expired or
     * unparseable preference leaves the current field unchanged.
     */
    public void loadCachedAd() {
        String key = "launcher-ad";
        String pref = AdPrefs.getPref(key, AdLoader.getApp());
        if (!TextUtils.isEmpty(pref)) {
            try {
                Advertisement<VideoAd> ad = new Advertisement<>(new VideoAd()).parse(new JSONObject(pref));
                if (!ad.isUnavailable() && ad.expireTime > System.currentTimeMillis()) launcherAd = ad;
            } catch (JSONException e) {
                AdLogger.DEFAULT.error(e.getMessage(), e);
            }
        }
    }

    public void fetchLauncherAd() {
        AdSessionManager adSessionManager = AdSessionManager.getInstance();
        AccessToken accessToken = adSessionManager.fetchToken(false);
        // Every prerequisite has to succeed in turn: token, identity with a device id, screen size
        // and location. If any of them is missing, no request is sent.
        if (accessToken != null && !TextUtils.isEmpty(accessToken.accessToken)) {
            AdInfo adInfo = adSessionManager.loadAdIdentity(false);
            if (adInfo != null && !TextUtils.isEmpty(adInfo.deviceId)) {
                int[] screenSize = DeviceInfo.getScreenSize(AdLoader.getApp());
                if (screenSize != null) {
                    double[] location = DeviceInfo.getLocation(AdLoader.getApp());
                    if (location != null) {
                        RequestParams params = new RequestParams();
                        params.url = ApiClient.SERVER + "/v1/ad-search/kp/one";
                        params.put("access_token", accessToken.accessToken);
                        params.put("tagId", adInfo.deviceId);
                        params.put("width", String.valueOf(screenSize[0]));
                        params.put("height", String.valueOf(screenSize[1]));
                        // The two location values are joined with a comma, so {43.6, 111.9} is
                        // sent as "43.6,111.9".
                        params.put("location", location[0] + "," + location[1]);

                        JSONObject json = ApiClient.INSTANCE.request(params);
                        if (json != null) {
                            try {
                                Advertisement<VideoAd> advertisement = new Advertisement<>(new VideoAd()).parse(json);
                                // If the server reports no usable ad, both the preference and the
                                // field are cleared. A JSON parse error instead leaves both as
                                // they were.
                                if (advertisement.isUnavailable()) {
                                    AdPrefs.putPref("launcher-ad", null, AdLoader.getApp());
                                    launcherAd = null;
                                } else {
                                    AdPrefs.putPref("launcher-ad", json.toString(), AdLoader.getApp());
                                    launcherAd = advertisement;
                                }
                            } catch (JSONException ex){
                                AdLogger.DEFAULT.error(ex.getMessage(), ex);
                            }
                        }
                    }
                }
            }
        }
        // Runs even when the fetch was skipped or failed, so the media for a previously cached ad
        // can still be downloaded.
        downloadAdMedia();
    }

    /**
     * Set inside the lock and cleared after the download without it. Being volatile makes the
     * cleared value visible to the next caller.
     */
    public volatile boolean downloading = false;

    public final void downloadAdMedia() {
        String mediaUrl = null;
        if (launcherAd != null && launcherAd.creative != null) {
            mediaUrl = launcherAd.creative.url;
        }
        if (mediaUrl == null) return;

        // Checking and setting the flag under the lock lets only one download run at a time. A
        // concurrent caller returns at once instead of waiting.
        synchronized (this) {
            if (downloading) return;
            downloading = true;
        }
        File mediaFile = AdCache.getCacheFile(mediaUrl, AdLoader.getApp());
        if (mediaFile != null) {
            // The cache file is looked up by media URL, so media already on disk is not downloaded
            // again.
            if (!mediaFile.exists()) {
                RequestParams p = new RequestParams();
                p.url = mediaUrl;
                HttpClient.getInstance().download(p, mediaFile);
            }
        }
        downloading = false;
    }
}
