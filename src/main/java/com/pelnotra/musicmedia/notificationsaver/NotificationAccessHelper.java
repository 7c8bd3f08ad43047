/*
 * Checks whether this app appears among the enabled notification listeners. When it does not, it
 * shows a non-cancelable dialog whose OK button opens a system settings screen through
 * startActivityForResult. showAccessDialogIfNeeded chains isNotificationAccessGranted, then
 * showAccessDialog, then openNotificationSettings, passing the same request code throughout.
 * drawableToBitmap is an unrelated static utility, and no member keeps state.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;

public class NotificationAccessHelper {
    /**
     * Shows the dialog at once and returns it so the caller can dismiss it later. With
     * setCancelable(false), back presses and outside taps do not close it.
     */
    public static Dialog showAccessDialog(final Activity activity, final Integer RC, String title, String contents) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(contents)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNotificationSettings(activity, RC);
                    }
                })
                .create();
        alertDialog.show();
        return alertDialog;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable already wraps a bitmap, so that bitmap is returned as is.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Create a new bitmap from drawable's intrisic width/height
        Bitmap theBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        // Create canvas
        Canvas theCanvas = new Canvas(theBitmap);
        // Bounds are set to the full canvas so the drawing fills the bitmap. For example, a 48x48
        // intrinsic size gives a 48x48 bitmap drawn edge to edge.
        drawable.setBounds(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
        drawable.draw(theCanvas);
        return theBitmap;
    }

    public static Boolean isNotificationAccessGranted(Context context) {
        // The secure setting lists the enabled listeners in one string, and a substring check for
        // the package name decides access. A null setting counts as not granted.
        String enabledAccessStr = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String myPackageName = context.getPackageName();
        if (enabledAccessStr != null
                && enabledAccessStr.contains(myPackageName)) {
            return true;
        }
        return false;
    }

    public static void openNotificationSettings(Activity activity, Integer RC) {
        Intent intent = null;
        // KitKat and newer open the notification listener settings, and older releases open the
        // accessibility settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = (new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } else {
            intent = (new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
        }
        // RC becomes the request code, so the result reaches the activity's onActivityResult with
        // that code.
        activity.startActivityForResult(intent, RC);
    }

    /**
     * Returns the shown dialog when access is missing, or null when access is granted, so callers
     * must null-check the result.
     */
    public static Dialog showAccessDialogIfNeeded(Activity activity, final Integer RC) {
        Resources res = activity.getResources();
        Boolean needAccess = !isNotificationAccessGranted(activity);
        if (needAccess) {
            return showAccessDialog(activity, RC, res.getString(R.string.noti_access_required), res.getString(R.string.noti_access_required_desc));
        } else {
            return null;
        }
    }
}
