/*
 * Simulates an incoming phone call screen that shows the caller's name, number and photo from the
 * intent extras over the lock screen, plays the default ringtone, posts a notification and
 * schedules an automatic hang-up after 20 seconds. A slider decides the outcome: dragging it to
 * the low end answers, which cancels the hang-up, starts the duration timer, rewrites the
 * notification and slides in the in-call buttons, while dragging it to the high end declines. The
 * timeout, decline and end-button paths each cancel the notification under one shared id, release
 * the proximity wake lock and, after a short pause, open the home screen and finish. The
 * notification builder is kept in a field so the answered state can rewrite the same notification.
 */
package com.Prirolio.fakecall;

import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import mehdi.sakout.fancybuttons.FancyButton;

public class FC_CallActivity extends FC_ActionBarActivity {

    /**
     * Slider whose progress picks answer or decline; onCreate centres it at 50.
     */
    FC_Slider call;
    TextView number;
    TextView name;
    TextView duration;
    TextView status;
    ImageView answerImage;
    ImageView declineImage;
    /**
     * MediaPlayer.create returns null when it cannot prepare the sound, so each later use of this
     * player sits in a try block that only logs the exception.
     */
    MediaPlayer ringIt;

    FancyButton dialer;
    FancyButton speaker;
    FancyButton end;
    FancyButton mute;
    FancyButton hold;

    /**
     * Toggle flags for the in-call buttons; each one only selects which icon or status text is
     * shown.
     */
    boolean muted;
    boolean speakerState;
    boolean held;

    LinearLayout buttonsLayout;

    String picData;

    int colorPrimary = Color.parseColor("#555555");
    int colorPrimaryDark = Color.parseColor("#000000");

    /**
     * Stays null below API 21 or when the proximity level is unsupported, hence the null checks
     * before each release.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Timeout hang-up posted on endHandler; answering and declining remove it from that same
     * handler, so both must refer to one Handler instance.
     */
    Runnable endRunnable;
    Handler endHandler = new Handler();
    int animationTimes;
    /**
     * Delay in ms before an unanswered call ends itself; onCreate sets it to 20000.
     */
    long time;
    ImageView img;

    ImageView image;

    Notification.Builder builder;

    Handler handler = new Handler();
    /**
     * Elapsed call time split into parts by updateTimer and recomputed on every tick.
     */
    int hours =0,mins=0,secs=0;
    String photo;
    /**
     * Uptime in ms when the call was answered; updateTimer subtracts it from the current uptime,
     * then adds timeSwapBuff, which nothing in this class changes from 0.
     */
    long starttime = 0;
    long timeInMilliseconds = 0;
    long timeSwapBuff = 0;
    long updatedtime = 0;
    SensorManager mSensorManager;
    Sensor mProximity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together these three flags wake the screen and show the activity over the keyguard, the
        // way a real incoming call does.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.call_activity);

        //getting passed data
        Bundle b = getIntent().getExtras();
        // Extras are read with no null check, so the launching intent must carry the name, number
        // and photo strings; photo holds the string false when there is no picture.
        String callerName = b.getString("name");
        String callerNumber = b.getString("number");
        picData = b.getString("photo");

        animationTimes = 0;
        time = 20000L;

        //not muted, no loudspeaker, not on hold
        muted = false;
        speakerState = false;
        held = false;

        //finding views
        status = (TextView) findViewById(R.id.status);
        number = (TextView) findViewById(R.id.number);
        name = (TextView) findViewById(R.id.name);
        duration = (TextView) findViewById(R.id.duration);
        image = (ImageView) findViewById(R.id.image);

        buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);

        //changing font
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "light.ttf");
        name.setTypeface(myTypeface);
        number.setTypeface(myTypeface);
        duration.setTypeface(myTypeface);

        //setting asked text
        if (!callerName.equals("") && !callerName.equals("unknown") && !callerName.equals("Unknown")) {
            name.setText(callerName);
            number.setText(callerNumber);
        } else {
            number.setText(callerName);
            name.setText(callerNumber);
        }
        if (picData.equals("false")) {
            image.setVisibility(View.GONE);
        } else {
                Glide.with(this).load(picData).into(image);

        }
        FC_MyDatabase db = new FC_MyDatabase(FC_CallActivity.this, null);
        // Passes the id extra to FC_MyDatabase.deleteAlarm; Bundle.getInt yields 0 if that extra
        // is missing.
        db.deleteAlarm(b.getInt("id"));

        // Must run before updateNotification, which reuses the builder field assigned here.
        showNotification();

        //finding buttons
        dialer = (FancyButton) findViewById(R.id.dialer);
        speaker = (FancyButton) findViewById(R.id.speaker);
        end = (FancyButton) findViewById(R.id.end);
        mute = (FancyButton) findViewById(R.id.mute);
        hold = (FancyButton) findViewById(R.id.hold);

        //extra bottom padding for the buttons, scaled to screen height
        int extraPadding = 36;
        // getH scales 36 by the screen height over 1280, so a 1920 px tall screen gets 54 px of
        // padding.
        buttonsLayout.setPadding(0, 0, 0, getH(extraPadding));

        //ringing
        try {
            ringIt = MediaPlayer.create(FC_CallActivity.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            ringIt.start();
        } catch (Exception e) {
            Log.i("Excepation", "Error-->" + e.toString());
        }

        //finding seek bar and images accept & reject
        call = (FC_Slider) findViewById(R.id.call);
        answerImage = (ImageView) findViewById(R.id.answerImage);
        declineImage = (ImageView) findViewById(R.id.declineImage);

        // Centre position: the answer threshold below 11 and the decline threshold above 89 are
        // each about 40 steps away.
        call.setProgress(50);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // The proximity lock blanks the screen while the phone is held to the face; it is not
        // reference counted, so a single release frees it.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    "new wakelock");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }

        // Runs only if the call is neither answered nor declined within time: it stops the ring,
        // hides the slider and hints, shows Call Ended, then goes home two seconds later.
        endRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ringIt.stop();
                } catch (Exception e) {
                    Log.i("Exception", "error->" + e.toString());
                }
                answerImage.setVisibility(View.GONE);
                declineImage.setVisibility(View.GONE);
                call.setEnabled(false);
                call.setVisibility(View.GONE);
                findViewById(R.id.loadingCircle).setVisibility(View.GONE);
                status.setText("Call Ended");
                deleteNotfication();
                if (wakeLock != null && wakeLock.isHeld())
                    wakeLock.release();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(homeIntent);
                        finish();
                    }
                }, 2000);
            }
        };

        endHandler = new Handler();
        endHandler.postDelayed(endRunnable, time);

        // Returns false so the SeekBar still handles the event and moves its progress; this
        // listener only swaps the visuals.
        call.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only a press that lands inside the thumb's bounds reveals the answer and
                    // decline hints and the pressed thumb.
                    if (call.getThumb().getBounds().contains((int) event.getX(), (int) event.getY())) {
                        answerImage.setVisibility(View.VISIBLE);
                        declineImage.setVisibility(View.VISIBLE);
                        call.setThumb(getResources().getDrawable(R.drawable.thumb_pressed));
                        findViewById(R.id.loadingCircle).setVisibility(View.INVISIBLE);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (call.getProgress() != 0 || call.getProgress() != 100) {
                        // On release the slider snaps back to the centre, so a drag that stopped
                        // short of either threshold leaves the call ringing.
                        call.setProgress(50);
                        answerImage.setVisibility(View.GONE);
                        declineImage.setVisibility(View.GONE);
                        call.setThumb(getResources().getDrawable(R.drawable.thumb));
                        findViewById(R.id.loadingCircle).setVisibility(View.VISIBLE);

                    }
                }
                return false;
            }
        });

        call.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values 0 to 10 answer and values 90 and up decline; anything between does
                // nothing. Both branches disable the slider so the thumb cannot trigger a second
                // outcome.
                if (progress < 11) {
                    //Answer Call
                    try {
                        ringIt.stop();
                    } catch (Exception e) {
                        Log.i("Exception", "e-->" + e.toString());
                    }
                    call.setEnabled(false);
                    declineImage.setVisibility(View.GONE);
                    answerImage.setBackgroundResource(R.drawable.thumb_pressed);
                    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(answerImage, "alpha", 1f, 0f);
                    fadeAnim.setDuration(1000);
                    fadeAnim.start();
                    call.setVisibility(View.GONE);
                    // Cancelling the timeout keeps the answered call from being cut off when the
                    // 20 seconds run out.
                    endHandler.removeCallbacks(endRunnable);
                    // The one-second delay matches the fade above; only after it do the timer
                    // start and the notification switch to its ongoing text.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // starttime must be set before the first tick, or the first duration
                            // would be measured from uptime zero.
                            starttime = SystemClock.uptimeMillis();
                            handler.postDelayed(updateTimer, 0);
                            duration.setVisibility(View.VISIBLE);
                            status.setText("Call In Progress");
                            updateNotification();
                            //Start Call & buttons animate
                            answerImage.setVisibility(View.GONE);
                            buttonsLayout.setVisibility(View.VISIBLE);
                            // The buttons rise 200 px into place over one second.
                            ObjectAnimator slide = ObjectAnimator.ofFloat(buttonsLayout, "translationY", 200, 0);
                            slide.setDuration(1000);
                            slide.start();


                        }
                    }, 1000);
                } else if (progress > 89) {
                    //Reject Call
                    try {
                        // Declining returns home after 1 second, not 2.
                        ringIt.stop();
                    } catch (Exception e) {
                        Log.i("Exception", "e-->" + e.toString());
                    }
                    call.setVisibility(View.GONE);
                    answerImage.setVisibility(View.GONE);
                    call.setEnabled(false);
                    declineImage.setBackgroundResource(R.drawable.thumb_pressed);
                    status.setText("Call Ended");
                    // Removing the timeout stops it from running its own Call Ended sequence after
                    // this one.
                    endHandler.removeCallbacks(endRunnable);

                    deleteNotfication();
                    if (wakeLock != null && wakeLock.isHeld())
                        wakeLock.release();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                            finish();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Button sizes are scaled from a 720 px wide design through getW, so 100 becomes 150 px on
        // a 1080 px wide screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getW(100), getW(100));
        params.setMargins(0, 0, 0, 0);
        dialer.setLayoutParams(params);
        // Speaker, mute and hold share this one params object, so they share size and left margin;
        // end gets its own object, which lets its click handler zero the margin without moving the
        // others.
        params = new LinearLayout.LayoutParams(getW(100), getW(100));
        params.setMargins(getW(24), 0, 0, 0);
        speaker.setLayoutParams(params);
        mute.setLayoutParams(params);
        hold.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(getW(112), getW(112));
        params.setMargins(getW(24), 0, 0, 0);
        end.setLayoutParams(params);

        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the other buttons and drops end's left margin so it sits alone.
                // setClickable(false) keeps repeat taps from posting a second trip home.
                status.setText("Call Ended");
                duration.setVisibility(View.GONE);
                dialer.setVisibility(View.GONE);
                speaker.setVisibility(View.GONE);
                mute.setVisibility(View.GONE);
                hold.setVisibility(View.GONE);
                end.setClickable(false);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) end.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                end.setLayoutParams(params);
                deleteNotfication();
                if (wakeLock != null && wakeLock.isHeld())
                    wakeLock.release();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(homeIntent);
                        finish();
                    }
                }, 2000);
            }
        });
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the icon changes with this flag; nothing else reads it.
                if (muted) {
                    mute.setIconResource(R.drawable.mute);
                    muted = false;
                } else {
                    mute.setIconResource(R.drawable.unmute);
                    muted = true;
                }
            }
        });
        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speakerState) {
                    speaker.setIconResource(R.drawable.speaker);
                    speakerState = false;
                } else {
                    speaker.setIconResource(R.drawable.speaker_off);
                    speakerState = true;
                }
            }
        });
        hold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the status text reflects the hold state.
                if (held) {
                    status.setText("Call In Progress");
                    held = false;
                } else {
                    status.setText("Call On Hold");
                    held = true;
                }
            }
        });
    }


    /**
     * Scales a size given for a 720 px wide layout to the current display width, rounded to the
     * nearest pixel: on a 1440 px display, 24 gives 48.
     */
    public int getW(int original) {
        int s = getWindowManager().getDefaultDisplay().getWidth();
        double n = (s / 720.0f) * (original);
        return (int) Math.round(n);
    }

    /**
     * Same scaling against a 1280 px tall design: on a 2560 px display, 36 gives 72.
     */
    public int getH(int original) {
        int s = getWindowManager().getDefaultDisplay().getHeight();
        double n = (s / 1280.0f) * (original);
        return (int) Math.round(n);
    }


    /**
     * The content intent reopens this activity with the same extras, and FLAG_UPDATE_CURRENT makes
     * an existing pending intent with request code 0 take the new extras. Auto-cancel is off, so
     * tapping the notification does not remove it; the ending paths and onDestroy cancel it by the
     * id used here.
     */
    public void showNotification() {
        Intent detailsIntent = new Intent(this, FC_CallActivity.class);
        detailsIntent.putExtras(getIntent());
        PendingIntent pdetailsIntent = PendingIntent.getActivity(this, 0, detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new Notification.Builder(this);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        builder.setSound(alarmSound);
        builder.setContentTitle("Incoming Call").setContentText("There's a call for you");
        builder.setSmallIcon(R.drawable.call_notification);
        builder.setAutoCancel(false);
        builder.setContentIntent(pdetailsIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1789456, builder.build());
    }

    /**
     * Reuses the stored builder, which keeps the icon, sound and intent, and re-posts it under the
     * same id so the existing notification is replaced rather than a second one added.
     */
    public void updateNotification() {
        builder.setContentTitle("Ongoing Call");
        builder.setContentText("You are connected to a call");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1789456, builder.build());
    }

    public void deleteNotfication() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1789456);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // updateTimer re-posts itself, so it keeps writing to the views until it is removed here.
        handler.removeCallbacks(updateTimer);
        try {
            // The ring is stopped only if it is still playing, then the player is released.
            // Exceptions, such as a player that failed to create, are logged instead of crashing
            // teardown.
            if (ringIt.isPlaying()) {
                ringIt.stop();
            }
            ringIt.release();
        } catch (Exception e) {
            Log.i("Exception", "e-->" + e.toString());
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1789456);
    }

    @Override
    public void onBackPressed() {
        try {
            if (call.getVisibility() == View.VISIBLE)
                if (ringIt.isPlaying()) {
                    ringIt.stop();
                }
        } catch (Exception e) {
            Log.i("Exception", "e-->" + e.toString());
        }

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);

    }

    /**
     * Worked example: 3725000 ms gives 3725 s, then 62 min and 1 h, reduced to 2 min and 5 s,
     * shown as 01:02:05. Under an hour, 65000 ms shows as 01:05.
     */
    public Runnable updateTimer = new Runnable() {
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - starttime;
            updatedtime = timeSwapBuff + timeInMilliseconds;

            secs = (int) (updatedtime / 1000);
            mins = secs / 60;
            hours = mins / 60;
            mins = mins % 60;
            secs = secs % 60;

            duration.setText((hours == 0) ? (String.format("%02d", mins) + ":" + String.format("%02d", secs)) : (String.format("%02d", hours) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs)));
            // Re-posts itself with no delay, so the text refreshes on every pass of the main
            // looper until onDestroy removes it.
            handler.postDelayed(this, 0);
        }
    };


}
