/*
 * onCreate builds the views and configures both RecyclerViews, then loadAds picks a data source.
 * With a network, it asks the two AdLoader instances to fetch lists, and onAppListReceived caches
 * each list in AppConfig and shows it. Without a network, it parses JSON cached in preferences
 * under exit_json and splash_json. Each section stays hidden while its list is empty. The
 * connectivity receiver is registered in onResume and unregistered in onPause, so those two calls
 * stay paired.
 */
package com.pelnotra.musicmedia.notificationsaver.splashexit.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.musicmedia.notificationsaver.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.AppListAdapter;
import adapter.SplashAppAdapter;
import loader.AdLoader;
import model.AppInfo;
import receiver.ConnectivityReceiver;
import util.AppConfig;

/**
 * Exit screen showing two promoted app lists, a thank-you dialog and a one-time rate prompt.
 * splashAppsLoader feeds the horizontal list and exitAppsLoader the grid, and both report back
 * through onAppListReceived.
 */
public class ExitActivity extends BaseActivity implements AdLoader.AppListCallback {

    /**
     * A new instance is created in each onResume and unregistered in the following onPause.
     */
    BroadcastReceiver connectivityReceiver;
    /**
     * Backing list handed to AppListAdapter, which showAppList refills in place.
     */
    ArrayList<AppInfo> apps;
    RecyclerView appListView;
    AdLoader splashAppsLoader;
    AdLoader exitAppsLoader;
    private TextView noButton, yesButton;
    private RecyclerView splashAppsView;
    private GridLayoutManager splashLayoutManager;
    private SplashAppAdapter splashAdapter;
    /**
     * Set from the Rate_Dialog preference when the delayed check in onCreate runs.
     */
    private boolean rated;
    private Dialog thankYouDialog, rateDialog;
    private ImageView privacyPolicyView;
    private LinearLayout splashAppsContainer;
    private CardView moreAppsCard;

    public ExitActivity() {
        this.rated = false;
    }

