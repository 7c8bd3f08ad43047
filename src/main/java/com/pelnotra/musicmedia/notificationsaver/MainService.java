/*
 * Service that re-arms itself. When it is destroyed, it schedules a broadcast to
 * MainServiceStarter two seconds later. When it is created, it cancels any such pending broadcast.
 * The restartIntent field connects these two steps within one instance. It also returns
 * START_STICKY and registers itself as a listener on the default shared preferences for as long as
 * it lives.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class MainService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences prefs;
    private PendingIntent restartIntent;

    private void readSdkVersion() {
        int i = Build.VERSION.SDK_INT;
    }

    private void scheduleRestart() {
        Intent intent = new Intent(getApplicationContext(), MainServiceStarter.class);
        intent.setAction("ACTION.RESTART.MainService");

        // Request code 0 and this exact action are what let cancelRestart look up the same
        // PendingIntent later.
        this.restartIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
        // RTC_WAKEUP uses wall-clock time, so the target is two seconds after the current time,
        // and the alarm wakes the device if it is asleep.
        long timeInMillis = Calendar.getInstance().getTimeInMillis() + 2000;
        // The API level picks the call. Before KitKat, set fires at the exact time. From KitKat,
        // set became inexact, so setExact is used instead. From Lollipop, setAlarmClock schedules
        // the alarm as an alarm clock.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, this.restartIntent);
        } else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, this.restartIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(timeInMillis, this.restartIntent), this.restartIntent);
        }
    }

    private void cancelRestart() {
        // A new instance looks up the PendingIntent that an earlier instance scheduled.
        if (this.restartIntent == null) {
            Intent intent = new Intent(getApplicationContext(), MainServiceStarter.class);
            intent.setAction("ACTION.RESTART.MainService");
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
            // cancelled if no restart was ever scheduled.
            this.restartIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_NO_CREATE);
        }
        if (this.restartIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
            alarmManager.cancel(this.restartIntent);
            this.restartIntent = null;
        }
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        // Cancelling first stops the restart broadcast from firing while this instance is already
        // running.
        cancelRestart();


        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public void onDestroy() {
        scheduleRestart();

        // prefs is set only in onCreate, so this relies on onCreate having run first.
        this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        readSdkVersion();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
