/*
 * Checks in one test, sharing one application, that the host boots the real app: the network
 * receiver is registered for connectivity broadcasts, starting and stopping an activity flips the
 * foreground flag, and a journal row written through the provider reads back.
 */
package com.valronor.stmj.jat.newsstand.exphem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.valronor.stmj.jat.newsstand.exphem.database.JBSMContract;
import com.valronor.stmj.jat.newsstand.exphem.receiver.NetworkChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JBSMApplicationTest {

  @Test public void hostStartsTheAppAndItsProvider() {
    Context context = RuntimeEnvironment.getApplication();
    assertTrue(context instanceof JBSMApplication);
    // The registered receiver must be the same singleton instance the app registered.
    assertTrue(shadowOf((JBSMApplication) context).getReceiversForIntent(
            new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        .contains(NetworkChangeReceiver.getInstance()));

    // setup() runs create, start and resume, so the start callback raises the count to 1.
    ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
    assertTrue(ApplicationLifecycleHandler.INSTANCE.isAppInForeground());
    // Stopping the only started activity brings the count back to 0.
    activity.pause().stop();
    assertFalse(ApplicationLifecycleHandler.INSTANCE.isAppInForeground());

    ContentValues values = new ContentValues();
    values.put("_id", 7);
    values.put("content", "Journal of Tests");
    context.getContentResolver().insert(JBSMContract.JournalsTable.CONTENT_URI, values);
    // Reads back by key 7 the row just inserted, with all columns projected.
    try (Cursor cursor = context.getContentResolver()
        .query(JBSMContract.JournalsTable.CONTENT_URI, null, "_id = ?", new String[] {"7"}, null)) {
      assertTrue(cursor.moveToFirst());
      assertEquals("Journal of Tests", cursor.getString(cursor.getColumnIndexOrThrow("content")));
    }
  }
}
