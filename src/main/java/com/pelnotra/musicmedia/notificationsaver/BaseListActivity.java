/*
 * Hosts a list screen whose subclass supplies either an array adapter or, when that returns null,
 * a cursor adapter. onCreate inflates the standard list layout unless customLayout is already
 * true, routes the list's click and long-click callbacks to the subclass, and fills the list. When
 * the launching intent asks for the waiting dialog, the adapter is built on one worker thread
 * behind a progress dialog and attached on the UI thread; otherwise it is built inline. onDestroy
 * cancels a load that is still running, and the shared dialog field is dismissed on pause and on
 * destroy.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ListView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class BaseListActivity extends com.pelnotra.musicmedia.notificationsaver.splashexit.activity.BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Set only in waiting-dialog mode and null otherwise, which is why onDestroy checks for null
     * before cancelling.
     */
    private Future loadTask;

    protected Dialog dialog;
    protected ListView listView;
    /**
     * Read in onCreate before any layout is set, so a subclass that sets its own content view must
     * make this true before calling super.onCreate.
     */
    protected Boolean customLayout = false;

    protected void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Called first; returning null makes the activity fall back to createCursorAdapter. In
     * waiting-dialog mode it runs off the UI thread, so it must not touch views.
     */
    protected abstract ArrayAdapter<?> createAdapter();

    protected abstract CursorAdapter createCursorAdapter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (!customLayout) {
            setContentView(R.layout.sub_activity_listview);

        }
        listView = (ListView) findViewById(R.id.sub_listview);
        if (listView != null) {
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
        }

        String dialogMode = getIntent().getStringExtra("DIALOG_MODE");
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
            } else {
                listView.setAdapter(createCursorAdapter());
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null && !loadTask.isDone()) {
            loadTask.cancel(true);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
