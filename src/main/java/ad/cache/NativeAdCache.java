/*
 * Caches native ads per placement in an insertion-ordered map and saves the whole map as one JSON
 * object in the "native-ad" preference. The shared instance loads non-expired ads from that
 * preference when it is constructed. fetchAd asks the server for one placement's ad and passes the
 * result to storeAd, which updates the map, trims it to 100 entries and saves it again.
 */
package ad.cache;

import app.ad.model.AccessToken;
import app.ad.model.AdInfo;
import app.ad.model.Advertisement;
import app.ad.model.NativeAd;
import app.ad.support.AdLogger;
import app.ad.support.AdPrefs;
import app.ad.support.DeviceInfo;
import app.net.request.ApiClient;
import app.net.request.RequestParams;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import zuga.com.bainu.ad.sdk.AdLoader;

public class NativeAdCache {
    @Nullable
    public Advertisement<NativeAd> fetchAd(String adPlacement) {
        if (TextUtils.isEmpty(adPlacement)) return null;

        AdSessionManager adSessionManager = AdSessionManager.getInstance();
        AccessToken accessToken = adSessionManager.fetchToken(false);
        if (accessToken != null && !TextUtils.isEmpty(accessToken.accessToken)) {
            AdInfo adInfo = adSessionManager.loadAdIdentity(false);
            if (adInfo != null && !TextUtils.isEmpty(adInfo.deviceId)) {
                double[] location = DeviceInfo.getLocation(AdLoader.getApp());
                if (location == null) return null;

                RequestParams params = new RequestParams();
                params.url = ApiClient.SERVER + "/v1/ad-search/one";
                params.put("access_token", accessToken.accessToken);
                params.put("tagId", adInfo.deviceId);
                params.put("adPlacement", adPlacement);
                params.put("location", location[0] + "," + location[1]);

                JSONObject json = ApiClient.INSTANCE.request(params);
                if (json == null) return null;

                try {
                    Advertisement<NativeAd> advertisement = new Advertisement<>(new NativeAd()).parse(json);
                    if (advertisement.isUnavailable()) {
                        storeAd(adPlacement, null);
                        return null;
                    } else {
                        storeAd(adPlacement, advertisement);
                        return advertisement;
                    }
                } catch (JSONException ex){
                    AdLogger.DEFAULT.error(ex.getMessage(), ex);
                }
            }
        }
        return null;
    }

    public final void storeAd(String adPlacement, Advertisement<NativeAd> advertisement) {
        // In a LinkedHashMap, putting an existing key keeps its original position, so a refreshed
        // placement is not treated as newer when trimming.
        if (advertisement == null) cache.remove(adPlacement);
        else cache.put(adPlacement, advertisement);

        // This is a live view of the map's keys, so the save loop below sees the set after
        // trimming.
        Set<String> orderedKeys = cache.keySet();
        // For example, 101 entries give an excess of 1, so the single earliest-inserted key is
        // removed.
        int excess = orderedKeys.size() - 100;
        if (excess > 0) {
            List<String> sacrifices = new ArrayList<>();
            Iterator<String> it = orderedKeys.iterator();
            for (int i = 0; i < excess; i++) sacrifices.add(it.next());
            for (String x : sacrifices) cache.remove(x);
        }
        JSONObject json = new JSONObject();
        try {
            // If toJson fails, the loop stops and the entries added so far are still saved.
            for (String key : orderedKeys) json.put(key, cache.get(key).toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdPrefs.putPref("native-ad", json.toString(), AdLoader.getApp());
    }

    @Nullable
    public Advertisement<NativeAd> getCachedAd(String adPlacement, boolean validate) {
        if (TextUtils.isEmpty(adPlacement)) return null;
        Advertisement<NativeAd> ad = cache.get(adPlacement);
        // With validate false, an expired ad is returned as it is.
        if (!validate) return ad;

        long now = System.currentTimeMillis();
        if (ad != null && ad.expireTime > now) return ad;
        return null;
    }

    /**
     * Instance field initializers run before this body, so cache is already created. A corrupt
     * preference is logged and treated as empty.
     */
    public NativeAdCache() {
        String pref = AdPrefs.getPref("native-ad", AdLoader.getApp());
        JSONObject cachedAds;
        if (TextUtils.isEmpty(pref)) cachedAds = new JSONObject();
        else try { cachedAds = new JSONObject(pref); } catch (JSONException e) {
            logger.error(e.getMessage(), e);
            cachedAds = new JSONObject();
        }
        Iterator<String> it = cachedAds.keys();
        long now = System.currentTimeMillis();
        while (it.hasNext()) {
            String key = it.next();
            Advertisement<NativeAd> ad;
            try { ad = new Advertisement<>(new NativeAd()).parse(cachedAds.getJSONObject(key)); }
            catch (JSONException e) { logger.error(e.getMessage(), e); continue; }
            // Unusable and expired entries are only left out of memory. The preference still holds
            // them until the next storeAd rewrites it.
            if (!ad.isUnavailable()) {
                if (ad.expireTime > now) cache.put(key, ad);
            }
        }
    }

    public final Set<String> exposedKeys = new HashSet<>();
    public final Set<String> clickedKeys = new HashSet<>();
    public final Map<String, Advertisement<NativeAd>> cache = new LinkedHashMap<>();

    /**
     * Declared before instance, so logger is already set when the constructor runs and logs a
     * parse error.
     */
    public static final AdLogger logger = new AdLogger(NativeAdCache.class);
    public static final NativeAdCache instance = new NativeAdCache();
}
