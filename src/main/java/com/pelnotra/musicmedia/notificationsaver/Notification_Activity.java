/*
 * Shows a list with one row per package name that the timeline database returns, headed by a
 * combined "all packages" row keyed by a fixed string, and labels each row with its notification
 * count and the time of its latest notification. onCreate gets the NotificationSaver singleton and
 * registers for database changes, and onDestroy unregisters. Each change makes onTimelineChanged
 * rebuild the adapter on the UI thread. A tap opens TimelineActivity for the row's package. A long
 * press offers to add the package to an exclusion set in shared preferences and to delete its
 * stored events. The most recent dialog is kept so that onPause can dismiss it.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class Notification_Activity extends BaseListActivity implements TimelineDb.TimelineChangeListener {

    /**
     * Static, so it is shared by every instance of this activity; onCreate sets it to true, and
     * nothing here sets it back to false.
     */
    public static Boolean isCreated = false;
    Typeface robotoRegular;
    private NotificationAdapter adapter;
    private NotificationSaver notificationStore;
    /**
     * Holds the dialog last passed to setDialog, which is either the pre-Lollipop access dialog or
     * the exclusion dialog; onPause dismisses it if it is still showing.
     */
    private Dialog lastDialog;
    private LinearLayout adContainer;


    /**
     * Asks NotificationAccessHelper for a notification-access dialog under request code 10003, the
     * same code that onActivityResult checks. The dialog is only kept for dismissal on versions
     * below Lollipop.
     */
    private void resolveErrorDialog() {
        Dialog errorDialog = NotificationAccessHelper.showAccessDialogIfNeeded(this,
                10003);
        if (errorDialog != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                setDialog(errorDialog);
        }
    }

    private void checkPreviousVersion() {

        final Integer newVersionCode = 13;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        Integer previousVersionCode = settings.getInt("KeyPreviousVersionCode", 0);
        String previousVersionName = settings.getString("KeyPreviousVersionName", "");
        if (previousVersionCode.equals(0) && previousVersionName.equals("")) {
            //This is a First Install
        } else {
            //This is an update Install

        }

        editor.apply();


    }

    @Override
    public void setDialog(Dialog dialog) {
        this.lastDialog = dialog;

    }

    /**
     * Index 0 gets the fixed all-packages key, so the combined row is always first and real
     * packages follow in the order the database gives them. The adapter is also kept in a field so
     * that onTimelineChanged can replace it.
     */
    @Override
    protected ArrayAdapter<?> createAdapter() {
        ArrayList<String> packagesList = notificationStore.getDatabase().getPackageNames();
        packagesList.add(0, "com.codococo.timeline.allpackages");
        adapter = new NotificationAdapter(this, notificationStore, packagesList);
        return adapter;
    }

    @Override
    protected CursorAdapter createCursorAdapter() {
        return null;
    }
    /*
     * Notification change callback
     */

    @Override
    public void onTimelineChanged() {

        // Inside the Runnable, this refers to the Runnable, so the activity is captured here for
        // the adapter's Context.
        final Activity activity = this;

        // runOnUiThread makes the list rebuild run on the UI thread, whichever thread delivered
        // the change.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ArrayList<String> packagesFromDb = notificationStore.getDatabase().getPackageNames();
                packagesFromDb.add(0, "com.codococo.timeline.allpackages");
                // A new adapter is built rather than the old one being updated, because
                // NotificationAdapter reads only the list passed to its constructor.
                adapter = new NotificationAdapter(activity, notificationStore, packagesFromDb);
                listView.setAdapter(adapter);
            }
        });

    }


    /*
     * Handles the result of the error dialog request
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the user returns from the screen started under code 10003, access is checked again.
        // If a dialog is still needed, the method returns without calling super; other request
        // codes and resolved checks fall through to super.
        if (requestCode == 10003) {
            Dialog errorDialog = NotificationAccessHelper.showAccessDialogIfNeeded(this, 10003);

            if (errorDialog != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    setDialog(errorDialog);
                return;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // notificationStore must be set before anything calls createAdapter, which reads it;
        // registering here pairs with the removeListener call in onDestroy.
        notificationStore = NotificationSaver.getInstance(this.getApplicationContext(), true);
        notificationStore.getDatabase().addListener(this);
        customLayout = true;
        setContentView(R.layout.activity_main);

        super.onCreate(savedInstanceState);
        adContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        loadNativeAd(adContainer);

        Typeface robotoMedium = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        robotoRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

        isCreated = true;


        // Runs after the layout and ad container are in place, so any access dialog appears over
        // the built screen.
        resolveErrorDialog();
        checkPreviousVersion();
    }

    /*
     * Remove DB callback
     */
    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate, so database changes stop reaching this activity
        // once it is destroyed.
        notificationStore.getDatabase().removeListener(this);
        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row's key holds the package name, or the all-packages key, and its subKey holds the
        // label, both set in getView; they become the PACKAGE_NAME and APP_LABEL extras.
        ListViewImage3lineTextImageItem listItem = (ListViewImage3lineTextImageItem) view;
        String pkgName = listItem.getKey();
        String appLabel = listItem.getSubKey();

        Intent intent = new Intent(this.getApplicationContext(), TimelineActivity.class);
        intent.putExtra("PACKAGE_NAME", pkgName);
        intent.putExtra("APP_LABEL", appLabel);
        startActivity(intent);
    }


    /*
     * Exclude app
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {

        final ListViewImage3lineTextImageItem item = (ListViewImage3lineTextImageItem) view;

        // Returning false leaves the long click unconsumed, so the combined row can never be
        // excluded.
        if (item.getKey().equals("com.codococo.timeline.allpackages")) {
            //we don't exclude "All" tab.
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.exclude_title) + " " + item.getSubKey());
        builder.setMessage(getString(R.string.exclude_package_desc));
        builder.setPositiveButton("OK", new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The preference file and the key inside it are both named
                        // ExcludingPackages.
                        SharedPreferences prefs = getSharedPreferences("ExcludingPackages", MODE_PRIVATE);
                        // A copy, because the set that getStringSet returns must not be changed.
                        final Set<String> excludingPackages = new HashSet<String>(prefs.getStringSet("ExcludingPackages", new HashSet<String>()));

                        String pkgname = item.getKey();

                        // A package that is already excluded causes no preference write, but its
                        // events are still deleted below.
                        if (!excludingPackages.contains(pkgname)) {
                            excludingPackages.add(pkgname);
                            // A fresh set is written instead of the one that was read back from
                            // preferences.
                            Set<String> excludingPackagesCopy = new HashSet<String>();
                            excludingPackagesCopy.addAll(excludingPackages);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putStringSet("ExcludingPackages", excludingPackagesCopy);
                            editor.apply();
                        }
                        //Delete the excluded package's events from DB.
                        notificationStore.getDatabase().deleteEvents(pkgname, null);
                    }
                });
        // A null listener means the button only closes the dialog.
        builder.setNegativeButton("CANCLE", null);

        Dialog dialog = builder.create();
        // Keeping the dialog in lastDialog lets onPause dismiss it.
        setDialog(dialog);
        dialog.show();

        // Returning true consumes the long press so that onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lastDialog != null && lastDialog.isShowing())
            lastDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Rows come from its own packages list, and getCount reports that list's size because the
     * ArrayAdapter superclass is given no items. The context passed in must be an Activity because
     * of the cast in the constructor.
     */
    private class NotificationAdapter extends ArrayAdapter<String> {
        private NotificationSaver store;
        private Activity activity;
        private ArrayList<String> packages;

        public NotificationAdapter(Context context, NotificationSaver store, ArrayList<String> packages) {
            super(context, R.layout.listview_image_3line_text_image_item);
            this.store = store;
            this.activity = (Activity) context;
            this.packages = packages;
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @SuppressLint("WrongConstant")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A recycled row is reused; it still holds the padding, background and image from its
            // last package until they are reset below.
            ListViewImage3lineTextImageItem listItem = (ListViewImage3lineTextImageItem) convertView;

            if (listItem == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listItem = (ListViewImage3lineTextImageItem) inflater.inflate(R.layout.listview_image_3line_text_image_item, parent, false);

                View detailView = listItem.findViewById(R.id.detail);
                // The detail view is hidden only on first inflation, and recycled rows keep it
                // hidden.
                detailView.setVisibility(View.GONE);
            }

            String pkgName = packages.get(position);
            Cursor cursor = null;
            String appLabel = "";
            String countString = "0";
            Long updateTime = 0L;

            // For the combined row, the summary cursor has the count in column 1 and the last
            // arrival in column 2. For a single package, the label is in column 1, so the count
            // and time move to columns 2 and 3. The time is stored as a string of epoch
            // milliseconds.
            if (pkgName.equals("com.codococo.timeline.allpackages")) {
                cursor = store.getDatabase().queryPackageSummaries(pkgName);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    countString = cursor.getString(1);
                    String lastarrived = cursor.getString(2);
                    updateTime = Long.valueOf(lastarrived);
                    cursor.close();
                }
            } else {
                cursor = store.getDatabase().queryPackageSummaries(pkgName);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    appLabel = cursor.getString(1);
                    countString = cursor.getString(2);
                    String lastarrived = cursor.getString(3);
                    updateTime = Long.valueOf(lastarrived);
                    cursor.close();
                }
            }
            // An empty cursor is not closed in the branches above.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // With a null cursor, the row is returned unchanged, possibly still showing a recycled
            // package's content.
            if (cursor != null) {
                Calendar calBefore = Calendar.getInstance();
                // An empty cursor leaves updateTime at 0 and countString at "0"; the subtitle is
                // then blanked below, so the formatted epoch time is never shown.
                calBefore.setTimeInMillis(updateTime);
                DateFormat df = DateFormat.getDateTimeInstance();
                String timeFormated = df.format(calBefore.getTime());

                final float scale = getResources().getDisplayMetrics().density;
                // Converts 30 dp to pixels, rounding to nearest; at density 2.0 this gives 30 ×
                // 2.0 + 0.5 = 60.5, which becomes 60 px.
                int size = (int) (30 * scale + 0.5f);

                Drawable appIcon = null;
                try {
                    PackageManager packageManager = getPackageManager();
                    // A package that is no longer installed throws NameNotFoundException, which
                    // leaves appIcon null and hides the image.
                    appIcon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(pkgName, 0));
                } catch (PackageManager.NameNotFoundException e) {
                    //Do nothing
                }
                if (appIcon != null) {
                    Bitmap iconBitmap = NotificationAccessHelper.drawableToBitmap(appIcon);
                    Bitmap resizedBm = Bitmap.createScaledBitmap(iconBitmap, size, size, true);

                    BitmapDrawable resizedIcon = new BitmapDrawable(getResources(), resizedBm);
                    // The combined row hides the app icon here, and the block below shows the
                    // allnoti image in its place.
                    if (!pkgName.equals("com.codococo.timeline.allpackages")) {
                        listItem.findViewById(R.id.first_image).setVisibility(View.VISIBLE);
                        ((ImageView) listItem.findViewById(R.id.first_image)).setImageDrawable(resizedIcon);
                    } else
                        listItem.findViewById(R.id.first_image).setVisibility(View.GONE);
                } else
                    listItem.findViewById(R.id.first_image).setVisibility(View.GONE);

                listItem.setKey(pkgName);
                // The count is compared as a string, so only the exact text "0" blanks the time.
                if ("0".equals(countString))
                    listItem.setSubTitle("");
                else
                    listItem.setSubTitle(timeFormated);

                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.allnoti);

                if (pkgName.equals("com.codococo.timeline.allpackages")) {

                    listItem.setSubKey(getString(R.string.all_notifications));
                    listItem.setTitle(getString(R.string.all_notifications) + " (" + countString + ")");
                    // These padding values are raw pixels and, unlike the other row sizes, are not
                    // scaled by density.
                    listItem.setPadding(10, 45, 0, 0);
                    listItem.setBackgroundResource(R.drawable.border);
                    listItem.findViewById(R.id.first_image).setVisibility(View.VISIBLE);
                    // The 50 dp icon size uses +0.1 instead of +0.5; at density 1.5 this gives
                    // 75.1, which becomes 75 px.
                    int size1 = (int) (50 * scale + 0.1f);
                    ((ImageView) listItem.findViewById(R.id.first_image)).setImageBitmap(Bitmap.createScaledBitmap(icon, size1, size1, true));

                } else {
                    // A recycled "All" row would otherwise keep its padding and border.
                    int padding = (int) (8 * scale + 0.5f);
                    listItem.setPadding(padding, padding, padding, padding);
                    listItem.setBackgroundResource(0);
                    // onItemClick reads this back as APP_LABEL, and for an empty cursor it is the
                    // empty label.
                    listItem.setSubKey(appLabel);
                    listItem.setTitle(appLabel + " (" + countString + ")");
                }

            }
            return listItem;
        }
    }

}
