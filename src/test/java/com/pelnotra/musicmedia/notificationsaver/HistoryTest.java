/*
 * Robolectric tests of the notification history list (Notification_Activity) and the per-app
 * timeline (TimelineActivity), all backed by a NotificationSaver store that setUp seeds with three
 * events. Two events are for com.example.chat and one is for com.example.mail. Each test builds
 * activities, runs queued main-looper work with idle(), then drives rows, buttons and dialogs. It
 * checks the views, the preference files and the database rows, the last through
 * RecordTest.details. The static NotificationSaver.instance is cleared before and after each test,
 * so getInstance builds a new store each time and no events carry over between tests.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.QueuedWork;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall-screen qualifier gives each ListView room to lay out every row, which matters because
 * getChildAt only returns rows that were actually laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class HistoryTest {
    /**
     * Package key that the timeline and queries treat as covering every app: details(ALL) returns
     * the events of both chat and mail.
     */
    private static final String ALL = "com.codococo.timeline.allpackages";
    private Application app;
    private NotificationSaver store;

    @Before
    public void setUp() throws Exception {
        // Drop any store left by an earlier test so the getInstance call below creates a fresh
        // one.
        NotificationSaver.instance = null;
        app = RuntimeEnvironment.getApplication();
        // Installed labels are what the history rows show, e.g. "Chat (2)".
        RecordTest.install("com.example.chat", "Chat");
        RecordTest.install("com.example.mail", "Mail");
        ComponentName main = new ComponentName("com.example.chat", "com.example.chat.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only chat gets a launcher activity, so clicking one of its events can start it, while
        // clicking a mail event starts nothing.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        store = NotificationSaver.getInstance(app, false);
        // Saved oldest to newest as chat, mail, chat, so newest-first lists read Bob, Invoice,
        // Ann. "lottery" occurs in two of the three events.
        save("com.example.chat", "Chat", "Ann. Hello");
        save("com.example.mail", "Mail", "Invoice. You won the lottery");
        save("com.example.chat", "Chat", "Bob. it's late, lottery tonight");
    }

    @After
    public void tearDown() {
        NotificationSaver.instance = null;
    }

    /**
     * Only the detail argument varies. The 2 ms sleep puts consecutive saves at least 2 ms apart,
     * so newest-first order between them is deterministic.
     */
    private void save(String packageName, String label, String detail) throws InterruptedException {
        store.saveEvent(app, packageName, label, "", "", detail, "");
        Thread.sleep(2);
    }

    /**
     * Runs every task queued on the main looper, such as list updates posted after a load or a
     * save.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Confirms the most recently created dialog, then idles so the work the click posts is done
     * before the test asserts.
     */
    private static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Opens a timeline for one package key with the label to show, and idles until its event list
     * has been loaded.
     */
    private static TimelineActivity timeline(String packageName, String label) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimelineActivity.class);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("APP_LABEL", label);
        TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Both activities hold their main list under the same sub_listview id.
     */
    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.sub_listview);
    }

    /**
     * Row 0 is the all-apps row with the total count, and the per-app rows follow it with their
     * own counts. Saving a fourth event while the history is open updates Mail from 1 to 2 after
     * an idle, without recreating the activity.
     */
    @Test
    public void historyListsAllThenEachAppAndRefreshesOnSave() throws Exception {
        Notification_Activity history = Robolectric.setupActivity(Notification_Activity.class);
        idle();
        ListView list = list(history);
        assertEquals("All notifications (3)", text(list.getChildAt(0), R.id.title));
        assertEquals("Chat (2)", text(list.getChildAt(1), R.id.title));
        assertEquals("Mail (1)", text(list.getChildAt(2), R.id.title));
        assertFalse(text(list.getChildAt(1), R.id.sub_title).isEmpty());

        save("com.example.mail", "Mail", "Receipt");
        idle();
        assertEquals("Mail (2)", text(list(history).getChildAt(2), R.id.title));
    }

    /**
     * The access dialog shows on creation because listener access is not granted here. Its
     * positive button opens the listener settings for a result, and any result, here
     * RESULT_CANCELED, makes the activity ask again.
     */
    @Test
    public void historyAsksForAccessAgainOnReturnFromSettings() {
        Notification_Activity history = Robolectric.setupActivity(Notification_Activity.class);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        clickPositive();
        Intent settings = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());

        shadowOf(history).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Identity comparison proves a new dialog was built, rather than the first one still being
        // on screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void historyRowOpensThatAppsTimelineNewestFirst() {
        Notification_Activity history = Robolectric.setupActivity(Notification_Activity.class);
        idle();
        ListView list = list(history);
        // Row 1 is the Chat row. The intent it starts is reused as is to build the timeline, so
        // the checks below cover what the click passes along.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), opened.getComponent().getClassName());

        TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class, opened).setup().get();
        idle();
        assertEquals("Chat", text(activity.getWindow().getDecorView(), R.id.share));
        ListView events = list(activity);
        assertEquals(2, events.getCount());
        assertEquals("Bob. it's late, lottery tonight", text(events.getChildAt(0), R.id.detail));
        assertEquals("Ann. Hello", text(events.getChildAt(1), R.id.detail));
        // A single-app timeline hides each row's app title, since every row is from the same app.
        assertEquals(View.GONE, events.getChildAt(0).findViewById(R.id.title).getVisibility());

        ListView all = list(timeline(ALL, "All notifications"));
        assertEquals(3, all.getCount());
        // In the all-apps timeline titles name the app, and the middle row is the mail event saved
        // between the two chat events.
        assertEquals("Mail", text(all.getChildAt(1), R.id.title));
    }

    /**
     * For a package with no events, the empty text names the label as "No Notification In Nothing"
     * and the list is hidden. The delete button then shows a toast instead of a confirmation
     * dialog.
     */
    @Test
    public void timelineOfAnAppWithoutEventsShowsItsEmptyState() throws Exception {
        TimelineActivity activity = timeline("com.example.none", "Nothing");
        TextView empty = (TextView) activity.findViewById(R.id.nonotification);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Notification In Nothing", empty.getText().toString());
        assertEquals(View.GONE, list(activity).getVisibility());

        activity.findViewById(R.id.delete).performClick();
        assertEquals("No Notification", ShadowToast.getTextOfLatestToast());

        // Loaded behind the waiting dialog, with a save before the load hands back.
        Intent intent = new Intent(activity.getIntent()).putExtra("DIALOG_MODE", "SHOW_WAITING_DIALOG");
        // Only create() runs, so the load is still pending when the save happens. The saved event
        // belongs to chat, not to com.example.none, so once the load finishes the empty state must
        // still show.
        activity = Robolectric.buildActivity(TimelineActivity.class, intent).create().get();
        save("com.example.chat", "Chat", "Early");
        // Polls up to 500 times with 10 ms sleeps (about 5 s) until an adapter is set, which marks
        // the load as handed back.
        for (int i = 0; i < 500 && list(activity).getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nonotification).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    /**
     * Confirming the delete button removes both chat events and leaves the mail event, so ALL
     * drops from 3 to 1. The remove menu item on the all-apps timeline then clears the last one.
     */
    @Test
    public void deleteButtonAndRemoveItemClearTheShownEventsAfterConfirming() {
        TimelineActivity chat = timeline("com.example.chat", "Chat");
        chat.findViewById(R.id.delete).performClick();
        clickPositive();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.nonotification).getVisibility());
        assertEquals(0, list(chat).getCount());
        assertEquals(1, RecordTest.details(ALL).size());

        TimelineActivity all = timeline(ALL, "All notifications");
        // clickMenuItem returns true only if the activity handled the remove item.
        assertTrue(shadowOf(all).clickMenuItem(R.id.remove));
        clickPositive();
        assertEquals(0, RecordTest.details(ALL).size());
        assertEquals(View.VISIBLE, all.findViewById(R.id.nonotification).getVisibility());
    }

    /**
     * An open timeline switches between its list and its empty text as events arrive or are
     * deleted, without being reopened.
     */
    @Test
    public void openTimelineShowsItsListOrEmptyTextAsItsEventsChange() {
        TimelineActivity chat = timeline("com.example.chat", "Chat");
        chat.findViewById(R.id.delete).performClick();
        clickPositive();
        View empty = chat.findViewById(R.id.nonotification);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Goes through the listener service, so the stored detail is "Cy. Pizza", the single row
        // checked below.
        RecordTest.post(Robolectric.setupService(NotificationListenerService.class), "com.example.chat", "Cy", "Pizza");
        idle();
        ListView events = list(chat);
        assertEquals(View.VISIBLE, events.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, events.getCount());

        // A long press opens the blacklist dialog. Blacklisting "Pizza" deletes the only event, so
        // the view flips back to the empty text.
        events.getOnItemLongClickListener().onItemLongClick(events, events.getChildAt(0), 0, 0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.adding_word)).setText("Pizza");
        clickPositive();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, events.getVisibility());
    }

    /**
     * The long-press dialog is prefilled with the pressed event's full detail. A whitespace-only
     * word is not stored, so the preference set stays null.
     */
    @Test
    public void blacklistingAWordStoresItAndDeletesEveryEventHoldingIt() throws Exception {
        TimelineActivity chat = timeline("com.example.chat", "Chat");
        ListView events = list(chat);
        View row = events.getChildAt(0);
        events.getOnItemLongClickListener().onItemLongClick(events, row, 0, 0);
        EditText word = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.adding_word);
        assertEquals("Bob. it's late, lottery tonight", word.getText().toString());

        word.setText("   ");
        clickPositive();
        assertNull(app.getSharedPreferences("Blacklist", 0).getStringSet("Blacklist", null));

        events.getOnItemLongClickListener().onItemLongClick(events, row, 0, 0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.adding_word)).setText(" lottery ");
        clickPositive();
        // " lottery " is stored trimmed. Every event containing it is deleted, the mail Invoice
        // event included even though this is the chat timeline, so only "Ann. Hello" remains.
        assertEquals(Collections.singleton("lottery"), app.getSharedPreferences("Blacklist", 0).getStringSet("Blacklist", null));
        assertEquals(Collections.singletonList("Ann. Hello"), RecordTest.details(ALL));

        // A second word is written to the preferences file too.
        events.getOnItemLongClickListener().onItemLongClick(events, events.getChildAt(0), 0, 0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.adding_word)).setText("Hello");
        clickPositive();
        // Waits for queued SharedPreferences apply() writes, so the XML file on disk holds both
        // words before it is read.
        QueuedWork.waitToFinish();
        String file = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/Blacklist.xml").toPath()), "UTF-8");
        assertTrue(file.contains(">lottery<") && file.contains(">Hello<"));
    }

    /**
     * In the all-apps timeline, row 1 is the mail event, and mail has no launcher activity, so
     * nothing starts. Row 0 is chat's newest event, and clicking it launches chat.
     */
    @Test
    public void clickOnAnEventLaunchesItsAppWhenItCanBeLaunched() {
        ListView all = list(timeline(ALL, "All notifications"));
        Activity activity = (Activity) all.getContext();
        all.performItemClick(all.getChildAt(1), 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        all.performItemClick(all.getChildAt(0), 0, 0);
        assertEquals("com.example.chat", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Long-pressing the all-apps row returns false and opens no dialog, so the latest dialog is
     * still the access dialog. Long-pressing an app row returns true and asks for confirmation.
     */
    @Test
    public void longPressOnAnAppRowExcludesItAfterConfirmingButNotTheAllRow() {
        Notification_Activity history = Robolectric.setupActivity(Notification_Activity.class);
        idle();
        ListView list = list(history);
        AlertDialog accessDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == accessDialog);

        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1));
        clickPositive();
        // Confirming adds the package to the ExcludingPackages set and deletes that app's saved
        // events, while mail's event stays.
        assertEquals(new HashSet<String>(Arrays.asList("com.example.chat")),
                app.getSharedPreferences("ExcludingPackages", 0).getStringSet("ExcludingPackages", null));
        assertEquals(0, RecordTest.details("com.example.chat").size());
        assertEquals(1, RecordTest.details("com.example.mail").size());

        // A second exclusion reaches the recorder too.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1));
        clickPositive();
        // After the second exclusion, a mail notification posted through the listener is not kept,
        // so the recorder reads the stored exclusions.
        RecordTest.post(Robolectric.setupService(NotificationListenerService.class), "com.example.mail", "Ann", "Hi");
        assertEquals(0, RecordTest.details("com.example.mail").size());
    }

    /**
     * queryEvents and deleteEvents take a package key (or ALL) and a substring filter on the
     * detail. "it's", with its quote character, matches only Bob's event, and the package
     * restricts matches, so "Invoice" gives 0 for chat.
     */
    @Test
    public void timelineDbQueriesAndDeletesByAppAndFilter() {
        TimelineDb db = store.getDatabase();
        assertEquals(2, RecordTest.details("com.example.chat").size());
        assertEquals(3, RecordTest.details(ALL).size());
        assertEquals(1, db.queryEvents(ALL, "it's").getCount());
        assertEquals(0, db.queryEvents("com.example.chat", "Invoice").getCount());
        assertEquals(2, db.queryEvents(ALL, "lottery").getCount());

        db.deleteEvents("com.example.chat", "it's");
        assertEquals(Collections.singletonList("Ann. Hello"), RecordTest.details("com.example.chat"));
        db.deleteEvents(ALL, "Invoice");
        assertEquals(0, RecordTest.details("com.example.mail").size());
        // With a null filter, the remaining chat event is deleted too, leaving the store empty.
        db.deleteEvents("com.example.chat", null);
        assertEquals(0, RecordTest.details(ALL).size());
    }
}
