/*
 * Sends exposure and click reports for an ad token to the server, making up to three attempts
 * each. Each attempt fetches the access token and ad identity from AdSessionManager and skips
 * itself if the ad token, access token or device id is empty. Otherwise it sends access_token,
 * tagId (the device id) and token to the endpoint. A non-null response ends the loop; if every
 * attempt fails, the report is dropped and nothing is returned to the caller.
 */
package app.ad.support;

import android.text.TextUtils;

import ad.cache.AdSessionManager;
import app.ad.model.AccessToken;
import app.ad.model.AdInfo;
import app.net.request.ApiClient;
import app.net.request.RequestParams;

public class AdReporter {

    /**
     * Every pass counts toward this limit, including skipped ones, so an empty adToken uses up all
     * three passes without sending a request.
     */
    private static final int MAX_RETRY_TIMES = 3;

    public void reportExposure(String adToken) {
        for (int retryCount = 0; retryCount < MAX_RETRY_TIMES; retryCount++) {
            if (TextUtils.isEmpty(adToken)) {
                continue;
            }
            AccessToken accessToken = AdSessionManager.getInstance().fetchToken(false);
            if (accessToken == null) {
                continue;
            }
            if (TextUtils.isEmpty(accessToken.accessToken)) {
                continue;
            }
            AdInfo adInfo = AdSessionManager.SingletonHolder.INSTANCE.loadAdIdentity(false);
            if (adInfo == null) {
                continue;
            }
            if (TextUtils.isEmpty(adInfo.deviceId)) {
                continue;
            }
            RequestParams params = new RequestParams();
            params.url = ApiClient.SERVER + "/v1/ad-determine-exposure";
            params.put("access_token", accessToken.accessToken);
            params.put("tagId", adInfo.deviceId);
            params.put("token", adToken);
            // A null result is treated as failure and moves on to the next attempt; any non-null
            // response counts as success without being inspected.
            if (ApiClient.INSTANCE.request(params) != null) {
                return;
            }
        }
    }

    /**
     * Same flow as reportExposure, including the retry rules, but posting to the click endpoint.
     */
    public void reportClick(String adToken) {
        for (int retryCount = 0; retryCount < MAX_RETRY_TIMES; retryCount++) {
            if (TextUtils.isEmpty(adToken)) {
                continue;
            }
            AccessToken accessToken = AdSessionManager.getInstance().fetchToken(false);
            if (accessToken == null) {
                continue;
            }
            if (TextUtils.isEmpty(accessToken.accessToken)) {
                continue;
            }
            AdInfo adInfo = AdSessionManager.SingletonHolder.INSTANCE.loadAdIdentity(false);
            if (adInfo == null) {
                continue;
            }
            if (TextUtils.isEmpty(adInfo.deviceId)) {
                continue;
            }
            RequestParams params = new RequestParams();
            params.url = ApiClient.SERVER + "/v1/ad-click";
            params.put("access_token", accessToken.accessToken);
            params.put("tagId", adInfo.deviceId);
            params.put("token", adToken);
            if (ApiClient.INSTANCE.request(params) != null) {
                return;
            }
        }
    }

}
