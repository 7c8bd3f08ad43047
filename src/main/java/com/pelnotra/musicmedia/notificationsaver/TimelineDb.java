/*
 * Wraps a SQLite table named Timeline that stores captured events. insertEvent writes a row,
 * queryEvents and queryPackageSummaries return cursors, deleteEvents removes matching rows, and
 * getPackageNames lists package names. open must run before any of these, because the database
 * field is null until then. Each insert or delete call then notifies every registered
 * TimelineChangeListener synchronously on the caller's thread. Filters treat the all-packages tag
 * as having no package condition, and a non-empty detail string becomes a LIKE '%detail%' match.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class TimelineDb {
    /**
     * Null until open is called.
     */
    private SQLiteDatabase database;
    private ArrayList<TimelineChangeListener> listeners = new ArrayList<TimelineChangeListener>();
    private Boolean dirty = false;
    private Long createdAt = System.currentTimeMillis();
    private TimelineDbHelper dbHelper;

    public TimelineDb(Context context, TimelineChangeListener theListener) {
        dbHelper = new TimelineDbHelper(context);
        if (theListener != null) {
            listeners.add(theListener);
        }
    }

    /**
     * Builds a cursor whose _count and _lastOccurredDate come from subqueries. For one package,
     * GROUP BY yields a single row with that package's count and latest date. For the all-packages
     * tag, no grouping is added, so every row of the table carries the same table-wide totals.
     */
    public Cursor queryPackageSummaries(String packageName) {
        String sql = "";
        String groupClause = "";
        String[] selectionArgs = null;
        // The all-packages tag selects every row instead of a single package
        if (packageName.equals("com.codococo.timeline.allpackages")) {
            sql = "SELECT _id, " +
                    "(SELECT count(_id) FROM Timeline) AS _count, " +
                    "(SELECT max(_occurredDate) FROM Timeline) AS _lastOccurredDate  " +
                    "FROM Timeline";
        } else {
            sql = "SELECT _id, _appLable, " +
                    "(SELECT count(_id) FROM Timeline WHERE _packageName=?) AS _count, " +
                    "(SELECT max(_occurredDate) FROM Timeline WHERE _packageName=?) AS _lastOccurredDate  " +
                    "FROM Timeline WHERE _packageName=?";
            // There are three placeholders, one per subquery plus the outer WHERE, so the same
            // name is bound three times in order.
            selectionArgs = new String[]{packageName, packageName, packageName};
            groupClause = " GROUP BY _packageName ORDER BY _appLable DESC";
        }
        sql += groupClause;
        // selectionArgs stays null for the all-packages SQL, which has no placeholders.
        return database.rawQuery(sql, selectionArgs, null);
    }

    /**
     * Reads columns by position, so the cursor must use the column order of queryEvents: _id,
     * _packageName, _appLable, _eventId, _eventExtra, _eventDetail, _memo, _occurredDate.
     */
    public TimelineEvent readEvent(Cursor cursor) {
        TimelineEvent event = new TimelineEvent();
        event.setId(cursor.getInt(0));
        event.setPackageName(cursor.getString(1));
        event.setAppLabel(cursor.getString(2));
        event.setEventId(cursor.getString(3));
        event.setEventExtra(cursor.getString(4));
        event.setEventDetail(cursor.getString(5));
        event.setMemo(cursor.getString(6));
        event.setOccurredDate(cursor.getLong(7));
        return event;
    }

    /**
     * getWritableDatabase lets the helper create or upgrade the database, so every query and write
     * depends on this call first.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void addListener(TimelineChangeListener theListener) {
        if (theListener != null) {
            listeners.add(theListener);
        }
    }

    /**
     * Keys must match the table's column names, including the _appLable spelling. _id is not
     * supplied and is left to the database.
     */
    public void insertEvent(TimelineEvent event) {
        ContentValues values = new ContentValues();
        values.put("_packageName", event.getPackageName());
        values.put("_appLable", event.getAppLabel());
        values.put("_eventId", event.getEventId());
        values.put("_eventExtra", event.getEventExtra());
        values.put("_eventDetail", event.getEventDetail());
        values.put("_memo", event.getMemo());
        values.put("_occurredDate", event.getOccurredDate());
        database.insert("Timeline", null, values);
        for (TimelineChangeListener listener : listeners) {
            if (listener != null) {
                listener.onTimelineChanged();
            }
        }
    }

    /**
     * Builds the same WHERE clause as queryEvents, so it removes the rows that query would list.
     * For example, ("pkg", "hi") runs DELETE FROM Timeline WHERE _packageName=? AND _eventDetail
     * LIKE ? with the arguments pkg and %hi%. The all-packages tag with no detail deletes every
     * row.
     */
    public void deleteEvents(String packageNameParam, String eventDetailParam) {
        String sql = "";
        String whereClause = "";
        String filter = "";
        ArrayList<String> bindArgs = new ArrayList<String>();
        // A null or empty detail adds no detail condition.
        if (eventDetailParam != null && !eventDetailParam.isEmpty()) {
            filter = eventDetailParam;
        }

        if (!packageNameParam.equals("com.codococo.timeline.allpackages")) {
            whereClause += " WHERE _packageName=?";
            bindArgs.add(packageNameParam);
            if (filter != null && !filter.isEmpty()) {
                whereClause += " AND _eventDetail LIKE ?";
                bindArgs.add("%" + filter + "%");
            }
        } else {
            if (filter != null && !filter.isEmpty()) {
                whereClause += " WHERE _eventDetail LIKE ?";
                bindArgs.add("%" + filter + "%");
            }
        }
        sql = "DELETE FROM Timeline" + whereClause;
        // The detail is bound as an argument rather than spliced into the SQL, but any % or _
        // inside it still acts as a LIKE wildcard.
        database.execSQL(sql, bindArgs.toArray());
        for (TimelineChangeListener listener : listeners) {
            if (listener != null) {
                listener.onTimelineChanged();
            }
        }
    }

    public Cursor queryEvents(String packageNameParam, String eventDetailParam) {
        String sql = "";
        String whereClause = "";
        String filter = "";
        ArrayList<String> bindArgs = new ArrayList<String>();
        if (eventDetailParam != null && !eventDetailParam.isEmpty()) {
            filter = eventDetailParam;
        }
        if (!packageNameParam.equals("com.codococo.timeline.allpackages")) {
            whereClause += " WHERE _packageName=?";
            bindArgs.add(packageNameParam);
            if (filter != null && !filter.isEmpty()) {
                whereClause += " AND _eventDetail LIKE ?";
                bindArgs.add("%" + filter + "%");
            }
        } else {
            if (filter != null && !filter.isEmpty()) {
                whereClause += " WHERE _eventDetail LIKE ?";
                bindArgs.add("%" + filter + "%");
            }
        }
        sql = "SELECT _id, _packageName, _appLable, _eventId, _eventExtra, _eventDetail, _memo, _occurredDate FROM Timeline" +
                whereClause + " ORDER BY _occurredDate desc";
        // Returns newest first. With no filters, bindArgs yields an empty array, matching SQL
        // without placeholders.
        return database.rawQuery(sql, bindArgs.toArray(new String[0]), null);
    }

    /**
     * Groups and sorts by _appLable ascending, so each distinct label yields one package name. An
     * empty table or a null cursor gives an empty list.
     */
    public ArrayList<String> getPackageNames() {
        Cursor cursor = database.query("Timeline",
                new String[]{"_packageName"},
                null, null, "_appLable",
                null,
                "_appLable asc",
                null);
        ArrayList<String> packageNames = new ArrayList<String>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    packageNames.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            // Closed here because only the copied strings leave the method.
            cursor.close();
        }
        return packageNames;
    }

    /**
     * Removes the first equal entry, so a listener added twice needs two removals.
     */
    public void removeListener(TimelineChangeListener theListener) {
        if (theListener != null) {
            listeners.remove(theListener);
        }
    }

    /**
     * Called after each insertEvent or deleteEvents call.
     */
    public interface TimelineChangeListener {
        void onTimelineChanged();
    }
}
