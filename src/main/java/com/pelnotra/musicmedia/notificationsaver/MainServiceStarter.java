package com.pelnotra.musicmedia.notificationsaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the restart alarms of MainService and NotificationListenerService, and starts the
 * service that the action names.
 */
public class MainServiceStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ACTION.RESTART.MainService".equals(intent.getAction())) {
            context.startService(new Intent(context, MainService.class));
        } else if ("ACTION.RESTART.NotificationReaderService".equals(intent.getAction())) {
            context.startService(new Intent(context, NotificationListenerService.class));
        }
    }
}
