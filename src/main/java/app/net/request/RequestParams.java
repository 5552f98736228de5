package app.net.request;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

  public String url;
  public Map<String, String> body = new HashMap<String, String>();

  public RequestParams() {

  }

  /**
   * Empty or null keys are dropped; a null value is stored as an empty string, and a repeated key
   * replaces the earlier value.
   */
  public void put(String key, String value) {
    if (TextUtils.isEmpty(key)) return;
    if (value == null) value = "";
    body.put(key, value);
  }

  /**
   * Joins URL-encoded pairs as key=value with &, in HashMap iteration order. For example, a=1 and
   * b=2 give "a=1&b=2" or "b=2&a=1", and a=1&2 gives "a=1%262".
   */
  public byte[] encodeBody() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : body.entrySet()) {
      if (sb.length() > 0) {
        sb.append("&");
      }
      sb.append(Uri.encode(e.getKey())).append("=").append(Uri.encode(e.getValue()));
    }
    return sb.length() > 0 ? sb.toString().getBytes() : null;
  }

  @Override public String toString() {
    return "Params{" +
        "url='" + url + '\'' +
        ", body=" + body +
        '}';
  }
}
