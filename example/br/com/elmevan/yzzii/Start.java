/*
 * Runs the app inside Robolectric from one test method: it resolves the launcher activity through
 * the package manager, builds it with setup, moves the paused main looper on by 4 s and reports
 * which activity the splash started. When the push property is set, it stores a login id and
 * starts GCMPushReceiverService with an intent whose extras come from that property. It then waits
 * for the service to stop itself and prints every posted notification, every shared preference and
 * the chat summaries kept in each SQLite table.
 */
package br.com.elmevan.yzzii;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import br.com.elmevan.yzzii.domain.GCMPushReceiverService;
import br.com.elmevan.yzzii.domain.User;
import br.com.elmevan.yzzii.utils.DBController;
import br.com.elmevan.yzzii.utils.SessionManager;

import com.google.gson.Gson;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, with Robolectric as the host; not a test. It launches the launcher activity as
 * Android does, lets the splash's 4 s pass and prints the screen that opened. Given
 * -Dpush="key=value ...", it logs in as -Dlogin (default 1), delivers that push to
 * GCMPushReceiverService through the GCM stand-in, and prints the notification posted and what the
 * push stored. The README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent matches the way the home screen starts an app, with the MAIN action and the
        // LAUNCHER category, and setPackage limits it to this app's own entry point.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first match, so the manifest must declare at least one launcher
        // activity or this throws IndexOutOfBoundsException.
        String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        // Setting the resolved class makes the intent explicit, so the activity receives the same
        // intent a real launch would give it.
        launch.setClassName(app, launcher);
        // setup() drives the activity through create, start, resume and visible, so anything the
        // splash posts to the looper is queued before the clock moves.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launched " + launcher);
        // The paused main looper never advances time on its own; idleFor moves the clock by 4 s
        // and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // getNextStartedActivity returns null when nothing was started, so this line expects the
        // splash to have opened a screen within the 4 s.
        System.out.println("after 4 s it opened " + shadowOf(splash).getNextStartedActivity().getComponent().getClassName()
                + (splash.isFinishing() ? " and finished" : ""));

        String push = System.getProperty("push");
        // Without -Dpush the run ends after the launch report.
        if (push == null) {
            return;
        }
        // The logged-in id comes from -Dlogin and falls back to "1".
        new SessionManager(app).createIdUser(System.getProperty("login", "1"));
        Intent gcm = new Intent(app, GCMPushReceiverService.class).putExtra("from", "gcm");
        // Each whitespace-separated pair becomes a string extra: -Dpush="type=1 id=90" gives
        // type=1 and id=90, and the limit of 2 keeps any later '=' in the value, so "t=a=b" gives
        // "a=b"; a pair without '=' throws at keyValue[1].
        for (String pair : push.trim().split("\\s+")) {
            String[] keyValue = pair.split("=", 2);
            gcm.putExtra(keyValue[0], keyValue[1]);
        }
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, the way the system
        // would.
        GCMPushReceiverService service = Robolectric.buildService(GCMPushReceiverService.class, gcm).create().startCommand(0, 1).get();
        // Polls at most 1000 times at 10 ms, about 10 s in all, and leaves early once the service
        // has called stopSelf.
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        // Runs whatever was posted to the main looper while waiting, so its effects are in place
        // before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(shadowOf(service).isStoppedBySelf() ? "push handled" : "the push service did not finish");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent reads the intent held inside each notification's PendingIntent, which
        // reveals the screen a tap would open.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: title \"" + shadowOf(notification).getContentTitle() + "\", text \""
                    + shadowOf(notification).getContentText() + "\", opens "
                    + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Copying into a TreeMap sorts the keys, so the printed order does not depend on the map's
        // iteration order.
        for (Map.Entry<String, ?> entry : new TreeMap<>(app.getSharedPreferences(SessionManager.PREF_NAME, 0).getAll()).entrySet()) {
            System.out.println("stored " + entry.getKey() + " = " + entry.getValue());
        }
        File summaries = app.getDatabasePath("CHAT_USERSNew");
        if (summaries.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(summaries.getPath(), null, 0);
            // Each table apart from Android's own android_metadata is read as a summary table and
            // handed by name to getSumaryChat.
            Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'android_metadata'", null);
            while (tables.moveToNext()) {
                for (User user : new DBController(app).getSumaryChat(tables.getString(0))) {
                    System.out.println("stored in SQLite " + tables.getString(0) + ": " + new Gson().toJson(user));
                }
            }
            tables.close();
            db.close();
        }
    }
}
