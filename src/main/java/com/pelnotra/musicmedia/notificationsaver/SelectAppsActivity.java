/*
 * Shows every installed app with a checkbox so the user can pick packages to exclude from
 * recording, and saves the picks in the "ExcludingPackages" preferences file. onCreate builds the
 * list through loadAppList, either directly or on a single worker thread behind a progress dialog,
 * and attaches the adapter on the UI thread. loadAppList fills appEntries and excludedPackages,
 * which AppListAdapter and onCheckedChanged then share. Row 0 is a master switch saved as a
 * boolean; while it is on, app rows show checked and disabled, and per-app changes are ignored.
 * Each row's TCheckBox carries its package name as key, so onCheckedChanged knows which package to
 * add or remove.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.h_2;
import com.facebook.ads.k_2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The activity is its own row listener: the adapter casts its context back to this class to
 * register it on every checkbox.
 */
public class SelectAppsActivity extends com.pelnotra.musicmedia.notificationsaver.splashexit.activity.BaseActivity
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Apps in display order, with already excluded ones first; list position p maps to index p - 1
	 * because row 0 is the master switch.
	 */
	private ArrayList<AppEntry> appEntries;
	/**
	 * In-memory copy of the saved set; setPackageExcluded keeps it free of duplicates, and the
	 * whole list is written back on each change.
	 */
	private ArrayList<String> excludedPackages;
	private AppListAdapter adapter;
	protected ListView listView;
	/**
	 * Read from the intent; only "SelectAppsToExcludeFromRecording" reads or writes preferences,
	 * and any other mode shows every row checked and disabled.
	 */
	private String selectionMode;
	Context activityContext;

	Typeface typeface;
	protected Dialog dialog;
	private Future loadTask;
	protected Boolean loadingFlag = false;

	protected void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Adds the package when excluded is true and removes it otherwise; adding an existing package
	 * or removing a missing one changes nothing.
	 */
	private void setPackageExcluded(Boolean excluded, String packageName) {
		if (!excluded) {
			for (String element : excludedPackages) {
				if (element.equals(packageName)) {
					// Breaking right after the removal ends the for-each before its iterator can
					// notice the list was changed.
					excludedPackages.remove(packageName);
					break;
				}
			}
		} else {
			if (!excludedPackages.contains(packageName)) excludedPackages.add(packageName);
		}
	}

	protected ArrayAdapter<AppEntry> loadAppList() {
		Set<String> loadList = null;
		// In any other mode nothing is loaded, so every app lands in the not-excluded group.
		if (selectionMode.equals("SelectAppsToExcludeFromRecording")) {
			SharedPreferences sharedPrefs = getSharedPreferences("ExcludingPackages",
					Context.MODE_PRIVATE);
			loadList = sharedPrefs.getStringSet("ExcludingPackages", null);
		}
		excludedPackages = new ArrayList<String>();
		if (loadList != null) {
			excludedPackages.addAll(loadList);
		}
		appEntries = new ArrayList<AppEntry>();
		ArrayList<AppEntry> tempEntries = new ArrayList<AppEntry>();
		ArrayList<AppEntry> excludedEntries = new ArrayList<AppEntry>();
		ArrayList<AppEntry> notExcludedEntries = new ArrayList<AppEntry>();

		PackageManager manager = getPackageManager();
		List<ApplicationInfo> packages = manager.getInstalledApplications(0);

		// A label and an icon are fetched for every installed app, which is why onCreate can run
		// this off the UI thread.
		for (ApplicationInfo packageInfo : packages) {
			String appName = manager.getApplicationLabel(packageInfo).toString();
			String packageName = packageInfo.packageName;
			Drawable icon = manager.getApplicationIcon(packageInfo);
			if (excludedPackages.contains(packageName)) {
				excludedEntries.add(new AppEntry(appName, packageName, icon));
				continue;
			}
			notExcludedEntries.add(new AppEntry(appName, packageName, icon));
		}

		// Already excluded apps are listed first, each group sorted by name
		Collections.sort(excludedEntries, nameComparator);
		tempEntries.addAll(excludedEntries);
		Collections.sort(notExcludedEntries, nameComparator);
		tempEntries.addAll(notExcludedEntries);
		appEntries.addAll(tempEntries);
		// Built empty with resource 0; getCount and getView read appEntries directly, so this must
		// run after appEntries is filled.
		adapter = new AppListAdapter(this, 0);
		return adapter;
	}

	protected CursorAdapter createFallbackAdapter() {
		return null;
	}

	/**
	 * Handles the master switch (key "USE_ALL_APPS_CHECKBOX") and per-app rows, whose key is a
	 * package name.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		SharedPreferences sharedPrefs = getSharedPreferences("ExcludingPackages",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		TCheckBox checkBox = (TCheckBox) buttonView;
		if (checkBox.getKey().equals("USE_ALL_APPS_CHECKBOX")) {
			if (selectionMode.equals("SelectAppsToExcludeFromRecording")) {
				editor.putBoolean(getString(R.string.KeyExcludeAllInstalledAppsFromRecording), isChecked);
			}
			editor.apply();
			// Redraws all rows so they pick up the new checked and enabled state from the saved
			// flag.
			adapter.notifyDataSetChanged();
			return;
		}
		Boolean allAreExcluded;
		if (selectionMode.equals("SelectAppsToExcludeFromRecording")) {
			allAreExcluded = sharedPrefs.getBoolean(getString(R.string.KeyExcludeAllInstalledAppsFromRecording),
					getResources().getBoolean(R.bool.ValExcludeAllInstalledAppsFromRecording));
		} else {
			allAreExcluded = false;
		}
		// While everything is excluded, per-app toggles are not saved, so the stored list stays as
		// it was for when the switch goes off.
		if (allAreExcluded) {
			return;
		}
		String packageName = checkBox.getKey();
		if (selectionMode.equals("SelectAppsToExcludeFromRecording")) {
			setPackageExcluded(isChecked, packageName);
			// The full set is rewritten on each toggle, so checking a third package saves a set of
			// three.
			Set<String> saveList = new HashSet<String>();
			saveList.addAll(excludedPackages);
			editor.putStringSet("ExcludingPackages", saveList);
			editor.apply();
		}
	}

	private LinearLayout adContainer;
	private RelativeLayout adProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		selectionMode = getIntent().getStringExtra("SELECTION_MODE");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manager);

		adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
		loadNativeAd(adContainer);

		adProgress = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
		adProgress.setVisibility(View.VISIBLE);

		// Hides the progress overlay after 5000 ms whatever the ads do.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				adProgress.setVisibility(View.GONE);
			}
		}, 5000);
		loadAds();

		activityContext = this;
		Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
		typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

		listView = (ListView) findViewById(R.id.sub_listview);
		if (listView != null) {
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
		}
		String dialogMode = getIntent().getStringExtra("DIALOG_MODE");
		// With "SHOW_WAITING_DIALOG" the list loads in the background; otherwise it loads on the
		// UI thread before onCreate returns.
		if (dialogMode != null && dialogMode.equals("SHOW_WAITING_DIALOG")) {
			final ProgressDialog progressDialog = ProgressDialog.show(SelectAppsActivity.this,
					getString(R.string.loading_wait), getString(R.string.loading_wait_desc), true);
			setDialog(progressDialog);
			ExecutorService executor = Executors.newSingleThreadExecutor();
			loadTask = executor.submit(new Runnable() {

				@Override
				public void run() {
					// Runs on the worker thread and replaces appEntries and excludedPackages
					// there.
					final ArrayAdapter<AppEntry> adapter = loadAppList();
					// Closing the dialog and setting the adapter are view operations, so they are
					// posted to the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.cancel();
							if (adapter != null) {
								listView.setAdapter(adapter);
							} else {
								listView.setAdapter(createFallbackAdapter());
							}
						}
					});
				}
			});
			// The submitted load still runs; the worker thread then ends.
			executor.shutdown();

		} else {
			final ArrayAdapter<AppEntry> adapter = loadAppList();
			if (adapter != null) {
				listView.setAdapter(adapter);
			} else {
				listView.setAdapter(createFallbackAdapter());
			}
		}

	}

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts a load still running when the activity goes away.
		if (loadTask != null && !loadTask.isDone()) {
			loadTask.cancel(true);
		}
		// Dismissing here keeps the dialog from outliving the activity's window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Row 0 flips the master checkbox; the change goes through onCheckedChanged, which saves
		// the flag.
		if (position == 0) {
			CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
			cb.setChecked(!cb.isChecked());
			return;
		}
		SharedPreferences sharedPrefs = getSharedPreferences("ExcludingPackages",
				Context.MODE_PRIVATE);
		Boolean allAreExcluded;
		if (selectionMode.equals("SelectAppsToExcludeFromRecording")) {
			allAreExcluded = sharedPrefs.getBoolean(getString(R.string.KeyExcludeAllInstalledAppsFromRecording),
					getResources().getBoolean(R.bool.ValExcludeAllInstalledAppsFromRecording));
		} else {
			allAreExcluded = false;
		}
		if (allAreExcluded) {
			return;
		}

		// Flipping the row's checkbox fires onCheckedChanged, which saves the package change.
		clickedCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
		Boolean isChecked = !clickedCheckBox.isChecked();
		clickedCheckBox.setChecked(isChecked);

	}

	private CheckBox clickedCheckBox;

	public static class AppEntry {
		public final String label, packageName;
		public final Drawable icon;

		public AppEntry(String label, String packageName, Drawable icon) {
			this.label = label;
			this.packageName = packageName;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Orders by label ignoring case, so "alpha" sorts before "Beta" and "beta" ties with "Beta".
	 */
	private static final Comparator<AppEntry> nameComparator = new NameComparator();

	static class NameComparator implements Comparator<AppEntry> {
		private final Collator collator = Collator.getInstance();

		public int compareNames(AppEntry object1, AppEntry object2) {
			return object1.label.compareToIgnoreCase(object2.label);
		}

		@Override
		public int compare(AppEntry object1, AppEntry object2) {
			return compareNames(object1, object2);
		}
	}

	/**
	 * Returning false leaves long presses unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	/**
	 * Shares appEntries, excludedPackages and typeface with the activity and reads the master flag
	 * again on each getView.
	 */
	private class AppListAdapter extends ArrayAdapter<AppEntry> {
		TCheckBox checkBox;
		TextView titleText;

		public AppListAdapter(Context context, int resource) {
			super(context, resource);

		}

		// One extra row on top for the "all apps" switch
		@Override
		public int getCount() {
			return appEntries.size() + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SharedPreferences sharedPrefs = getSharedPreferences("ExcludingPackages",
					Context.MODE_PRIVATE);
			Boolean allAreExcluded;
			if (selectionMode.equals("SelectAppsToExcludeFromRecording")) {
				allAreExcluded = sharedPrefs.getBoolean(getString(R.string.KeyExcludeAllInstalledAppsFromRecording),
						getResources().getBoolean(R.bool.ValExcludeAllInstalledAppsFromRecording));

			} else {
				// Outside exclude mode rows are forced checked and disabled.
				allAreExcluded = true;
			}

				View view;
				if (convertView == null) {
					view = LayoutInflater.from(getContext()).inflate(R.layout.listview_2line_text_checkbox_item, parent,
							false);
				} else {
					// A recycled row still holds the previous row's icon.
					view = convertView;
					// Free the icon bitmaps of the recycled row
					TextView text = (TextView) view.findViewById(R.id.title_text);
					Drawable[] drawables = text.getCompoundDrawables();
					for (Drawable drawable : drawables) {
						if (drawable instanceof BitmapDrawable) {
							Bitmap b = ((BitmapDrawable) drawable).getBitmap();
							if (b != null && !b.isRecycled()) {
								b.recycle();
							}
						}
					}
				}

				Bitmap icon = BitmapFactory
						.decodeResource(getResources(), R.drawable.allicon);
				if (position == 0) {
					titleText = (TextView) view.findViewById(R.id.title_text);
					titleText.setText(getString(R.string.exclude_all_apps));
					// Adding 0.1 before truncating keeps 30 dp from losing a pixel; with density
					// 1.5 this is 45.1, giving 45 px.
					int width = (int) ((getResources().getDisplayMetrics().density * 30) + 0.1f);
					int height = (int) ((getResources().getDisplayMetrics().density * 30f) + 0.1f);
					titleText.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),
							Bitmap.createScaledBitmap(icon, width, height, true)), null, null, null);
					int padding = (int) ((getResources().getDisplayMetrics().density * 30f) + 0.1f);
					titleText.setCompoundDrawablePadding(padding);
					titleText.setTypeface(typeface);
					checkBox = (TCheckBox) view.findViewById(R.id.checkbox);
					checkBox.setKey("USE_ALL_APPS_CHECKBOX");
					checkBox.setChecked(allAreExcluded);
					checkBox.setOnCheckedChangeListener((SelectAppsActivity) this.getContext());
					view.setBackgroundResource(R.drawable.round_bg1);
					return view;
				}

					view.setBackgroundResource(R.drawable.round_bg);

					// Position 1 shows appEntries.get(0).
					AppEntry entry = appEntries.get(position - 1);
					checkBox = (TCheckBox) view.findViewById(R.id.checkbox);

				// Disabled while the master switch is on, so single apps cannot be changed.
				checkBox.setEnabled(!allAreExcluded);

				checkBox.setKey(entry.packageName);
				checkBox.setOnCheckedChangeListener((SelectAppsActivity) this.getContext());
				titleText = (TextView) view.findViewById(R.id.title_text);
				titleText.setText(entry.toString());
				titleText.setTypeface(typeface);
				// At density 3.0 the icon is 150 px square (50 dp) with 30 px padding (10 dp).
				int width = (int) ((getResources().getDisplayMetrics().density * 50) + 0.1f);
				int height = (int) ((getResources().getDisplayMetrics().density * 50f) + 0.1f);
				int padding = (int) ((getResources().getDisplayMetrics().density * 10) + 0.1f);
				titleText.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),
						Bitmap.createScaledBitmap(NotificationAccessHelper.drawableToBitmap(appEntries.get(position - 1).icon),
								width, height, true)),
						null, null, null);
				titleText.setCompoundDrawablePadding(padding);

				// The font scale is applied here, so the size is given in dp: with fontScale 1.25
				// this is 20 dp, the same as 16 sp.
				float textSizeDp = (16 * getResources().getConfiguration().fontScale);
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
				titleText.setTypeface(typeface);

				// A row is checked when the master switch is on or its package is in the loaded
				// list.
				if (allAreExcluded || excludedPackages.contains(entry.packageName)) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}

			return view;
		}
	}

	/**
	 * Also closes the loading dialog when the activity is paused mid-load.
	 */
	@Override
	public void onPause() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPause();
	}


	private h_2 interstitialAd;

	/**
	 * Creates the ad object, sets its listener, then starts it with a().
	 */
	private void loadAds() {

		interstitialAd = new h_2(this, getString(R.string.fb_inter));

		interstitialAd.setAdListener(new k_2() {
			@Override
			public void a(Ad ad) {
				// Returns early unless b() is true; otherwise hides the overlay before calling
				// c().
				if (interstitialAd != null) {
					if (!interstitialAd.b())
						return;
					adProgress.setVisibility(View.GONE);

					interstitialAd.c();

				}
			}

			@Override
			public void onError(Ad ad, AdError error) {
				// After an error the overlay still goes away, 2000 ms later.
				Log.i("hr", "onError:n " + error.a() + " " + error.b());

				new Handler().postDelayed(new Runnable() {
					public void run() {
						adProgress.setVisibility(View.GONE);
					}
				}, 2000);
			}

			@Override
			public void b(Ad ad) {
			}

			@Override
			public void e(Ad ad) {
			}

			@Override
			public void c(Ad ad) {

			}

			@Override
			public void d(Ad ad) {

			}
		});

		interstitialAd.a();
	}
}
