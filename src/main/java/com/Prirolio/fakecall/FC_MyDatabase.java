/*
 * Stores scheduled alarms in one SQLite table, "alarms" at schema version 1, and reads them back
 * as FC_Alarm objects or deletes one by id.
 */
package com.Prirolio.fakecall;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the scheduled alarms.
 */
public class FC_MyDatabase extends SQLiteOpenHelper {

    public FC_MyDatabase(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, "alarms.db", factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is INTEGER PRIMARY KEY, a second insert with an id already present is
        // rejected instead of adding a duplicate row.
        db.execSQL("CREATE TABLE alarms (id INTEGER PRIMARY KEY, name TEXT, number TEXT, photo TEXT, time TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<FC_Alarm> getAllAlarms() {
        List<FC_Alarm> alarms = new ArrayList<>();
        // The indexes 0–5 below follow this SELECT list. An empty table yields an empty list. With
        // no ORDER BY, rows come in whatever order SQLite returns.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name, number, photo, time, type FROM alarms", null);
        while (cursor.moveToNext()) {
            alarms.add(new FC_Alarm(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        return alarms;
    }

    public void deleteAlarm(int id) {
        // The id is bound as a parameter, and an id with no row deletes nothing.
        getWritableDatabase().delete("alarms", "id = ?", new String[]{String.valueOf(id)});
    }
}
