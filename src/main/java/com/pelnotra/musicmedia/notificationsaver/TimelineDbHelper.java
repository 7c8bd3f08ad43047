/*
 * Creates and versions the SQLite file that stores timeline events in a single table, whose column
 * names are listed in columns in table order.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TimelineDbHelper extends SQLiteOpenHelper {

    /**
     * The order matches the create statement, and the _id name is what CursorAdapter needs for row
     * ids.
     */
    public static final String[] columns = { "_id", "_packageName", "_appLable", "_eventId", "_eventExtra", "_eventDetail", "_memo", "_occurredDate" };

    public TimelineDbHelper(Context context) {
        super(context, "Timeline.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase
                .execSQL("create table Timeline(_id integer primary key autoincrement, _packageName varchar(255) not null, _appLable varchar(255) not null, _eventId varchar(255) not null, _eventExtra varchar(255) not null, _eventDetail text not null, _memo text not null, _occurredDate long not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table, so every stored event is lost on upgrade.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Timeline");
        onCreate(sqLiteDatabase);
    }
}
