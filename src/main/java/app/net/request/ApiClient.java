/*
 * Posts RequestParams through the shared HttpClient and unwraps the JSON reply. An ET of 0 returns
 * the M object, or an empty object if M is absent. Any other ET returns null after handleErrorCode
 * runs. A null response or a reply without ET returns null with no error handling.
 */
package app.net.request;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ad.cache.AdSessionManager;
import app.ad.support.AdLogger;

/**
 * 接口客户端
 */
public class ApiClient {

  private static final AdLogger logger = new AdLogger(ApiClient.class);

  /**
   * The ad server's address, which every request url starts with; the system property "ad.server"
   * points the SDK at another server.
   */
  public static final String SERVER = System.getProperty("ad.server", "http://203.0.113.10:8088");

  public static final ApiClient INSTANCE = new ApiClient();

  public final HttpClient httpClient = HttpClient.instance;

  public @Nullable JSONObject request(RequestParams params) {
    String response = httpClient.post(params);
    if (response == null) {
      return null;
    }
    // Starts at -1, so a JSON parse failure reaches the error branch, matches no case in
    // handleErrorCode, and yields null. If ET is 0 but M is not an object, ecode stays 0 and the
    // caller gets an empty object.
    int ecode = -1;
    JSONObject data = null;
    try {
      JSONObject resultData = new JSONObject(response);
      if (!resultData.has("ET")) {
        return null;
      }

      ecode = resultData.getInt("ET");
      if (ecode == 0) {
        if (resultData.has("M")) {
          data = resultData.getJSONObject("M");
        }
      } else {
        if (resultData.has("EM")) {
          resultData.getString("EM");
        }
      }
    } catch (JSONException e) {
      AdLogger.DEFAULT.error(e.getMessage(), e);
    }

    if (ecode == 0) {
      if (data == null) data = new JSONObject();
      return data;
    } else {
      handleErrorCode(ecode);
      return null;
    }
  }

  public final void handleErrorCode(int ecode) {
    switch (ecode) {
    case 400:
      AdSessionManager.getInstance().loadAdIdentity(true);
      break;
    case 401:
      AdSessionManager.getInstance().fetchToken(true);
      break;
    }
  }
}
