/*
 * Robolectric tests of Home_Activity. It shows the app-manager and history entries plus a native
 * ad. Without listener access it asks for access with a dialog that opens the listener settings
 * for a result. Its history entry starts Notification_Activity. The second test grants access
 * first, through the secure setting, so no dialog may appear.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.h_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsEntriesAndAdAsksForAccessAndShowsInterstitialAfterHistory() {
        Home_Activity home = Robolectric.setupActivity(Home_Activity.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(home.findViewById(R.id.appmanager));
        assertNotNull(home.findViewById(R.id.notificationhistory));
        LinearLayout adContainer = (LinearLayout) home.findViewById(R.id.native_ad_container);
        assertEquals("Test Ad", ((TextView) adContainer.findViewById(R.id.ad_headline)).getText().toString());

        AlertDialog accessDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(accessDialog.isShowing());
        accessDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        // Reads the private interstitialAd field by reflection. Its a() result is true before the
        // history click and false after it, so the click changes that state as well as starting
        // the history screen.
        h_2 interstitial = ReflectionHelpers.getField(home, "interstitialAd");
        assertTrue(interstitial.a());
        home.findViewById(R.id.notificationhistory).performClick();
        assertEquals(Notification_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(interstitial.a());
    }

    @Test
    public void noAccessDialogWhenAccessIsGranted() {
        // enabled_notification_listeners lists the flattened component names of granted listeners.
        // Putting this app's listener there makes the access check pass.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                "com.pelnotra.musicmedia.notificationsaver/com.pelnotra.musicmedia.notificationsaver.NotificationListenerService");
        Robolectric.setupActivity(Home_Activity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
