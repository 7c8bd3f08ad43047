/*
 * Tests of how NotificationListenerService records posted notifications into the NotificationSaver
 * database. It also holds the static helpers install, post and details that HistoryTest reuses.
 * setUp installs two labelled packages and starts the listener, and the singleton store is cleared
 * before and after each test. Cases cover detail formatting, exclusions, empty and blacklisted
 * text, the repeat window, a prefix rule for one package, and alarms that restart destroyed
 * services.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannedString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private Application app;
    private NotificationListenerService listener;

    /**
     * Registers a package whose nonLocalizedLabel the package manager returns as its label. A
     * CharSequence parameter lets a styled label be tested.
     */
    static void install(String packageName, CharSequence label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Builds a notification with only the title and text extras and hands it, wrapped as a
     * StatusBarNotification with id 1, no tag and the current post time, straight to
     * onNotificationPosted.
     */
    static void post(NotificationListenerService listener, String packageName, CharSequence title, String text) {
        Notification notification = new Notification();
        notification.extras.putCharSequence("android.title", title);
        notification.extras.putCharSequence("android.text", text);
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis()));
    }

    /**
     * Collects column 5, the detail text, of every row the query returns with an empty filter, in
     * query order, which is newest first. The cursor is closed before returning.
     */
    static ArrayList<String> details(String packageName) {
        ArrayList<String> details = new ArrayList<String>();
        Cursor cursor = NotificationSaver.instance.getDatabase().queryEvents(packageName, "");
        while (cursor.moveToNext()) {
            details.add(cursor.getString(5));
        }
        cursor.close();
        return details;
    }

    // The recorder reads its settings from the "ExcludingPackages" file.
    private void setting(int key, boolean value) {
        // commit() writes synchronously, so the next post already sees the new setting.
        app.getSharedPreferences("ExcludingPackages", 0).edit().putBoolean(app.getString(key), value).commit();
    }

    @Before
    public void setUp() {
        NotificationSaver.instance = null;
        app = RuntimeEnvironment.getApplication();
        install("com.example.chat", "Chat");
        install("com.kakao.talk", "KakaoTalk");
        listener = Robolectric.setupService(NotificationListenerService.class);
    }

    @After
    public void tearDown() {
        NotificationSaver.instance = null;
    }

    @Test
    public void postedNotificationIsSavedWithLabelAndDetail() {
        post(listener, "com.example.chat", "Ann", "Hello");

        Cursor cursor = NotificationSaver.instance.getDatabase().queryEvents("com.example.chat", "");
        cursor.moveToFirst();
        TimelineEvent event = NotificationSaver.instance.getDatabase().readEvent(cursor);
        cursor.close();
        assertEquals("Chat", event.getAppLabel());
        // The detail joins title and text as "title. text", and the label comes from the installed
        // package.
        assertEquals("Ann. Hello", event.getEventDetail());

        // A styled label or title of any char sequence type is saved as its text.
        install("com.example.styled", new SpannedString("Styled"));
        post(listener, "com.example.styled", new SpannedString("Bea"), "Hi");
        assertEquals(Collections.singletonList("Bea. Hi"), details("com.example.styled"));
    }

    @Test
    public void titleRepeatingTheLabelIsDroppedAndEqualTextIsNotRepeated() {
        post(listener, "com.example.chat", "Chat", "Hi");
        post(listener, "com.example.chat", "Same", "Same");
        // A title equal to the app label is dropped, leaving ". Hi". A title equal to its text is
        // stored once, as "Same". The list is newest first.
        assertEquals(Arrays.asList("Same", ". Hi"), details("com.example.chat"));
    }

    /**
     * A package in the ExcludingPackages set is skipped. After that set is removed, the
     * exclude-all setting alone also blocks recording.
     */
    @Test
    public void excludedAppsAndExcludeAllAreNotRecorded() {
        app.getSharedPreferences("ExcludingPackages", 0).edit()
                .putStringSet("ExcludingPackages", new HashSet<String>(Collections.singleton("com.example.chat"))).commit();
        post(listener, "com.example.chat", "Ann", "Hello");
        assertEquals(0, details("com.example.chat").size());

        app.getSharedPreferences("ExcludingPackages", 0).edit().remove("ExcludingPackages").commit();
        setting(R.string.KeyExcludeAllInstalledAppsFromRecording, true);
        post(listener, "com.example.chat", "Ann", "Hello");
        assertEquals(0, details("com.example.chat").size());
    }

    /**
     * Empty text and text of only dots and spaces are skipped. The blacklist entry keeps its
     * surrounding spaces yet still blocks "Ann. You won the lottery".
     */
    @Test
    public void emptyDotsAndBlacklistedMessagesAreNotRecorded() {
        post(listener, "com.example.chat", "", "");
        post(listener, "com.example.chat", ". .", ". .");
        app.getSharedPreferences("Blacklist", 0).edit()
                .putStringSet("Blacklist", new HashSet<String>(Collections.singleton(" lottery "))).commit();
        post(listener, "com.example.chat", "Ann", "You won the lottery");
        assertEquals(0, details("com.example.chat").size());

        // With the setting off, an only-dots message is kept.
        setting(R.string.KeyDonotReadEmptyNotifications, false);
        post(listener, "com.example.chat", "...", "...");
        // Title and text are equal here, so the kept detail is a single "...".
        assertEquals(Collections.singletonList("..."), details("com.example.chat"));
    }

    /**
     * An identical post straight after the first is dropped. Moving the last date back checks both
     * sides of the window.
     */
    @Test
    public void repeatsWithinTheWindowAreNotRecorded() {
        NotificationSaver store = NotificationSaver.instance;
        post(listener, "com.example.chat", "Ann", "Hello");
        post(listener, "com.example.chat", "Ann", "Hello");
        assertEquals(1, details("com.example.chat").size());

        // 9 s later is inside the 10 s window; the repeat moves the window on.
        store.setLastDate(new Date(System.currentTimeMillis() - 9000));
        post(listener, "com.example.chat", "Ann", "Hello");
        assertEquals(1, details("com.example.chat").size());
        // The dropped repeat reset the last date to now, so the window restarts from each repeat.
        assertTrue(System.currentTimeMillis() - store.getLastDate().getTime() < 1000);
        store.setLastDate(new Date(System.currentTimeMillis() - 11000));
        post(listener, "com.example.chat", "Ann", "Hello");
        assertEquals(2, details("com.example.chat").size());

        // With the 10 s setting off, the window is 1 s.
        setting(R.string.KeyDonotReadSameNotificationsIn10Seconds, false);
        store.setLastDate(new Date(System.currentTimeMillis() - 2000));
        post(listener, "com.example.chat", "Ann", "Hello");
        // 2 s back is outside the 1 s window, so the third copy is kept.
        assertEquals(3, details("com.example.chat").size());
    }

    /**
     * For the second installed package, a text such as "Bob Hi" that is a prefix of the last
     * "title text", here "Bob Hi there", counts as a repeat. For com.example.chat both posts are
     * kept.
     */
    @Test
    public void kakaoTextThatPrefixesTheLastTitleAndTextIsARepeat() {
        post(listener, "com.kakao.talk", "Bob", "Hi there");
        post(listener, "com.kakao.talk", "Room", "Bob Hi");
        assertEquals(1, details("com.kakao.talk").size());

        post(listener, "com.example.chat", "Bob", "Hi there");
        post(listener, "com.example.chat", "Room", "Bob Hi");
        assertEquals(2, details("com.example.chat").size());
    }

    @Test
    public void destroyedServicesAreRestartedByTheirAlarms() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Drains the started-services queue so the assertions below see only services started by
        // the alarms.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        Robolectric.buildService(MainService.class).create().destroy();
        // getNextScheduledAlarm removes MainService's alarm, so the peek below finds the
        // listener's own restart alarm. Sending the alarm restarts MainService.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());

        listener.onDestroy();
        PendingIntent restart = alarms.peekNextScheduledAlarm().operation;
        assertEquals("ACTION.RESTART.NotificationReaderService", shadowOf(restart).getSavedIntent().getAction());
        restart.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.setupService(NotificationListenerService.class);
        // Creating the listener again leaves no scheduled alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