    /**
     * Empty input hides the card and keeps whatever adapter was set before. Otherwise the items
     * are copied into apps and a new adapter is attached.
     */
    private void showAppList(ArrayList<AppInfo> appList) {
        if (appList.size() == 0) {

            this.moreAppsCard.setVisibility(View.GONE);
            return;
        }
        this.moreAppsCard.setVisibility(View.VISIBLE);

        // Clearing first makes apps hold exactly the latest list rather than accumulating entries.
        this.apps.clear();
        for (int i = 0; i < appList.size(); i++) {
            apps.add(appList.get(i));
        }
        final AppListAdapter appListAdapter = new AppListAdapter(this, apps);
        // Only the adapter assignment is posted to the UI thread, while the visibility change
        // below runs on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appListView.setAdapter(appListAdapter);
            }
        });
        appListView.setVisibility(View.VISIBLE);
    }

    /**
     * Shuffles the given list in place, so a list cached in AppConfig.splashApps is reordered each
     * time it is shown here.
     */
    private void showSplashApps(ArrayList<AppInfo> appList) {
        if (appList.size() == 0) {
            splashAppsContainer.setVisibility(View.GONE);
            return;
        } else {
            splashAppsContainer.setVisibility(View.VISIBLE);
            Collections.shuffle(appList);
            splashAppsView.setVisibility(View.VISIBLE);
            splashAdapter = new SplashAppAdapter(this, appList);
            splashAppsView.setAdapter(splashAdapter);
        }

    }

    private void setupAppList() {
        appListView.setHasFixedSize(true);
        // Three columns with vertical scrolling.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        appListView.setLayoutManager(layoutManager);
    }

    private void initViews() {
        apps = new ArrayList<>();
        appListView = findViewById(R.id.gvAppList);
        noButton = findViewById(R.id.btnNo);
        yesButton = findViewById(R.id.btnYes);
        this.moreAppsCard = findViewById(R.id.my_creation_apps_layout);

        this.splashAppsContainer = findViewById(R.id.horizontal_recycler);


        // Both sections start hidden until a list with items arrives.
        this.moreAppsCard.setVisibility(View.GONE);
        this.splashAppsContainer.setVisibility(View.GONE);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // thankYouDialog is built by createThankYouDialog at the end of initViews, so it
                // exists before any click can land.
                thankYouDialog.show();
            }
        });
        privacyPolicyView = findViewById(R.id.txtPrivacyPolicy);
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing network and a missing privacy link show the same toast. The link is
                // set from privacy_link when a response is parsed.
                if (!AppConfig.isNetworkAvailable(ExitActivity.this) || AppConfig.privacyLink == null) {
                    Toast.makeText(ExitActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intent webViewIntent = new Intent(ExitActivity.this, WebActivity.class);
                    startActivity(webViewIntent);
                    return;
                }
            }
        });
        // Finishes without setting a result, unlike the thank-you dialog's exit text.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        createThankYouDialog();
    }

    private void setupSplashList() {
        splashAppsView = findViewById(R.id.rv_splash_apps);
        splashAppsView.setHasFixedSize(true);
        // A single row that scrolls sideways.
        splashLayoutManager = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);
        splashAppsView.setLayoutManager(splashLayoutManager);
    }

    @SuppressLint("LongLogTag")
    private void loadExitApps() {
        // Offline path that reads the last exit response cached in preferences. A null or empty
        // value skips parsing and leaves the card hidden.
        String json_response = AppConfig.getPrefString(this, "exit_json");
        if (!TextUtils.isEmpty(json_response)) {
            try {
                JSONObject jsonObject = new JSONObject(json_response);
                // A missing status throws JSONException, which the catch turns into a silent
                // return. A false status also shows nothing.
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    // optString returns an empty string for a missing key, so only a non-empty
                    // link replaces the shared AppConfig value.
                    if (!(jsonObject.optString("ac_link") == null || TextUtils.isEmpty(jsonObject.optString("ac_link")))) {
                        AppConfig.accountLink = jsonObject.optString("ac_link");
                    }
                    if (!(jsonObject.optString("privacy_link") == null || TextUtils.isEmpty(jsonObject.optString("privacy_link")))) {
                        AppConfig.privacyLink = jsonObject.optString("privacy_link");
                    }
                    // A missing data array throws and is caught, and an empty one leaves the card
                    // hidden.
                    JSONArray array = jsonObject.getJSONArray("data");
                    if (array.length() != 0) {
                        // Only the loader's parser is used here.
                        ArrayList<AppInfo> result_list = exitAppsLoader.parseAppList(array);
                        Log.e("setRecyclerView Moreapps", ":====" + result_list.size());
                        showAppList(result_list);
                        return;
                    }
                    return;
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Same parsing as loadExitApps, but it reads the splash cache and feeds showSplashApps.
     */
    private void loadSplashApps() {
        String json_response = AppConfig.getPrefString(this, "splash_json");
        if (!TextUtils.isEmpty(json_response)) {
            try {
                JSONObject jsonObject = new JSONObject(json_response);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    if (!(jsonObject.optString("ac_link") == null || TextUtils.isEmpty(jsonObject.optString("ac_link")))) {
                        AppConfig.accountLink = jsonObject.optString("ac_link");
                    }
                    if (!(jsonObject.optString("privacy_link") == null || TextUtils.isEmpty(jsonObject.optString("privacy_link")))) {
                        AppConfig.privacyLink = jsonObject.optString("privacy_link");
                    }
                    JSONArray array = jsonObject.getJSONArray("data");
                    if (array.length() != 0) {
                        ArrayList<AppInfo> result_list = splashAppsLoader.parseAppList(array);
                        showSplashApps(result_list);
                        return;
                    }
                    return;
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private void fetchSplashApps() {
        // Passes false here, while fetchExitApps passes true.
        splashAppsLoader.fetchAppList(this, AppConfig.splashAppsUrl, false);
    }

    private void fetchExitApps() {
        exitAppsLoader.fetchAppList(this, AppConfig.exitAppsUrl, true);
    }

    private void createThankYouDialog() {
        // Full-screen translucent theme, with the window also stretched to match its parent below.
        thankYouDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        thankYouDialog.setContentView(R.layout.ad_dailog_thank_you);
        thankYouDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        thankYouDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Consumes every key event except the back key's release, which goes on to
                // default handling.
                return keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP;
            }
        });
        Typeface tf = Typeface.createFromAsset(getAssets(), "teen.ttf");
        LinearLayout native_ad_container = thankYouDialog.findViewById(R.id.native_ad_container);
        TextView exit_msg, title;
        exit_msg = thankYouDialog.findViewById(R.id.exit_msg);
        title = thankYouDialog.findViewById(R.id.txt1);
        exit_msg.setTypeface(Typeface.createFromAsset(getAssets(), "BreeSerif-Regular.ttf"));
        title.setTypeface(Typeface.createFromAsset(getAssets(), "BreeSerif-Regular.ttf"));
        exit_msg.setText("♥ For using " + getString(R.string.app_name) + " ♥");
        TextView exit_dialog = thankYouDialog.findViewById(R.id.exit_dialog);
        exit_dialog.setTypeface(tf);
        exit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thankYouDialog.dismiss();
                // Only this path sets RESULT_OK before finishing.
                setResult(RESULT_OK);
                finish();
            }

        });
        TextView send_feedback = thankYouDialog.findViewById(R.id.send_feedback);
        send_feedback.setTypeface(tf);
        send_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMarketPage();
            }
        });
        // The native ad starts loading into the dialog's container when the dialog is built,
        // before it is ever shown.
        loadNativeAd(native_ad_container);

    }

    /**
     * Builds a new dialog on each call. Close only dismisses it, while rate sets the Rate_Dialog
     * flag before opening the store, so later delayed checks skip the prompt even when no store
     * app exists.
     */
    private void showRateDialog() {
        rateDialog = new Dialog(this, android.R.style.Theme_Translucent);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.ad_layout_rate);
        rateDialog.setCancelable(true);
        // Back cancels the dialog, but taps outside it do not.
        rateDialog.setCanceledOnTouchOutside(false);
        (rateDialog.findViewById(R.id.ic_close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });
        (rateDialog.findViewById(R.id.ic_rate)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppConfig.setPrefBoolean(ExitActivity.this, "Rate_Dialog", true);
                // Opens the store page for this package. If no activity handles the intent,
                // ActivityNotFoundException is caught, a toast appears and the dialog stays open.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent("android.intent.action.VIEW", uri);
                try {
                    startActivity(myAppLinkToMarket);
                    rateDialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        rateDialog.show();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onAppListReceived(ArrayList<AppInfo> appList, boolean isForMoreApps) {
        if (isForMoreApps) {
            if (appList != null && appList.size() > 0) {
                AppConfig.exitApps = appList;
                Log.e("setRecyclerView OnAppListReceived appmastresize > 0", ":====" + apps.size());
                showAppList(appList);
            } else {
                Log.e("setRecyclerView OnAppListReceived appmastresize < 0", ":====" + apps.size());
                AppConfig.exitApps = new ArrayList();
                showAppList(AppConfig.exitApps);
            }
        }
        if (!isForMoreApps) {
            if (appList == null || appList.size() <= 0) {
                AppConfig.splashApps = new ArrayList();
                appList = AppConfig.splashApps;
            } else {
                AppConfig.splashApps = appList;
            }
            showSplashApps(appList);
        }
    }

    @SuppressLint("LongLogTag")
    public void loadAds() {
        // Online, fetches are requested and any non-empty list already cached in AppConfig is
        // shown at once. Offline, the cached preference JSON is parsed instead.
        if (AppConfig.isNetworkAvailable(this)) {
            fetchExitApps();
            fetchSplashApps();

            if (AppConfig.exitApps.size() > 0) {
                showAppList(AppConfig.exitApps);
            } else {
                fetchExitApps();
            }
            if (AppConfig.splashApps.size() > 0) {
                showSplashApps(AppConfig.splashApps);
            } else {
                fetchSplashApps();
            }
            return;
        }
        loadExitApps();
        loadSplashApps();
    }

    public void openMarketPage() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent("android.intent.action.VIEW", uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }

    }

    // Back only closes the rate dialog; the screen is left through its buttons
    @Override
    public void onBackPressed() {
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad_activity_exit);
        splashAppsLoader = new AdLoader();
        exitAppsLoader = new AdLoader();
        // The loaders are created first because loadAds and both parse paths use them. initViews
        // must precede setupAppList, which uses appListView.
        initViews();
        setupSplashList();
        setupAppList();
        loadAds();
        // One second after creation the rate prompt appears unless its preference flag is set or
        // the screen is finishing by then. Only the rate button sets that flag.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                rated = AppConfig.getPrefBoolean(ExitActivity.this, "Rate_Dialog");
                if (!rated && !isFinishing()) {
                    showRateDialog();
                }
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver that the most recent onResume registered.
        unregisterReceiver(this.connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is created on each resume and replaces the one unregistered in onPause.
        this.connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
