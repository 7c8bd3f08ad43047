/*
 * Downloads a promo-list JSON on a background thread and keeps the raw text in AppConfig's
 * preferences. It copies non-empty links into AppConfig's static fields and turns the data array
 * into AppInfo objects. fetchAppList drives the path: download reads the whole body, parseAppList
 * builds the list, and the outcome goes back through AppListCallback on the main looper.
 * parseAppList takes only a JSONArray, so a stored response can be parsed with it as well.
 */
package loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import model.AppInfo;
import util.AppConfig;

/**
 * Fetches a promo list from the promo-list server. The response is
 * {"status": true, "ac_link": ..., "privacy_link": ..., "data": [{"app_name", "package_name", "app_icon"}, ...]}.
 */
public class AdLoader {

    public interface AppListCallback {
        /**
         * isForMoreApps is handed back unchanged, so one callback can tell the two lists apart.
         */
        void onAppListReceived(ArrayList<AppInfo> appList, boolean isForMoreApps);
    }

    /**
     * GETs url off the main thread and stores the response for the offline path ("exit_json" for
     * the more-apps list, else "splash_json"). The callback, an activity, gets the parsed list on
     * the main thread, or null when the request or its JSON fails.
     */
    public void fetchAppList(final AppListCallback callback, final String url, final boolean isForMoreApps) {
        // callback must also be a Context. Any other implementation throws ClassCastException
        // here, on the caller's thread, before the worker thread starts.
        final Context context = ((Context) callback).getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppInfo> appList = null;
                try {
                    String body = download(url);
                    // The body is stored before it is parsed, so a 200 response that is not valid
                    // JSON or has status false still replaces the stored copy. A failed download
                    // stores nothing.
                    AppConfig.setPrefString(context, isForMoreApps ? "exit_json" : "splash_json", body);
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getBoolean("status")) {
                        // optString gives an empty string for an absent key, so a response without
                        // a link leaves the earlier value in place.
                        if (!TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                            AppConfig.accountLink = jsonObject.optString("ac_link");
                        }
                        if (!TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                            AppConfig.privacyLink = jsonObject.optString("privacy_link");
                        }
                        appList = parseAppList(jsonObject.getJSONArray("data"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A final copy is needed because the anonymous Runnable can only capture final or
                // effectively final locals, and appList is reassigned above.
                final ArrayList<AppInfo> result = appList;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAppListReceived(result, isForMoreApps);
                    }
                });
            }
        }).start();
    }

    /**
     * An empty array gives an empty list, not null. One entry lacking a key throws JSONException,
     * and fetchAppList then reports null for the whole list.
     */
    public ArrayList<AppInfo> parseAppList(JSONArray array) throws JSONException {
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject app = array.getJSONObject(i);
            appList.add(new AppInfo(app.getString("app_name"), app.getString("package_name"), app.getString("app_icon")));
        }
        return appList;
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // HttpURLConnection throws an IOException here for an error status such as 404, so
            // that case reaches the callback as null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
