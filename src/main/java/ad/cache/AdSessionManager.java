/*
 * Keeps the client credentials, a cached OAuth access token and the ad identity that the other ad
 * classes use. Callers must call configure first, then fetchToken, and only then loadAdIdentity,
 * because the identity request sends the token stored by fetchToken. Both fetch methods return the
 * cached value until its expiry time passes, unless force is set. On failure they return null but
 * leave the previous cached value in its field.
 */
package ad.cache;

import app.ad.model.AccessToken;
import app.ad.model.AdInfo;
import app.ad.support.AdLogger;
import app.net.request.ApiClient;
import app.net.request.RequestParams;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.ads.identifier.AdvertisingIdClient;
import androidx.ads.identifier.AdvertisingIdInfo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.bean.User;

public class AdSessionManager {
    /**
     * These fields are volatile so values written on one thread are seen on others. The methods
     * hold no lock, so two threads fetching at once may each send a request.
     */
    public volatile String clientId;
    public volatile String clientSecret;
    public volatile AccessToken token;
    public volatile AdInfo identity;

    public AdSessionManager() { }

    @NonNull
    public static AdSessionManager getInstance() {
        // The holder class is loaded on the first call, so the single instance is created then.
        return AdSessionManager.SingletonHolder.INSTANCE;
    }

    /**
     * Replaces any earlier identity with a fresh AdInfo whose expiry field starts at its default,
     * so the next loadAdIdentity call asks the server again.
     */
    public void configure(@NonNull String clientId, @NonNull String clientSecret, @NonNull User user) {
        Objects.requireNonNull(clientId);
        Objects.requireNonNull(clientSecret);
        Objects.requireNonNull(user);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.identity = new AdInfo();
        this.identity.user = user;
    }

    @Nullable
    public AccessToken fetchToken(boolean force) {
        long now = System.currentTimeMillis();
        // The token is reused only while the current time is before its expiresAt. For example,
        // with expiresAt = now + 1000 the cached token is returned and no request is sent.
        if (!force && token != null && now < token.expiresAt) return token;

        RequestParams params = new RequestParams();
        params.url = ApiClient.SERVER + "/oauth/token";
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("grant_type", "client_credentials");
        params.put("scope", "select");

        JSONObject json = ApiClient.INSTANCE.request(params);
        if (json == null) return null;

        try {
            // The token is built from the request start time and the response body.
            AccessToken accessToken = new AccessToken(now).parse(json);
            // An unusable token is not stored, so the field keeps any earlier token.
            if (accessToken.isUnavailable()) return null;
            token = accessToken;
            return token;
        } catch (JSONException ex) {
            AdLogger.DEFAULT.error(ex.getMessage(), ex);
            return null;
        }
    }

    @Nullable
    public AdInfo loadAdIdentity(boolean force) {
        long now = System.currentTimeMillis();
        // The cached identity counts as valid only if a server expireTime was stored and the
        // current time is before it.
        if (!force && identity != null && now < identity.expireTime) return identity;
        // Returns null before any device lookup if configure was never called or no token has been
        // fetched yet.
        if (identity == null || identity.user == null || token == null) return null;

        // Device id: stored file first, then advertising id, then ANDROID_ID, else a new random id that gets stored
        String deviceId = null;
        Application app = AdLoader.getApp();
        File idFile = null;
        // The public external file is read only when read permission is granted and the file
        // already exists. Otherwise the copy in the app's private files directory is used.
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File base = Environment.getExternalStoragePublicDirectory("democorp/ad/");
            File file = new File(base, "demoapp-ad-id");
            if (file.exists()) idFile = file;
        }
        if (idFile == null) {
            File base = app.getFilesDir();
            idFile = new File(base, "demoapp-ad-id");
        }
        if (idFile.exists()) {
            try (FileReader fr = new FileReader(idFile); BufferedReader br = new BufferedReader(fr)) {
                // An empty file makes readLine return null, so the lookup falls through to the
                // next source.
                deviceId = br.readLine();
            } catch (Exception ignore) {
                deviceId = null;
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            try {
                if (AdvertisingIdClient.isAdvertisingIdProviderAvailable(app)) {
                    // get() blocks until the advertising id lookup finishes, so this method blocks
                    // its calling thread. Any failure is ignored and the ANDROID_ID step runs
                    // next.
                    AdvertisingIdInfo id = AdvertisingIdClient.getAdvertisingIdInfo(app).get();
                    deviceId = id.getId();
                }
            } catch (Exception ignore) {}
        }
        if (TextUtils.isEmpty(deviceId))
            deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Only a freshly generated UUID is written to a file. Ids taken from the advertising id or
        // ANDROID_ID are not saved, so those sources are queried again on each refresh.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();

            idFile = null;
            if (ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File base = Environment.getExternalStoragePublicDirectory("democorp/ad/");
                idFile = new File(base, "demoapp-ad-id");
            }
            if (idFile == null) {
                File base = app.getFilesDir();
                idFile = new File(base, "demoapp-ad-id");
            }
            // A failed write is ignored, so a later call with no stored file generates a different
            // UUID.
            try (FileWriter fw = new FileWriter(idFile)) {
                fw.write(deviceId);
            } catch (Exception ignore) {}
        }
        // The shared identity object is changed in place before the request, so it keeps the new
        // device id even if the request below fails.
        identity.deviceId = deviceId;

        RequestParams params = new RequestParams();
        params.url = ApiClient.SERVER + "/v1/clientele";
        params.put("tagId", identity.deviceId);
        params.put("gender", String.valueOf(identity.user.getGender()));
        params.put("mediaId", "democorp");
        params.put("access_token", token.accessToken);

        JSONObject json = ApiClient.INSTANCE.request(params);
        if (json == null) return null;

        try {
            // Without expireTime in the response, the method returns null. The identity keeps its
            // old expiry, so the next call sends the request again.
            if (json.has("expireTime")) identity.expireTime = json.getLong("expireTime");
            else return null;
            return identity;
        } catch (JSONException ex) {
            return null;
        }
    }

    public static final class SingletonHolder {
        public static final AdSessionManager INSTANCE = new AdSessionManager();
    }
}
