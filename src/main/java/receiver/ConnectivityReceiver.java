/*
 * Calls loadAds on the ExitActivity it was built with each time a broadcast arrives while
 * AppConfig reports a connected network. Broadcasts received while offline do nothing.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnotra.musicmedia.notificationsaver.splashexit.activity.ExitActivity;

import util.AppConfig;

/**
 * Reloads the exit screen's lists when the network comes back.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private final ExitActivity activity;

    public ConnectivityReceiver(ExitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConfig.isNetworkAvailable(context)) {
            activity.loadAds();
        }
    }
}
