/*
 * Robolectric tests of the fake call screen covering ringing, answering or declining by slider,
 * timing out, the in-call buttons, duration formatting and back. ring() stores alarm row 7 and
 * drives FC_CallReceiver, so FC_CallActivity starts from the intent an alarm would send. answer()
 * builds on ring() and slows the call timer so the paused main looper can advance. Tests then
 * advance the looper by set durations and read the activity's fields, notification 1789456 and the
 * next started activity.
 */
package com.Prirolio.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import mehdi.sakout.fancybuttons.FancyButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    Application app = RuntimeEnvironment.getApplication();
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    ActivityController<FC_CallActivity> screen;

    /**
     * Stores call 7 and lets FC_CallReceiver open the screen for it, on a device with a proximity
     * sensor and a ringtone to play.
     */
    FC_CallActivity ring(String name) {
        // The row must exist before the screen opens, because the first test expects the table to
        // be empty afterwards.
        ScheduledCallsTest.store(app, 7, name, "09 30 01 Jan 2030", "Call");
        // Gives the shadow media player a ringtone it can prepare and play, with a 30000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        new FC_CallReceiver().onReceive(app, new Intent()
                .putExtra("name", name).putExtra("number", "555-0107").putExtra("photo", "false").putExtra("id", 7));
        // The screen is built from the intent the receiver actually started, so its extras and
        // flags are the real ones.
        screen = Robolectric.buildActivity(FC_CallActivity.class, shadowOf(app).getNextStartedActivity());
        // Proximity wake lock support is declared before setup() creates the activity.
        shadowOf(screen.get().getSystemService(PowerManager.class))
                .setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);
        // setup() runs the lifecycle through create, start, resume and visible.
        return screen.setup().get();
    }

    FC_CallActivity answer() {
        FC_CallActivity activity = ring("Anna");
        // The call timer reposts itself at once, which a paused looper never idles past: here it
        // ticks once a second.
        activity.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message message, long uptimeMillis) {
                // Every message is pushed at least one second past now; a post for now runs at
                // now+1000, so idling 5 s yields five ticks.
                return super.sendMessageAtTime(message, Math.max(uptimeMillis, SystemClock.uptimeMillis() + 1000));
            }
        };
        // A low slider value answers, while decliningEndsTheCallAndGoesHome uses 95 to decline.
        activity.call.setProgress(5);
        // One second lets the first timer tick run.
        looper.idleFor(Duration.ofSeconds(1));
        return activity;
    }

    Notification notification() {
        // The activity posts its notification under this id; the result is null once the
        // notification is cancelled.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1789456);
    }

    void assertWentHome(FC_CallActivity activity) {
        // getNextStartedActivity consumes the intent, so each call sees the next one.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    int icon(FancyButton button) {
        // Index 1 is the top compound drawable, where setIconResource places the icon; the value
        // returned is the resource it was created from.
        return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void incomingCallShowsCallerRingsAndUsesUpItsAlarm() {
        FC_CallActivity activity = ring("Anna");

        assertEquals("Anna", activity.name.getText().toString());
        assertEquals("555-0107", activity.number.getText().toString());
        assertEquals(View.GONE, activity.image.getVisibility());
        assertEquals("Incoming Call", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(activity.ringIt.isPlaying());
        // Opening the call removes alarm row 7, the only row stored.
        assertTrue(new FC_MyDatabase(app, null).getAllAlarms().isEmpty());

        // Tapping the notification must reopen the screen for the same caller.
        Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();
        FC_CallActivity reopened = Robolectric.buildActivity(FC_CallActivity.class, tapped).setup().get();
        assertEquals("Anna", reopened.name.getText().toString());
    }

    @Test
    public void unknownCallerShowsTheNumberAsName() {
        FC_CallActivity activity = ring("unknown");

        // For the name "unknown", the name and number fields swap.
        assertEquals("555-0107", activity.name.getText().toString());
        assertEquals("unknown", activity.number.getText().toString());
    }

    @Test
    public void answeringStartsTheCall() {
        FC_CallActivity activity = answer();

        assertEquals("Call In Progress", activity.status.getText().toString());
        assertFalse(activity.ringIt.isPlaying());
        assertEquals(View.VISIBLE, activity.duration.getVisibility());
        assertEquals(View.VISIBLE, activity.buttonsLayout.getVisibility());
        assertEquals("Ongoing Call", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Five one-second ticks read 00:05. The next 20 s pass the unanswered timeout, yet an
        // answered call keeps running.
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals("00:05", activity.duration.getText().toString());
        looper.idleFor(Duration.ofSeconds(20));
        assertEquals("Call In Progress", activity.status.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void decliningEndsTheCallAndGoesHome() {
        FC_CallActivity activity = ring("Anna");

        // At 95 the call is declined. The notification and wake lock are released at once, and
        // going home follows a second later.
        activity.call.setProgress(95);

        assertEquals("Call Ended", activity.status.getText().toString());
        assertNull(notification());
        assertFalse(activity.wakeLock.isHeld());
        looper.idleFor(Duration.ofSeconds(1));
        assertWentHome(activity);
        // No further activity start follows, so the unanswered timeout must not fire after a
        // decline.
        looper.idleFor(Duration.ofSeconds(30));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unansweredCallEndsAfterTwentySeconds() {
        FC_CallActivity activity = ring("Anna");

        // Twenty seconds without an answer end the call and hide the slider, and home follows 2 s
        // later.
        looper.idleFor(Duration.ofSeconds(20));

        assertEquals("Call Ended", activity.status.getText().toString());
        assertEquals(View.GONE, activity.call.getVisibility());
        assertFalse(activity.isFinishing());
        looper.idleFor(Duration.ofSeconds(2));
        assertWentHome(activity);
    }

    @Test
    public void inCallButtonsToggleAndEnd() {
        FC_CallActivity activity = answer();

        activity.mute.performClick();
        assertEquals(R.drawable.unmute, icon(activity.mute));
        activity.mute.performClick();
        assertEquals(R.drawable.mute, icon(activity.mute));
        activity.speaker.performClick();
        assertEquals(R.drawable.speaker_off, icon(activity.speaker));
        activity.speaker.performClick();
        assertEquals(R.drawable.speaker, icon(activity.speaker));
        activity.hold.performClick();
        assertEquals("Call On Hold", activity.status.getText().toString());
        activity.hold.performClick();
        assertEquals("Call In Progress", activity.status.getText().toString());

        activity.end.performClick();
        assertEquals("Call Ended", activity.status.getText().toString());
        assertNull(notification());
        looper.idleFor(Duration.ofSeconds(2));
        assertWentHome(activity);
        screen.destroy();
        // After destroy, the timer runnable must not remain posted.
        assertFalse(activity.handler.hasCallbacks(activity.updateTimer));
    }

    @Test
    public void durationShowsHoursFromTheFirstHourOn() {
        FC_CallActivity activity = answer();

        // 3599000 ms is 59 min 59 s, shown as mm:ss. 3725000 ms is 1 h 2 min 5 s, shown with
        // hours.
        activity.starttime = SystemClock.uptimeMillis() - 3599000;
        activity.updateTimer.run();
        assertEquals("59:59", activity.duration.getText().toString());
        activity.starttime = SystemClock.uptimeMillis() - 3725000;
        activity.updateTimer.run();
        assertEquals("01:02:05", activity.duration.getText().toString());
    }

    @Test
    public void backSendsTheUserHomeAndStopsTheRing() {
        FC_CallActivity activity = ring("Anna");

        activity.onBackPressed();

        // Back must stop the ringtone and launch the home screen.
        assertFalse(activity.ringIt.isPlaying());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
