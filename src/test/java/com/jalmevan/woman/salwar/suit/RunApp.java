/*
 * Helpers that the tests share, to open the launcher screen, wait for it to settle and read its
 * list, plus a run test that prints what the screen shows. launch finds the activity through the
 * manifest, waitForScreen polls the main looper, and rows and text read the TextViews of each row.
 */
package com.jalmevan.woman.salwar.suit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app with Robolectric as its host: opens the launcher activity as a tap on the app's
 * icon does and prints what the screen shows. Not one of the tests; run it with
 * {@code mvn -B test -Dtest=RunApp} while the more-apps stand-in runs (README).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /** Starts the activity that the manifest names as the launcher, as the launcher does. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the manifest's launch intent and hands the same intent to the activity, so the
        // class that opens is whichever one the manifest names.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup brings the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the main looper run until the list's adapter is set or a dialog shows (30 s at most). */
    static ListView waitForScreen(Activity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.listView1);
        // 600 rounds of 50 ms make the 30 s limit. The loop stops early once an adapter is set or
        // any dialog shows; on timeout the list comes back as it is, with its adapter possibly
        // still null.
        for (int i = 0; i < 600 && list.getAdapter() == null
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            // The sleep gives background threads time to post their results, and idle then runs
            // what they posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Each row the list shows, as "name - description", top to bottom. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Counts only the rows the list has laid out as child views, so rows off screen are left
        // out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.appname) + " - " + text(row, R.id.appdescription));
        }
        return rows;
    }

    @Test
    public void run() throws Exception {
        Activity activity = launch();
        ListView list = waitForScreen(activity);
        System.out.println("Button: " + ((Button) activity.findViewById(R.id.btnyes)).getText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when the screen reached its list without showing an alert.
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        }
        for (String row : rows(list)) {
            System.out.println("Row: " + row);
        }
    }
}
