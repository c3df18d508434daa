package com.Prirolio.fakecall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Alarms are cleared on reboot, so every stored "Call" alarm is registered again from the
 * database.
 */
public class FC_BootReceiver extends BroadcastReceiver {
    Date date,scheduledDate;

    @Override
    public void onReceive(Context context, Intent intent) {
        FC_MyDatabase db = new FC_MyDatabase(context,null);
        List<FC_Alarm> alarms = db.getAllAlarms();

        //The loop will check every alarm on the list
        for (int i = 0; i < alarms.size(); i++) {
            FC_Alarm alarm = alarms.get(i);
            if (alarm.getType().equals("Call")) {
                Intent callIntent = new Intent(context, FC_CallReceiver.class);
                callIntent.putExtra("name",alarm.getName());
                callIntent.putExtra("number",alarm.getNumber());
                callIntent.putExtra("photo",alarm.getPhoto());
                callIntent.putExtra("id", alarm.getId());

                // Each alarm's own id as request code keeps one PendingIntent per alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,alarm.getId(),callIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    // Stored times use the "HH mm dd MMM yyyy" pattern; an alarm whose time does not
                    // parse is skipped.
                    scheduledDate = new SimpleDateFormat("HH mm dd MMM yyyy").parse(alarm.getTime());
                } catch (ParseException exception) {
                    continue;
                }
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.setExact(AlarmManager.RTC_WAKEUP,scheduledDate.getTime(),pendingIntent);
            }
        }
    }
}
