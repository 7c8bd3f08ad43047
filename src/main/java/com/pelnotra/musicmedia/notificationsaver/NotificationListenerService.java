/*
 * Receives each posted notification and decides whether to save it. A notification is dropped if
 * every app is excluded, if its package is on the excluded list, if it is empty or only dots while
 * that preference is on, or if its message contains a blacklisted word. A notification that
 * repeats the last saved one within 1 or 10 seconds is also dropped. Saved notifications go to the
 * shared NotificationSaver, which also holds the last package, title, text and time used for the
 * repeat check. Like MainService, this service arms a restart alarm when it is destroyed and
 * cancels that alarm when it is created.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.regex.Pattern;

public class NotificationListenerService extends android.service.notification.NotificationListenerService {
    /**
     * Shared NotificationSaver instance. Besides saving events, it holds the last-saved fields
     * that the duplicate check reads and updates.
     */
    private NotificationSaver store;

    /**
     * The alarm fires one second from now and then every 1000 ms until onCreate cancels it.
     */
    private void scheduleRestartAlarm() {
        Intent intent = new Intent(getApplicationContext(), MainServiceStarter.class);
        intent.setAction("ACTION.RESTART.NotificationReaderService");
        ((AlarmManager) getSystemService("alarm")).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 1000, PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0));
    }

    /**
     * Building a PendingIntent with the same request code, target and action matches the one from
     * scheduleRestartAlarm, which is why the repeating alarm can be cancelled here.
     */
    private void cancelRestartAlarm() {
        Intent intent = new Intent(getApplicationContext(), MainServiceStarter.class);
        intent.setAction("ACTION.RESTART.NotificationReaderService");
        ((AlarmManager) getSystemService("alarm")).cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0));
    }

    public void onCreate() {
        super.onCreate();
        this.store = NotificationSaver.getInstance(getApplicationContext(), true);
        cancelRestartAlarm();
    }

    public void onDestroy() {
        scheduleRestartAlarm();
        super.onDestroy();
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        String packageName = statusBarNotification.getPackageName();
        SharedPreferences sharedPreferences = getSharedPreferences("ExcludingPackages", Context.MODE_PRIVATE);
        // When this preference is true, every notification returns here before anything is read
        // from it.
        boolean excludeAllApps = sharedPreferences.getBoolean(getString(R.string.KeyExcludeAllInstalledAppsFromRecording), getResources().getBoolean(R.bool.ValExcludeAllInstalledAppsFromRecording));
        ArrayList<String> excludedPackages = this.store.getExcludedPackages();
        boolean isDuplicate = false;
        boolean isExcluded = excludedPackages != null && excludedPackages.size() > 0 && excludedPackages.contains(packageName);
        if (excludeAllApps || isExcluded) {
            return;
        }
        String appName = "";
        try {
            // If the package cannot be found, appName stays "" and no app prefix is added later.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                appName = packageManager.getApplicationLabel(applicationInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        Bundle extras = statusBarNotification.getNotification().extras;
        String text = "";
        Object titleObject = extras.get("android.title");
        // Titles of any char sequence type, styled or plain, are flattened with toString.
        String title = (titleObject instanceof CharSequence) ? titleObject.toString() : (String) titleObject;
        if (title == null) {
            title = "";
        }
        CharSequence textSequence = extras.getCharSequence("android.text");
        if (textSequence != null) {
            text = textSequence.toString();
        }
        // The title is left out when it only repeats the app name
        String message = appName.equals(title) ? "" : title;
        // Worked example with app "Chat", title "Ann" and text "Hi" gives "Ann. Hi". If the title
        // is "Chat", the message becomes ". Hi". If the title equals the text, say "Hi", the
        // message is just "Hi".
        if (!title.equals(text)) {
            message = message + ". " + text;
        }
        String appPrefix = appName.equals("") ? "" : appName + ". ";
        boolean skipEmpty = sharedPreferences.getBoolean(getString(R.string.KeyDonotReadEmptyNotifications), getResources().getBoolean(R.bool.ValDonotReadEmptyNotifications));
        // An empty notification becomes ". ", which turns into "." once trimmed and stripped of
        // whitespace. It therefore matches this pattern and counts as empty.
        boolean onlyDots = Pattern.compile("^(\\.+)$").matcher(message.trim().replaceAll("\\s+", "")).matches();
        // When skipEmpty is false, every message passes this step, and only the blacklist below
        // can drop it.
        boolean shouldSave = !skipEmpty || (!message.trim().isEmpty() && !onlyDots);
        Set<String> blacklist = getSharedPreferences("Blacklist", Context.MODE_PRIVATE).getStringSet("Blacklist", null);
        if (blacklist != null && blacklist.size() > 0) {
            for (String blockedWord : blacklist) {
                // This is a substring match against the message only, not the app name. A
                // blacklist entry that is blank after trimming matches every message.
                if (message.contains(blockedWord.trim())) {
                    shouldSave = false;
                }
            }
        }
        if (shouldSave) {
            String fullMessage = appPrefix + message + "..";
            if (fullMessage.equals("")) {
                return;
            }
            String lastPackage = this.store.getLastPackageName();
            String lastTitle = this.store.getLastTitle();
            String lastText = this.store.getLastText();
            Date lastTime = this.store.getLastDate();
            Date now = new Date(System.currentTimeMillis());
            if (lastPackage != null && lastTitle != null && lastText != null) {
                // The preference sets the repeat window to 10000 ms when true and 1000 ms when
                // false.
                int interval = sharedPreferences.getBoolean(getString(R.string.KeyDonotReadSameNotificationsIn10Seconds), getResources().getBoolean(R.bool.ValDonotReadSameNotificationsIn10Seconds)) ? 10000 : 1000;
                // For the one hard-coded package, when the last saved package is the same, a
                // notification counts as a repeat within the window if the last title, a space and
                // the last text together start with the new text. For example, last "Ann" and "Hi
                // there" with new text "Ann Hi" is a repeat, whatever the title. If that test
                // fails, the title and text must both match. Every other package needs the same
                // package, title and text, all within the window.
                if (packageName.equals("com.kakao.talk") && lastPackage.equals(packageName) ? (lastTitle + " " + lastText).startsWith(text) ? now.getTime() - lastTime.getTime() <= interval : lastTitle.equals(title) && lastText.equals(text) && now.getTime() - lastTime.getTime() <= interval : lastPackage.equals(packageName) && lastTitle.equals(title) && lastText.equals(text) && now.getTime() - lastTime.getTime() <= interval) {
                    isDuplicate = true;
                }
            }
            if (isDuplicate) {
                // A repeat refreshes the last date, so a steady stream of repeats stays suppressed
                // as long as each gap is within the window.
                this.store.setLastDate(now);
            }
            if (isDuplicate) {
                return;
            }
            this.store.setLastPackageName(packageName);
            this.store.setLastTitle(title);
            this.store.setLastText(text);
            this.store.setLastDate(now);
            // The last-saved fields are updated before the save. The saved message has no app-name
            // prefix, because the package and app name are passed separately.
            this.store.saveEvent(getApplicationContext(), packageName, appName, "", "", message, "");
        }
    }

    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
    }
}
