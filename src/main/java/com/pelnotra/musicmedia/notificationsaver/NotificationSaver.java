/*
 * Keeps one process-wide holder for the timeline database and the list of excluded package names,
 * and stores saved notifications as timeline rows. getInstance creates and initialises the holder
 * on first use, and can also start the main service while the static running flag is false. init
 * opens the database and registers for preference changes, so the excluded list is reloaded
 * whenever its key changes. The last package, title, text, event id and date fields are plain
 * holders with no logic here.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NotificationSaver implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created lazily by getInstance; the context given on that first call is the one kept, and
     * TimelineActivity passes the application context.
     */
    public static NotificationSaver instance = null;
    private ArrayList<String> excludedPackages = new ArrayList<String>();

    private SharedPreferences excludePrefs;
    private SharedPreferences defaultPrefs;

    private Boolean initialized = false;

    private Context context;

    private TimelineDb database;
    private Date lastDate = new Date(System.currentTimeMillis());
    private String lastTitle = null;
    private String lastText = null;
    private String lastPackageName = null;
    private String lastEventId = null;
    public static Boolean running = false;



    /**
     * After the first call the context is used only to start the service; with runService true,
     * the service is started on every call while running is false.
     */
    public static NotificationSaver getInstance(Context context, Boolean runService) {
        if (NotificationSaver.instance == null) {
            NotificationSaver.instance = new NotificationSaver();
            NotificationSaver.instance.init(context);
        }

        if (NotificationSaver.instance != null) {
            if (runService && !instance.isRunning()) {
                Intent serviceIntent = new Intent(context, MainService.class);
                context.startService(serviceIntent);
            }
        }

        return NotificationSaver.instance;
    }

    private void loadExcludedPackages() {
        // The default empty set gives an empty exclusion list when nothing is stored yet. The list
        // is cleared and refilled rather than replaced, so a reference from getExcludedPackages
        // sees the new contents.
        Set<String> s = excludePrefs.getStringSet("ExcludingPackages", new HashSet<String>());

        excludedPackages.clear();
        excludedPackages.addAll(s);
    }

    public Boolean isRunning() {
        return running;
    }


    public void init(Context context) {
        // The guard turns repeated calls into no-ops, so listeners are registered and the database
        // opened only once.
        if (!initialized) {
            this.context = context;
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            defaultPrefs.registerOnSharedPreferenceChangeListener(this);



            excludePrefs = this.context.getSharedPreferences("ExcludingPackages", Context.MODE_PRIVATE);
            excludePrefs.registerOnSharedPreferenceChangeListener(this);
            loadExcludedPackages();

            database = new TimelineDb(this.context, null);
            database.open();

            initialized = true;
        }
    }

    /**
     * title is stored as the event extra and detail as the event detail. The time is taken when the event
     * is saved.
     */
    public void saveEvent(Context context,  String packageName, String label, String eventId, String title, String detail, String memo) {
        TimelineEvent event = new TimelineEvent();


        event.setPackageName(packageName);
        event.setAppLabel(label);
        event.setEventId(eventId);
        event.setEventExtra(title);
        event.setEventDetail(detail);
        event.setMemo(memo);
        // The stored time is the moment of saving, not a time supplied by the caller.
        event.setOccurredDate(System.currentTimeMillis());

        database.insertEvent(event);

    }

    public void setLastEventId(String eventId) {
        lastEventId = eventId;
    }

    public void setLastDate(Date date) {
        this.lastDate = date;
    }

    public TimelineDb getDatabase() {
        return database;
    }

    public void setLastPackageName(String packageName) {
        lastPackageName = packageName;
    }

    public String getLastPackageName() {
        return lastPackageName;
    }

    public void setLastTitle(String title) {
        lastTitle = title;
    }

    public String getLastEventId() {
        return lastEventId;
    }

    public String getLastTitle() {
        return lastTitle;
    }

    public void setLastText(String text) {
        lastText = text;
    }

    public String getLastText() {
        return lastText;
    }

    public Date getLastDate() {
        return lastDate;
    }

    public ArrayList<String> getExcludedPackages() {
        return excludedPackages;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Both registered preference files report here, so this key check is what limits reloads
        // to changes of the exclusion set.
        if (key.equals("ExcludingPackages")) {

            loadExcludedPackages();
        }
    }




}
