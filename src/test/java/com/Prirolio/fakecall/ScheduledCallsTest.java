/*
 * Robolectric tests of scheduling. A boot broadcast must set one exact RTC_WAKEUP alarm per stored
 * call whose time parses, each firing FC_CallReceiver with that row's extras. A fired broadcast
 * must start FC_CallActivity in a new task with those extras, and deleteAlarm must remove one row.
 * store() writes rows straight through FC_MyDatabase and is reused by CallScreenTest.
 */
package com.Prirolio.fakecall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduledCallsTest {
    Application app = RuntimeEnvironment.getApplication();

    static void store(Context context, int id, String name, String time, String type) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("name", name);
        // The number is derived from the id, so id 2 gives "555-02".
        row.put("number", "555-0" + id);
        row.put("photo", "false");
        row.put("time", time);
        row.put("type", type);
        // A fresh helper per call, closed after the insert so the connection is released.
        FC_MyDatabase db = new FC_MyDatabase(context, null);
        db.getWritableDatabase().insert("alarms", null, row);
        db.close();
    }

    @Test
    public void bootSetsEveryStoredCallAgain() throws Exception {
        store(app, 0, "Zoe", "soon", "Call");
        store(app, 1, "Anna", "09 30 01 Jan 2030", "Call");
        store(app, 2, "Ben", "18 05 02 Feb 2030", "Call");
        // Besides the unparsable row 0, this "Message" row is also not scheduled: only rows 1 and
        // 2 come back.
        store(app, 3, "Memo", "07 00 03 Mar 2030", "Message");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<ScheduledAlarm> alarms = new ArrayList<>(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms());
        // Sorted by trigger time so that the January alarm is checked before the February one.
        alarms.sort((a, b) -> Long.compare(a.getTriggerAtMs(), b.getTriggerAtMs()));
        // The call with a time that does not parse is skipped.
        assertEquals(2, alarms.size());
        // This is the same pattern, in the default locale and time zone, so the expected millis
        // match the scheduled ones.
        SimpleDateFormat format = new SimpleDateFormat("HH mm dd MMM yyyy");
        String[][] expected = {{"09 30 01 Jan 2030", "Anna", "1"}, {"18 05 02 Feb 2030", "Ben", "2"}};
        for (int i = 0; i < 2; i++) {
            ScheduledAlarm alarm = alarms.get(i);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // A window of 0 means the alarm is exact.
            assertEquals(0, alarm.getWindowLengthMs());
            assertEquals(format.parse(expected[i][0]).getTime(), alarm.getTriggerAtMs());
            // The intent the alarm's PendingIntent was created with.
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(new ComponentName(app, FC_CallReceiver.class), fired.getComponent());
            assertEquals(expected[i][1], fired.getStringExtra("name"));
            assertEquals("555-0" + expected[i][2], fired.getStringExtra("number"));
            assertEquals("false", fired.getStringExtra("photo"));
            assertEquals(Integer.parseInt(expected[i][2]), fired.getIntExtra("id", -1));
        }
    }

    @Test
    public void firedAlarmOpensTheCallScreenWithItsExtras() {
        Intent alarm = new Intent(app, FC_CallReceiver.class)
                .putExtra("name", "Anna").putExtra("number", "555-01").putExtra("photo", "false").putExtra("id", 1);
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, FC_CallActivity.class), started.getComponent());
        // Masked so that other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("Anna", started.getStringExtra("name"));
        assertEquals("555-01", started.getStringExtra("number"));
        assertEquals("false", started.getStringExtra("photo"));
        assertEquals(1, started.getIntExtra("id", -1));
    }

    @Test
    public void deleteAlarmRemovesOnlyThatRow() {
        store(app, 1, "Anna", "09 30 01 Jan 2030", "Call");
        store(app, 2, "Ben", "18 05 02 Feb 2030", "Call");
        FC_MyDatabase db = new FC_MyDatabase(app, null);

        // Only the row whose id is 1 is deleted; row 2 must survive intact.
        db.deleteAlarm(1);

        List<FC_Alarm> left = db.getAllAlarms();
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getId());
        assertEquals("Ben", left.get(0).getName());
    }
}
