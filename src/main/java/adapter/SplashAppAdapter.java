package adapter;

import android.content.Context;

import com.pelnotra.musicmedia.notificationsaver.R;

import java.util.ArrayList;

import model.AppInfo;

/**
 * The exit screen's horizontal row of promoted apps: AppListAdapter with the row's item layout.
 */
public class SplashAppAdapter extends AppListAdapter {

    public SplashAppAdapter(Context context, ArrayList<AppInfo> apps) {
        super(context, apps, R.layout.ad_item_app_splash);
    }
}
