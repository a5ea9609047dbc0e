/*
 * Drives the launcher screen under Robolectric against MoreAppsServer and checks the list it
 * fills, the offline alert, the store dialog on a row tap, and how Yes and Back hand on to
 * FolderActivity. A test that needs data calls serve first, which writes the reply to a temporary
 * file and starts the server on port 80; stopServer runs after every test so that the next test
 * can bind that port again. Screens are opened with RunApp.launch and awaited with waitForScreen.
 * Tasks that clicks queue on the main looper are run by idle before any assertion reads their
 * effects.
 */
package com.jalmevan.woman.salwar.suit;

import static com.jalmevan.woman.salwar.suit.RunApp.launch;
import static com.jalmevan.woman.salwar.suit.RunApp.text;
import static com.jalmevan.woman.salwar.suit.RunApp.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.jalmevan.woman.salwar.suit.TapToStartActivity.AdData;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import moreapps.MoreAppsServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class More_ActivityTest {

    /**
     * Three well-formed entries, A, B and C; the screen shows each one as "name - description",
     * for example "A - About A".
     */
    private static final String APPS = "{\"data\":[" + app("A", "com.example.a") + ","
            + app("B", "com.example.b") + "," + app("C", "com.example.c") + "]}";

    /**
     * Holds each test's reply file and deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * JUnit makes a new instance for each test, so this is null in every test until serve is
     * called, and nothing listens on port 80 before then.
     */
    private HttpServer server;

    /**
     * Gives every entry all four fields, and derives the package from the name, so "B" gives
     * "com.example.b"; the last test leaves app_icon out of one entry.
     */
    private static String app(String name, String packagename) {
        return "{\"app_name\":\"" + name + "\",\"app_desc\":\"About " + name + "\",\"package_name\":\""
                + packagename + "\",\"app_icon\":\"http://moreapps.example/" + name + ".png\"}";
    }

    /** The more-apps stand-in, answering with the given reply. */
    private void serve(String reply) throws Exception {
        // Stops any earlier server first, because a second server cannot bind port 80 while the
        // first one holds it.
        stopServer();
        Path apps = folder.newFile().toPath();
        Files.write(apps, reply.getBytes(StandardCharsets.UTF_8));
        server = MoreAppsServer.start(apps, 80);
    }

    @After
    public void stopServer() {
        // Null when the test never called serve.
        if (server != null) {
            // A delay of 0 stops the server without waiting for exchanges that are still open.
            server.stop(0);
        }
    }

    /**
     * Sorting makes the comparison independent of the order the screen gives the apps.
     */
    private static List<String> sortedRows(ListView list) {
        List<String> rows = RunApp.rows(list);
        Collections.sort(rows);
        return rows;
    }

    /**
     * Runs every task queued on the main looper, such as dialog and click handlers, so their
     * effects are visible to the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsEveryAppFromTheServer() throws Exception {
        serve(APPS);
        ListView list = waitForScreen(launch());
        List<String> expected = Arrays.asList("A - About A", "B - About B", "C - About C");
        assertEquals(expected, sortedRows(list));
        // The same three entries must also be kept in AdData's exit list, not only shown on
        // screen.
        List<String> kept = new ArrayList<>();
        for (AdData ad : AdData.getArrAdDataExit()) {
            kept.add(ad.getApp_name() + " - " + ad.getApp_desc());
        }
        Collections.sort(kept);
        assertEquals(expected, kept);
    }

    @Test
    public void offlineShowsAlertAndFetchesNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, ConnectivityManager reports the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Activity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert !", shadowOf(dialog).getTitle().toString());
        assertEquals("Please Check Internet Connection!!!!", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The pause and idle give any work that the click started time to finish; the adapter must
        // still be unset afterwards.
        Thread.sleep(300);
        idle();
        assertFalse(dialog.isShowing());
        assertNull(((ListView) activity.findViewById(R.id.listView1)).getAdapter());
    }

    @Test
    public void tappingARowAsksThenOpensTheStore() throws Exception {
        serve(APPS);
        Activity activity = launch();
        ListView list = waitForScreen(activity);
        // Reads row 1 rather than assuming which app it shows, then rebuilds the package the way
        // app does, for example "B" gives "com.example.b".
        String name = text(list.getChildAt(1), R.id.appname);
        String packagename = "com.example." + name.toLowerCase();
        // With checkActivities on, startActivity throws unless a registered activity resolves the
        // intent, so at first only the web URI can be opened.
        shadowOf(activity.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + packagename);
        Uri market = Uri.parse("market://details?id=" + packagename);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, web), handler("browser"));

        // Nothing handles market: here, so Yes opens the web page.
        AlertDialog dialog = tap(list, 1);
        assertEquals(name, shadowOf(dialog).getTitle().toString());
        assertEquals("Are you sure you want to open " + name + " in Play Store?",
                shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());

        // Once a handler for market: exists, Yes opens the market URI instead of the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, market), handler("store"));
        click(tap(list, 1), AlertDialog.BUTTON_POSITIVE);
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());

        dialog = tap(list, 1);
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // No closes the dialog and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static AlertDialog tap(ListView list, int position) {
        // Passes the position as the id too, then runs the click's tasks so that its dialog is
        // showing.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * A minimal resolver entry; the package manager only needs some handler to report.
     */
    private static ResolveInfo handler(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void yesButtonOpensFolderActivityAndFinishes() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.btnyes).performClick();
        assertOpensFolderAndFinishes(activity);
    }

    @Test
    public void backOpensFolderActivityAndFinishes() throws Exception {
        Activity activity = launch();
        activity.onBackPressed();
        assertOpensFolderAndFinishes(activity);
    }

    /**
     * Both ways out must start FolderActivity and finish this screen.
     */
    private static void assertOpensFolderAndFinishes(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badRepliesLeaveTheListEmptyAndAFaultyEntryEndsIt() throws Exception {
        // Server unreachable: nothing listens on its port.
        assertEquals(0, waitForScreen(launch()).getAdapter().getCount());

        // The server takes the connection and never answers: the fetch gives up and the list is set.
        try (ServerSocket silent = new ServerSocket(80)) {
            // The try closes the socket, so port 80 is free again for serve below.
            assertEquals(0, waitForScreen(launch()).getAdapter().getCount());
        }

        // A reply that is not JSON also leaves a set adapter with no rows.
        serve("<html>not JSON</html>");
        assertEquals(0, waitForScreen(launch()).getAdapter().getCount());

        // The second entry lacks app_icon: the parse ends there and keeps the first.
        serve("{\"data\":[" + app("A", "com.example.a") + ",{\"app_name\":\"B\",\"app_desc\":\"\","
                + "\"package_name\":\"com.example.b\"}," + app("C", "com.example.c") + "]}");
        // C is well formed but is still missing, because the parse stops at B.
        assertEquals(Collections.singletonList("A - About A"), sortedRows(waitForScreen(launch())));
    }
}
