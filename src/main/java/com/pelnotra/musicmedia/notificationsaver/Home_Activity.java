/*
 * Home screen that loads a native ad into its container, asks for notification access if needed,
 * and offers two image buttons. One opens the app-selection screen in exclude-from-recording mode
 * and the other opens the saved notification list. Pressing back does not close the activity
 * directly; it opens the exit screen and finishes only when that screen returns RESULT_OK.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnotra.musicmedia.notificationsaver.splashexit.activity.BaseActivity;
import com.pelnotra.musicmedia.notificationsaver.splashexit.activity.ExitActivity;

public class Home_Activity extends BaseActivity {
    private LinearLayout nativeAdContainer;
    ImageView appManagerView, notificationHistoryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        // The container must be looked up first, because the ad is loaded into it right after
        // setContentView.
        loadNativeAd(nativeAdContainer);

        initAds();
        initViews();

        appManagerView
                = (ImageView) findViewById(
                R.id.appmanager);

        notificationHistoryView
                = (ImageView) findViewById(
                R.id.notificationhistory);


        appManagerView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home_Activity.this, SelectAppsActivity.class);
                // These two string extras are the only input that tells SelectAppsActivity which
                // mode to run in and which dialog to show.
                intent.putExtra("SELECTION_MODE", "SelectAppsToExcludeFromRecording");
                intent.putExtra("DIALOG_MODE", "SHOW_WAITING_DIALOG");

                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are cleared instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        notificationHistoryView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home_Activity.this, Notification_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // This runs after startActivity has been called, so it happens while the
                // notification list is launching rather than after it closes.
                onNotificationHistoryOpened();
            }
        });
    }

    private void initViews() {
        // A result for request code 10003 reaches onActivityResult, which acts only on 10004, so
        // this activity ignores that result.
        NotificationAccessHelper.showAccessDialogIfNeeded(this, 10003);
    }

    // Back opens the exit screen, whose exit button answers RESULT_OK to close the app.
    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(this, ExitActivity.class), 10004);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled exit screen or any other request code falls through, and the home screen
        // stays open.
        if (requestCode == 10004 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
