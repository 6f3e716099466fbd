/*
 * Runs one IP check per call on a new thread: it reads the service address from the provider's
 * config table, fetches and parses the answer, stores it as the one row of AuthenticationTbl, then
 * calls the listener. With no address, or when the request or parsing fails, nothing is stored and
 * the listener gets false.
 */
package com.valronor.stmj.jat.newsstand.exphem.ipauth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the institution's IP-authentication service whether this device's network is entitled. The
 * service answers an HTTP GET with a JSON object such as {"authenticated": true}.
 */
public class IpUtils {

  public interface OnIpAuthListener {
    /** Called on the background thread; false also when nothing could be asked. */
    void onIpAuthResult(boolean authenticated);
  }

  /** The config row whose value is the service's address. */
  public static final String CONFIG_KEY_IP_AUTH_URL = "ip_auth_url";

  private static final String TAG = "IpUtils";
  private static final String PROVIDER = "content://com.valronor.stmj.jat.newsstand.exphem.database.provider/";
  /**
   * Used for the connect and the read timeouts alike, each applying on its own.
   */
  private static final int TIMEOUT_MS = 15000;

  public void performIpAuthInBackground(Context context, OnIpAuthListener listener) {
    final Context appContext = context.getApplicationContext();
    new Thread(() -> {
      boolean authenticated = false;
      try {
        String address = readServiceAddress(appContext);
        if (address != null) {
          authenticated = askService(address);
          ContentValues values = new ContentValues();
          // one row, replaced each time
          values.put("_id", 1);
          values.put("is_authenticated", authenticated ? 1 : 0);
          appContext.getContentResolver().insert(Uri.parse(PROVIDER + "AuthenticationTbl"), values);
        }
      } catch (IOException | JSONException e) {
        Log.w(TAG, "IP authentication failed", e);
      }
      // Placed after the catch so the listener is called on the normal and on the failed paths
      // alike.
      if (listener != null) listener.onIpAuthResult(authenticated);
    }, "ip-auth").start();
  }

  /**
   * Yields null when the provider gives no cursor or has no ip_auth_url row; column 0 is value,
   * the only projected column.
   */
  private static String readServiceAddress(Context context) {
    Cursor cursor = context.getContentResolver().query(Uri.parse(PROVIDER + "config"),
        new String[] {"value"}, "key = ?", new String[] {CONFIG_KEY_IP_AUTH_URL}, null);
    if (cursor == null) return null;
    try {
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    } finally {
      cursor.close();
    }
  }

  /**
   * A refused connection or an HTTP error status makes getInputStream throw IOException; a body
   * with no boolean authenticated field throws JSONException.
   */
  private static boolean askService(String address) throws IOException, JSONException {
    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
    connection.setConnectTimeout(TIMEOUT_MS);
    connection.setReadTimeout(TIMEOUT_MS);
    try (InputStream in = connection.getInputStream()) {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      for (int n; (n = in.read(buffer)) != -1; ) {
        body.write(buffer, 0, n);
      }
      // Decodes the whole body at once, so a multi-byte UTF-8 character split across two 1024-byte
      // reads stays intact.
      return new JSONObject(body.toString(StandardCharsets.UTF_8.name())).getBoolean("authenticated");
    } finally {
      connection.disconnect();
    }
  }
}
