/*
 * Runs IpUtils against a local HTTP stub and waits for its listener on a queue. It checks that a
 * reachable service's answer is stored as one row that a later call replaces, and that a missing
 * address or a port with nothing listening stores nothing and still reports false. setUp clears
 * config and the stored answer so each test starts with neither.
 */
package com.valronor.stmj.jat.newsstand.exphem.ipauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import ipauthstub.IpAuthStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IpUtilsTest {

  private static final String BASE = "content://com.valronor.stmj.jat.newsstand.exphem.database.provider/";

  private final Application app = RuntimeEnvironment.getApplication();
  private final ContentResolver resolver = app.getContentResolver();

  @Before public void setUp() {
    resolver.delete(Uri.parse(BASE + "config"), null, null);
    resolver.delete(Uri.parse(BASE + "AuthenticationTbl"), null, null);
  }

  private void pointConfigAt(String address) {
    ContentValues config = new ContentValues();
    config.put("key", IpUtils.CONFIG_KEY_IP_AUTH_URL);
    config.put("value", address);
    resolver.insert(Uri.parse(BASE + "config"), config);
  }

  private boolean authenticate() throws InterruptedException {
    // The background thread adds the single answer; polling for up to 20 s returns null only if
    // the listener was never called.
    BlockingQueue<Boolean> result = new ArrayBlockingQueue<>(1);
    new IpUtils().performIpAuthInBackground(app, result::add);
    Boolean authenticated = result.poll(20, TimeUnit.SECONDS);
    assertTrue("the listener is told", authenticated != null);
    return authenticated;
  }

  private Cursor authentication() {
    return resolver.query(Uri.parse(BASE + "AuthenticationTbl"), null, null, null, null);
  }

  @Test public void storesTheServiceAnswer() throws Exception {
    // Port 0 lets the system pick a free port, read back below to build the config address.
    HttpServer stub = IpAuthStub.start(0);
    try {
      pointConfigAt("http://127.0.0.1:" + stub.getAddress().getPort() + "/ipauth");
      // The stub's answer here is false, so the stored row holds 0.
      assertFalse(authenticate());
      try (Cursor cursor = authentication()) {
        assertTrue(cursor.moveToFirst());
        assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("is_authenticated")));
      }
      // asked again, the row is replaced
      authenticate();
      try (Cursor cursor = authentication()) {
        assertEquals(1, cursor.getCount());
      }
    } finally {
      stub.stop(0);
    }
  }

  @Test public void noAddressOrNoAnswerStoresNothing() throws Exception {
    // setUp left no config row, so there is no address and no request is made.
    assertFalse(authenticate());
    try (Cursor cursor = authentication()) {
      assertEquals(0, cursor.getCount());
    }

    int closedPort;
    // Binding port 0 and closing the socket yields a port where nothing listens, so the connection
    // fails.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    pointConfigAt("http://127.0.0.1:" + closedPort + "/ipauth");
    assertFalse(authenticate());
    try (Cursor cursor = authentication()) {
      assertEquals(0, cursor.getCount());
    }
  }
}
