/*
 * Shows the saved notification timeline for one package, or for every package when the intent's
 * package name is the combined-timeline key, from a cursor on the shared TimelineDb. The activity
 * listens to the database, so any change reruns the query on the UI thread through
 * CursorRefresher, which swaps the cursor into the adapter and toggles between the list and the
 * empty text. The delete icon and the remove menu item open a confirm dialog whose
 * ClearHistoryListener deletes the shown rows. A long press adds the row's detail to a blacklist
 * preference and asks the database to delete matching rows, and a tap launches the row's app.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TimelineActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TimelineDb.TimelineChangeListener {

    protected Dialog dialog;
    protected ListView listView;
    ImageView deleteButton;
    /**
     * The one cursor behind the list; each replacement closes the previous cursor first, and
     * onDestroy closes the last one.
     */
    private Cursor cursor;
    private TimelineAdapter adapter;
    private NotificationSaver saver;
    private Future loadTask;
    private TextView titleText;
    private TextView emptyText;
    private String appLabel = "";
    protected Boolean customLayout = false;
    private String packageName = "";
    /**
     * Passed with packageName to every query and delete; the shown code sets it only to the empty
     * string.
     */
    private String filterKey = "";

    protected void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Always null here, so every load path falls through to createCursorAdapter.
     */
    protected ArrayAdapter<?> createAdapter() {
        return null;
    }

    /**
     * Closes any earlier cursor before querying, so a reload leaves only the new cursor open; it
     * also replaces the adapter field that CursorRefresher later feeds.
     */
    protected CursorAdapter createCursorAdapter() {
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = saver.getDatabase().queryEvents(packageName, filterKey);
        adapter = new TimelineAdapter(this, saver, this.cursor);
        return adapter;
    }

    @Override
    public void onTimelineChanged() {
        this.runOnUiThread(new CursorRefresher());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.saver = NotificationSaver.getInstance(getApplicationContext(), true);
        // Registered before the first query, so a change during the load still reaches
        // CursorRefresher, which returns early until a cursor exists.
        saver.getDatabase().addListener(this);

        Intent i= getIntent();
        appLabel = i.getStringExtra("APP_LABEL");
        // The launching intent must supply PACKAGE_NAME, because bindView calls equals on it and
        // every query uses it.
        packageName = i.getStringExtra("PACKAGE_NAME");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_activity);
        titleText = (TextView) findViewById(R.id.share);
        emptyText = (TextView) findViewById(R.id.nonotification);
        titleText.setText(appLabel);
        emptyText.setText("No Notification In " +appLabel );
        listView = (ListView) findViewById(R.id.sub_listview);



        deleteButton = (ImageView) findViewById(R.id.delete);
        deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty text is visible exactly when the last load or refresh found no rows,
                // so its visibility serves as the test for nothing to delete.
                if(emptyText.getVisibility()== View.VISIBLE){
                    Toast.makeText(TimelineActivity.this,"No Notification",Toast.LENGTH_SHORT).show();

                }else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(TimelineActivity.this);
                    alertBuilder.setTitle(TimelineActivity.this.getString(R.string.remove_title));
                    alertBuilder.setMessage(TimelineActivity.this.getString(R.string.remove_entries_desc));
                    alertBuilder.setPositiveButton("OK", new TimelineActivity.ClearHistoryListener());
                    alertBuilder.setNegativeButton("CANCLE", null);

                    Dialog alertDialog = alertBuilder.create();
                    setDialog(alertDialog);
                    alertDialog.show();
                }
            }
        });


        if (listView != null) {
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
        }

        String dialogMode = getIntent().getStringExtra("DIALOG_MODE");
        // createAdapter returns null here, so even on the worker-thread path the cursor query
        // itself runs in the UI-thread callback.
        if (dialogMode != null && dialogMode.equals("SHOW_WAITING_DIALOG")) {
            final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.loading_wait), getString(R.string.loading_wait_desc), true);
            setDialog(progressDialog);

            final ExecutorService executor = Executors.newSingleThreadExecutor();
            loadTask = executor.submit(new Runnable() {
                @Override
                public void run() {
                    final ArrayAdapter<?> adapter = createAdapter();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                            if (adapter != null) {
                                listView.setAdapter(adapter);
                            } else {
                                listView.setAdapter(createCursorAdapter());
                            }
                            // The adapter is read back from the list because either branch may
                            // have set it.
                            if (listView.getAdapter().isEmpty()) {
                                listView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            }else{
                                listView.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
            // The submitted load still runs; the worker thread then ends.
            executor.shutdown();
        } else {
            final ArrayAdapter<?> adapter = createAdapter();
            if (adapter != null) {
                listView.setAdapter(adapter);
                if (adapter.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
            } else {
                listView.setAdapter(createCursorAdapter());
                // The field and the value passed to setAdapter are the same object, since
                // createCursorAdapter stores what it returns.
                if (this.adapter.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.timeline_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null && !loadTask.isDone()) {
            loadTask.cancel(true);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Unregistered before the cursor is closed, so the database queues no further refreshes
        // for this activity.
        saver.getDatabase().removeListener(this);
        if (cursor != null) {
            cursor.close();
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterView, android.view.View view, int position, long id) {
        // TimelineAdapter.newView inflates every row, so the view is always this item type, and
        // its key holds the row's package name.
        ListViewImage3lineTextImageItem item = (ListViewImage3lineTextImageItem) view;

        PackageManager pm = getPackageManager();
        // An app with no launch intent returns null and the tap does nothing; bindView hides the
        // last image in the same case.
        Intent in = pm.getLaunchIntentForPackage(item.getKey());
        if (in != null) {
            startActivity(in);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        final ListViewImage3lineTextImageItem item = (ListViewImage3lineTextImageItem) view;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.add_a_word_to_blacklist));
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final android.view.View layout = inflater.inflate(R.layout.adding_blacklist_layout, null, false);

        final android.widget.EditText input = (android.widget.EditText) layout.findViewById(R.id.adding_word);
        // The dialog starts with the row's detail text, which the user can trim to the word to
        // block.
        input.setText(item.getDetail());

        alertBuilder.setView(layout);

        alertBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String newWord = input.getText().toString().trim();
                // Blank or whitespace-only input does nothing.
                if (!newWord.isEmpty()) {
                    SharedPreferences pref = getSharedPreferences("Blacklist", Context.MODE_PRIVATE);
                    // A copy, because the set that getStringSet returns must not be changed.
                    Set<String> blacklist = new HashSet<String>(pref.getStringSet("Blacklist", new HashSet<String>()));
                    // A word already on the list is not written again, but the delete below still
                    // runs.
                    if (!blacklist.contains(newWord)) {
                        blacklist.add(newWord);
                        SharedPreferences.Editor editor = pref.edit();
                        Set<String> newBlackList = new HashSet<String>();
                        newBlackList.addAll(blacklist);
                        editor.putStringSet("Blacklist", newBlackList);
                        editor.apply();
                    }

                    String allPkgName = "com.codococo.timeline.allpackages";
                    // The delete passes the combined-timeline key rather than this screen's
                    // package name, with the new word as the filter argument.
                    saver.getDatabase().deleteEvents(allPkgName, newWord);
                }
            }
        });


        alertBuilder.setNegativeButton(getString(android.R.string.cancel), null);
        Dialog alertDialog = alertBuilder.create();
        setDialog(alertDialog);
        alertDialog.show();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.remove:
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(getString(R.string.remove_title));
                alertBuilder.setMessage(getString(R.string.remove_entries_desc));
                alertBuilder.setPositiveButton("OK", new ClearHistoryListener());
                alertBuilder.setNegativeButton("CANCLE", null);

                Dialog alertDialog = alertBuilder.create();
                setDialog(alertDialog);
                alertDialog.show();
                return true;

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.remove);
        // The remove item is made visible each time the menu is prepared.
        menuItem.setVisible(true);

        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class TimelineAdapter extends CursorAdapter {

        private NotificationSaver saver;

        public TimelineAdapter(Context context, NotificationSaver saver, Cursor c) {
            super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            this.saver = saver;
        }

        @SuppressLint("WrongConstant")
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the layout's root is the item type that bindView and
            // onItemClick cast to.
            View view = inflater.inflate(R.layout.listview_image_3line_text_image_item, null);
            ListViewImage3lineTextImageItem item = (ListViewImage3lineTextImageItem) view;
            return item;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // Values are read through the database's own reader, so column positions are handled
            // only in TimelineDb.
            TimelineEvent event = saver.getDatabase().readEvent(cursor);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(event.getOccurredDate());

            String packageName = event.getPackageName();
            // Uses the default locale's date-time style.
            String dateStr = DateFormat.getDateTimeInstance().format( cal.getTime() );
            String eventDetail = event.getEventDetail();

            ListViewImage3lineTextImageItem item = (ListViewImage3lineTextImageItem) view;
            PackageManager pm1 = getPackageManager();
            Intent in = pm1.getLaunchIntentForPackage(packageName);


            if (in != null) {
                item.findViewById(R.id.last_image).setVisibility(android.view.View.VISIBLE);
            }
            else{
                item.findViewById(R.id.last_image).setVisibility(android.view.View.GONE);
            }

            // the combined timeline shows the app label of each entry
            if (TimelineActivity.this.packageName.equals("com.codococo.timeline.allpackages")) {
                item.setTitle(event.getAppLabel());
                item.setSubTitle(dateStr);
                // An empty detail hides the detail line; rows are recycled, so both branches set
                // visibility explicitly.
                if (!eventDetail.equals("")) {
                    item.findViewById(R.id.detail).setVisibility(android.view.View.VISIBLE);
                    item.setDetail(event.getEventDetail());
                } else {
                    item.findViewById(R.id.detail).setVisibility(android.view.View.GONE);
                }
            } else {
                item.findViewById(R.id.title).setVisibility(android.view.View.GONE);
                item.setSubTitle(dateStr);
                if (!eventDetail.equals("")) {
                    item.findViewById(R.id.detail).setVisibility(android.view.View.VISIBLE);
                    item.setDetail(event.getEventDetail());
                } else {
                    item.findViewById(R.id.detail).setVisibility(android.view.View.GONE);
                }
            }

            Drawable appIcon = null;
            final float scale = TimelineActivity.this.getResources().getDisplayMetrics().density;
            // convert the DP into pixel
            int iconSize = (int)(30 * scale + 0.5f);

            try {
                PackageManager pm = TimelineActivity.this.getPackageManager();
                // A package that is not installed throws NameNotFoundException, leaving appIcon
                // null so the image is cleared below.
                appIcon = pm.getApplicationIcon(pm.getApplicationInfo(packageName, 0));

            } catch (PackageManager.NameNotFoundException ex) {}


            // onItemClick reads this key to find the app to launch.
            item.setKey(packageName);

            if (appIcon != null) {
                ImageView firstImage = (ImageView) view.findViewById(R.id.first_image);
                Bitmap bmap = NotificationAccessHelper.drawableToBitmap(appIcon);
                Bitmap bMapScaled = Bitmap.createScaledBitmap(bmap, iconSize, iconSize, true);
                BitmapDrawable bd = new BitmapDrawable(TimelineActivity.this.getResources(), bMapScaled);
                firstImage.setImageDrawable(bd);
            } else {
                // A recycled row would otherwise keep another app's icon.
                ((ImageView) view.findViewById(R.id.first_image)).setImageDrawable(null);
            }
        }
    }

    class ClearHistoryListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Deletes rows matching this screen's package and filter, then resets the filter for
            // later queries.
            saver.getDatabase().deleteEvents(packageName, filterKey);
            filterKey = "";

            // The refresh is posted, so it runs after this handler returns and swaps in a fresh
            // cursor after the adapter built below.
            onTimelineChanged();

            String dialogMode = getIntent().getStringExtra("DIALOG_MODE");
            // In waiting-dialog mode only the posted refresh updates the list.
            if (dialogMode == null || !dialogMode.equals("SHOW_WAITING_DIALOG")) {
                final ArrayAdapter<?> adapter = createAdapter();
                if (adapter != null) {
                    listView.setAdapter(adapter);
                    if (adapter.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }else{
                        listView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    }
                } else {
                    listView.setAdapter(createCursorAdapter());
                    if (TimelineActivity.this.adapter.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }else{
                        listView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    class CursorRefresher implements Runnable {
        @Override
        public void run() {
            // Before the waiting-dialog load has set the cursor there is nothing to refresh; that
            // load queries the current rows itself. Otherwise the old cursor is closed first.
            if (cursor == null) {
                return;
            }
            cursor.close();
            cursor = saver.getDatabase().queryEvents(packageName, filterKey);
            adapter.changeCursor(cursor);

            if (adapter.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }else{
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }
        }
    }
}
