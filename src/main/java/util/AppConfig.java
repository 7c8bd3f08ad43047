/*
 * Static, process-wide state for the promo lists, plus thin wrappers over a private
 * SharedPreferences file named AppConfig. AdLoader and the tests write the static fields directly.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import model.AppInfo;

/**
 * The promo-list server's URLs, the links and lists that its responses give, and the preferences
 * that the exit screen keeps.
 */
public class AppConfig {
    // The promo-list server; the README's stand-in serves these on this machine.
    public static String splashAppsUrl = "http://127.0.0.1:8080/splash_apps.json";
    public static String exitAppsUrl = "http://127.0.0.1:8080/exit_apps.json";

    /**
     * These stay null until a response carries a non-empty link; ExitTest resets them before each
     * run.
     */
    public static String accountLink = null;
    public static String privacyLink = null;
    /**
     * Both start as empty lists and are replaced by assignment. ExitTest's awaitLoads watches for
     * that replacement by identity.
     */
    public static ArrayList<AppInfo> exitApps = new ArrayList<AppInfo>();
    public static ArrayList<AppInfo> splashApps = new ArrayList<AppInfo>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo gives null, which is reported as
        // offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setPrefString(Context context, String key, String value) {
        // apply writes in the background, but the new value is visible to later reads at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
