package com.Prirolio.fakecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that FC_BootReceiver sets and opens the call screen with its extras
 * (name, number, photo, id).
 */
public class FC_CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent call = new Intent(context, FC_CallActivity.class);
        // Copies every extra of the alarm, so the call screen gets whatever the alarm carried.
        call.putExtras(intent);
        // A receiver's Context is not an Activity, so starting an activity from it needs a new
        // task.
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(call);
    }
}
