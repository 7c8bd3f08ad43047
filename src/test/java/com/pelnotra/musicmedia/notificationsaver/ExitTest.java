/*
 * setUp starts a fresh HttpServer on a free port and points AppConfig's two list URLs at it. It
 * also resets the lists to the noApps sentinel and the links to null, then sets up Home_Activity.
 * openExit presses back on Home and builds ExitActivity from the intent Home started for a result,
 * and awaitLoads idles the main looper until both lists have been replaced. The tests cover the
 * online and stored-response paths, failing lists, reloading on connectivity, the yes and no
 * buttons, the rate prompt and the privacy link. AppConfig's fields are static, which is why setUp
 * resets them and tearDown drains loads still in flight.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnotra.musicmedia.notificationsaver.splashexit.activity.ExitActivity;
import com.pelnotra.musicmedia.notificationsaver.splashexit.activity.WebActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import model.AppInfo;
import util.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The exit screen against a promo-list server on 127.0.0.1 that serves stubs/promo, its URLs
 * pointed at the server's port; any other path answers 404.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private HttpServer server;
    private String base;
    private Home_Activity home;
    /**
     * A shared sentinel: awaitLoads ends only when AppConfig's lists are no longer this exact
     * object, whatever their content.
     */
    private final ArrayList<AppInfo> noApps = new ArrayList<AppInfo>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The request path maps onto the stubs/promo folder under the working directory,
                // so a request for /exit_apps.json reads stubs/promo/exit_apps.json.
                File file = new File("stubs/promo" + exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                // The JSON stubs name AppConfig's default server prefix; rewriting it to base
                // makes their links point at this server's port.
                if (file.getName().endsWith(".json")) {
                    body = new String(body, "UTF-8").replace("http://127.0.0.1:8080/", base).getBytes("UTF-8");
                }
                // A length of -1 tells HttpServer there is no body, which covers the 404 case and
                // an empty file.
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // AppConfig is static and outlives each test, so every field the exit screen reads is
        // reset here.
        AppConfig.exitAppsUrl = base + "exit_apps.json";
        AppConfig.splashAppsUrl = base + "splash_apps.json";
        AppConfig.exitApps = noApps;
        AppConfig.splashApps = noApps;
        AppConfig.accountLink = null;
        AppConfig.privacyLink = null;
        home = Robolectric.setupActivity(Home_Activity.class);
    }

    // Lets the loads still running hand back here, not in the next test.
    @After
    public void tearDown() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
    }

    private ExitActivity openExit() {
        home.onBackPressed();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // Robolectric does not launch the intent Home started for a result, so the test builds the
        // activity from it.
        return Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
    }

    // Runs the main looper until both lists' responses have been handed back, which replaces
    // AppConfig's lists.
    private void awaitLoads() throws InterruptedException {
        // This runs at most 500 rounds of 20 ms, about ten seconds. Reaching the cap is not a
        // failure by itself; the assertions that follow decide.
        for (int i = 0; i < 500 && (AppConfig.exitApps == noApps || AppConfig.splashApps == noApps); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static ArrayList<String> names(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes AppConfig.isNetworkAvailable false, and a connected Wi-Fi
        // NetworkInfo makes it true.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void backPressOnHomeShowsBothPromoListsFromTheServer() throws Exception {
        ExitActivity exit = openExit();
        awaitLoads();
        assertEquals(View.VISIBLE, visibility(exit, R.id.my_creation_apps_layout));
        assertEquals(View.VISIBLE, visibility(exit, R.id.horizontal_recycler));
        // The exit stub lists three apps for the grid and the splash stub lists two for the row;
        // names counts only laid-out rows.
        assertEquals(3, names(exit, R.id.gvAppList).size());
        assertTrue(names(exit, R.id.gvAppList).contains("Weather Now"));
        assertEquals(2, names(exit, R.id.rv_splash_apps).size());
        assertTrue(names(exit, R.id.rv_splash_apps).contains("Music Box"));

        RecyclerView grid = (RecyclerView) exit.findViewById(R.id.gvAppList);
        grid.getChildAt(0).performClick();
        // The first grid row's click starts the store page for com.example.quicknotes.
        assertEquals("market://details?id=com.example.quicknotes", shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineTheStoredResponsesFillTheLists() throws Exception {
        openExit();
        awaitLoads();
        // The first visit stored both responses. Clearing the lists and the link and stopping the
        // server forces the second visit to rebuild them from storage.
        AppConfig.exitApps = noApps;
        AppConfig.splashApps = noApps;
        AppConfig.privacyLink = null;
        server.stop(0);
        setOnline(false);

        // There is no awaitLoads here: the lists must already be filled when setup returns, and
        // the privacy link must come back from the stored response.
        ExitActivity exit = openExit();
        assertEquals(3, names(exit, R.id.gvAppList).size());
        assertEquals(2, names(exit, R.id.rv_splash_apps).size());
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/privacy.html", AppConfig.privacyLink);
    }

    @Test
    public void anEmptyOrFailedListKeepsItsSectionHidden() throws Exception {
        // missing.json answers 404, so the download fails, and privacy.html answers 200 with HTML,
        // so the JSON parse fails.
        AppConfig.exitAppsUrl = base + "missing.json";
        AppConfig.splashAppsUrl = base + "privacy.html";
        ExitActivity exit = openExit();
        awaitLoads();
        assertEquals(View.GONE, visibility(exit, R.id.my_creation_apps_layout));
        assertEquals(View.GONE, visibility(exit, R.id.horizontal_recycler));
    }

    @Test
    public void connectivityChangeReloadsTheLists() throws Exception {
        setOnline(false);
        ExitActivity exit = openExit();
        assertEquals(View.GONE, visibility(exit, R.id.my_creation_apps_layout));

        setOnline(true);
        // With the network back, this broadcast must lead to a reload, which the section turning
        // visible confirms.
        exit.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitLoads();
        assertEquals(View.VISIBLE, visibility(exit, R.id.my_creation_apps_layout));
    }

    @Test
    public void noStaysOnHomeAndTheThankYouExitFinishesHome() {
        ExitActivity exit = openExit();
        exit.findViewById(R.id.btnNo).performClick();
        assertTrue(exit.isFinishing());
        // The rate prompt due a second after opening is not shown on the closed screen.
        Dialog latest = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog() == latest);
        // Robolectric does not pass a result between activities, so the test hands Home the exit
        // screen's result code itself.
        shadowOf(home).receiveResult(new Intent(home, ExitActivity.class), shadowOf(exit).getResultCode(), null);
        assertFalse(home.isFinishing());

        exit = openExit();
        exit.findViewById(R.id.btnYes).performClick();
        Dialog thankYou = ShadowDialog.getLatestDialog();
        assertTrue(thankYou.isShowing());
        thankYou.findViewById(R.id.send_feedback).performClick();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(exit).getNextStartedActivity().getDataString());
        // exit_dialog finishes the exit screen with RESULT_OK, and only that result makes Home
        // finish too.
        thankYou.findViewById(R.id.exit_dialog).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        shadowOf(home).receiveResult(new Intent(home, ExitActivity.class), Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateDialogShowsAfterASecondUntilRated() {
        ExitActivity exit = openExit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // ic_close only dismisses, so the next exit screen prompts again; ic_rate also opens the
        // store page for the app's own package.
        rate.findViewById(R.id.ic_close).performClick();
        assertFalse(rate.isShowing());

        exit = openExit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.ic_rate).performClick();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(exit).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());

        openExit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The latest dialog is still the one rated above, so once the app is rated no new prompt
        // appears.
        assertTrue(ShadowDialog.getLatestDialog() == rate);
    }

    @Test
    public void privacyIconOpensTheLinkOrToastsWithoutOne() throws Exception {
        setOnline(false);
        // While offline, the privacy icon only shows a toast.
        openExit().findViewById(R.id.txtPrivacyPolicy).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());

        setOnline(true);
        ExitActivity exit = openExit();
        awaitLoads();
        exit.findViewById(R.id.txtPrivacyPolicy).performClick();
        Intent web = shadowOf(exit).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // setContentView placed the WebView as the only child of the content frame.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(base + "privacy.html", shadowOf(view).getLastLoadedUrl());
    }
}
