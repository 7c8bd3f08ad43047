/*
 * Drives the app-manager screen under Robolectric. Each test opens SelectAppsActivity from
 * Home_Activity's appmanager entry, waits for its list to load, and checks how row clicks,
 * checkboxes and the exclude-all row read and write the ExcludingPackages preferences. setUp and
 * tearDown both clear NotificationSaver.instance so that no test inherits another's instance. The
 * tall w400dp-h1200dp screen lets many rows lay out at once, which matters because the helpers
 * read rows by child index.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannedString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class AppManagerTest {
    private Application app;

    @Before
    public void setUp() {
        NotificationSaver.instance = null;
        app = RuntimeEnvironment.getApplication();
        RecordTest.install("com.example.chat", "Chat");
        RecordTest.install("com.example.mail", "Mail");
        // A styled label, as an app may have one.
        RecordTest.install("com.example.alarm", new SpannedString("alarm"));
        RecordTest.install("com.example.zed", "Zed");
    }

    @After
    public void tearDown() {
        NotificationSaver.instance = null;
    }

    // Opens the app manager from Home's entry and waits for the list that loads behind the dialog.
    private ListView openFromHome() throws InterruptedException {
        Home_Activity home = Robolectric.setupActivity(Home_Activity.class);
        home.findViewById(R.id.appmanager).performClick();
        // Robolectric records the intent Home started without launching it, so the test builds
        // SelectAppsActivity from that intent itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        SelectAppsActivity activity = Robolectric.buildActivity(SelectAppsActivity.class, intent).setup().get();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog);
        ListView list = (ListView) activity.findViewById(R.id.sub_listview);
        // This runs at most 500 rounds of 10 ms, about five seconds, and each idle runs work
        // posted to the main looper.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything posted after the adapter was set, before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(waiting.isShowing());
        return list;
    }

    /**
     * Reads only attached rows, so a child index equals the list position only while the first
     * visible position is 0.
     */
    private static ArrayList<String> titles(ListView list) {
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText().toString());
        }
        return titles;
    }

    private static CheckBox checkBox(ListView list, int position) {
        return (CheckBox) list.getChildAt(position).findViewById(R.id.checkbox);
    }

    /**
     * Null when the set was never written.
     */
    private Set<String> excluded() {
        return app.getSharedPreferences("ExcludingPackages", 0).getStringSet("ExcludingPackages", null);
    }

    @Test
    public void togglingAnAppExcludesItFromRecording() throws Exception {
        ListView list = openFromHome();
        View screen = list.getRootView();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_Ad_Progress).getVisibility());
        LinearLayout adContainer = (LinearLayout) screen.findViewById(R.id.native_ad_container);
        assertEquals("Test Ad", ((TextView) adContainer.findViewById(R.id.ad_headline)).getText().toString());

        // The row is found by title because the list is sorted, not kept in install order.
        int chat = titles(list).indexOf("Chat");
        list.performItemClick(list.getChildAt(chat), chat, chat);
        assertEquals(Collections.singleton("com.example.chat"), excluded());

        NotificationListenerService listener = Robolectric.setupService(NotificationListenerService.class);
        RecordTest.post(listener, "com.example.chat", "Ann", "Hello");
        RecordTest.post(listener, "com.example.mail", "Bob", "Hi");
        // Chat's notification leaves no record because chat is now excluded, while mail's leaves
        // one.
        assertEquals(0, RecordTest.details("com.example.chat").size());
        assertEquals(1, RecordTest.details("com.example.mail").size());

        // Clicking the checkbox itself undoes the exclusion and leaves an empty set rather than
        // null.
        checkBox(list, chat).performClick();
        assertTrue(excluded().isEmpty());
    }

    @Test
    public void scrollingTheListKeepsEveryStoredExclusion() throws Exception {
        HashSet<String> all = new HashSet<String>();
        for (int i = 0; i < 24; i++) {
            RecordTest.install("com.example.app" + i, "App " + i);
        }
        for (android.content.pm.PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            all.add(info.packageName);
        }
        // commit writes synchronously, so the set is stored before the screen reads it.
        app.getSharedPreferences("ExcludingPackages", 0).edit().putStringSet("ExcludingPackages", all).commit();
        ListView list = openFromHome();
        // Checks that the list overflows the screen; otherwise scrolling would rebind no rows and
        // prove nothing.
        assertTrue(list.getLastVisiblePosition() < list.getCount() - 1);

        // Scrolling down and back recycles and rebinds rows, and the stored set must stay exactly
        // as written.
        list.scrollListBy(5000);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollListBy(-5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(all, excluded());
    }

    @Test
    public void excludedAppsComeFirstEachGroupByNameIgnoringCase() throws Exception {
        app.getSharedPreferences("ExcludingPackages", 0).edit().putStringSet("ExcludingPackages",
                new HashSet<String>(Arrays.asList("com.example.zed", "com.example.mail"))).commit();
        ListView list = openFromHome();
        // Row 0 is the exclude-all entry. The excluded Mail and Zed come next, then the rest,
        // where ignoring case puts alarm before Chat.
        assertEquals(Arrays.asList("Exclude all apps", "Mail", "Zed", "alarm", "Chat", "Notification Saver"), titles(list));
        assertTrue(checkBox(list, 1).isChecked());
        assertFalse(checkBox(list, 3).isChecked());
    }

    @Test
    public void excludeAllShowsAppRowsCheckedAndDisabledAndTheyStoreNothing() throws Exception {
        ListView list = openFromHome();
        // Clicking row 0 sets a boolean under the KeyExcludeAllInstalledAppsFromRecording string,
        // stored in the same ExcludingPackages file.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("ExcludingPackages", 0)
                .getBoolean(app.getString(R.string.KeyExcludeAllInstalledAppsFromRecording), false));
        for (int i = 1; i < list.getChildCount(); i++) {
            assertTrue(checkBox(list, i).isChecked());
            assertFalse(checkBox(list, i).isEnabled());
        }
        // With exclude-all on, clicking an app row must not add that package to the set.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(excluded() == null || excluded().isEmpty());

        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(checkBox(list, 1).isChecked());
        assertTrue(checkBox(list, 1).isEnabled());
    }
}
