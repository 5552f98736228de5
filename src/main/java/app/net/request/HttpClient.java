/*
 * Runs blocking HttpURLConnection requests for RequestParams. post sends the encoded body and
 * returns the whole response text on status 200. download streams the response into a temp file
 * beside the destination, then renames it into place. Both return null on invalid params, a
 * non-200 status or an exception, which is logged. Both close each opened stream and disconnect in
 * finally.
 */
package app.net.request;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ad.support.AdLogger;

/**
 * 网络请求客户端
 */
public class HttpClient {

  public static final AdLogger logger = new AdLogger(HttpClient.class);

  public static final HttpClient instance = new HttpClient();

  public static HttpClient getInstance() {

    return instance;
  }

  public @Nullable String post(RequestParams params) {
    if (params == null || TextUtils.isEmpty(params.url)) return null;
    HttpURLConnection conn = null;
    BufferedReader reader = null;
    InputStream is = null;
    OutputStream out = null;
    try {
      logger.debug("request>>>>>>>>>: " + params);
      URL url = new URL(params.url);
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setInstanceFollowRedirects(true);
      // Output is enabled only when there is a body; with no pairs, encodeBody returns null and
      // the request is sent without a body.
      byte[] requestBody = params.encodeBody();
      if (requestBody != null) {
        conn.setDoInput(true);
        conn.setDoOutput(true);
        out = conn.getOutputStream();
        out.write(requestBody);
        out.flush();
      }
      int code = conn.getResponseCode();
      // Any other status falls through to the final null without reading the error stream.
      if (code == 200) {
        is = conn.getInputStream();
        reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder result = new StringBuilder();
        String line;
        // readLine drops line breaks and lines are appended with no separator, so a reply of
        // "a\nb" comes back as "ab".
        while ((line = reader.readLine()) != null) {
          result.append(line);

        }
        String response = result.toString();
        logger.debug("response<<<<<<<<: " + params.url + response);
        return response;
      }

    } catch (Exception e) {
      AdLogger.DEFAULT.error(e.getMessage(), e);
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (Exception e) {

        }
      }
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception e) {

        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {

        }
      }
      if (conn != null) {
        try {
          conn.disconnect();
        } catch (Exception e) {

        }
      }
    }

    return null;
  }

  /**
   * Returns destination on success or null otherwise; a missing parent directory is created, and a
   * path with no parent fails at once.
   */
  public File download(RequestParams params, File destination) {
    if (params == null || TextUtils.isEmpty(params.url)) {
      logger.error("params is invalid", null);
      return null;
    }

    File destParentDir = destination.getParentFile();
    if (destParentDir == null) {
      logger.error("cannot found parent dir from dest: " + destination, null);
      return null;
    } else if (!destParentDir.exists()) {
      if (!destParentDir.mkdirs()) {
        logger.error("make dirs error : " + destParentDir.getAbsolutePath(), null);
        return null;
      }
    }
    // The temp file is <name>temp in the same directory (for example, ad.mp4 gives ad.mp4temp), so
    // destination only appears after a full copy and rename. An existing temp file is reused and
    // overwritten.
    File tempFile = new File(destParentDir, destination.getName() + "temp");

    HttpURLConnection conn = null;
    InputStream is = null;
    BufferedInputStream bis = null;
    FileOutputStream fos = null;
    OutputStream out = null;
    try {
      if (!tempFile.exists()) {
        if (!tempFile.createNewFile()) {
          logger.error("create temp file error: " + tempFile.getAbsolutePath(), null);
          return null;
        }
      }
      URL url = new URL(params.url);
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      conn.setInstanceFollowRedirects(true);
      byte[] requestBody = params.encodeBody();
      if (requestBody != null) {
        conn.setDoInput(true);
        conn.setDoOutput(true);
        out = conn.getOutputStream();
        out.write(requestBody);
        out.flush();
      }
      int code = conn.getResponseCode();
      logger.error("response code: " + code, null);
      if (code == 200) {
        is = conn.getInputStream();
        bis = new BufferedInputStream(is);
        fos = new FileOutputStream(tempFile);

      } else {
        logger.error("response code error: " + code, null);
        return null;
      }

      // Copies in 204800-byte (200 KB) chunks; read returns -1 at end of stream, which ends the
      // loop.
      byte[] data = new byte[1024 * 200];
      int len;
      while ((len = bis.read(data)) > 0) {
        fos.write(data, 0, len);

      }
      fos.flush();

    } catch (Exception e) {
      AdLogger.DEFAULT.error(e.getMessage(), e);
      return null;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (Exception e) {

        }
      }
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception e) {

        }
      }
      if (bis != null) {
        try {
          bis.close();
        } catch (Exception e) {

        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {

        }
      }
      if (conn != null) {
        try {
          conn.disconnect();
        } catch (Exception e) {

        }
      }
    }

    // Reached only after a complete copy, since every failure inside try returns null first. If
    // renameTo fails, null is returned and the temp file is left in place.
    if (tempFile.renameTo(destination)) {
      return destination;
    } else {
      return null;
    }
  }
}
