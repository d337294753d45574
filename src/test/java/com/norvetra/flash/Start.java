package com.norvetra.flash;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.getpebble.android.kit.util.PebbleDictionary;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start. Robolectric plays Android; this class plays the launcher and the Pebble phone app,
 * relaying the watch commands given as -Dwatch=1,3,5,4,2 to the running Serv, and prints what
 * happens. Kept out of the test run by its name: mvn test -Dtest=Start -Dwatch=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private Application app;
    private long start;
    private AlertDialog dialog;
    private int broadcasts;
    private boolean torch;
    private Boolean ad;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        start = SystemClock.uptimeMillis();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent service = shadowOf(app).getNextStartedService();
        print(service.getComponent().getShortClassName() + " started");
        Robolectric.buildService(Serv.class, service).create().startCommand(0, 1);

        int transactionId = 0;
        for (String command : System.getProperty("watch", "").split(",")) {
            PebbleDictionary data = new PebbleDictionary();
            data.addUint32(0, Integer.parseInt(command.trim()));
            Intent intent = new Intent("com.getpebble.action.app.RECEIVE");
            intent.putExtra("uuid", new UUID(0, 0));
            intent.putExtra("transaction_id", ++transactionId);
            intent.putExtra("msg_data", data.toJsonString());
            print("watch sends " + command.trim() + " (transaction " + transactionId + ")");
            app.sendBroadcast(intent);
            report();
            print("x=" + Serv.x + " strobe=" + Serv.strobe);
            for (int ms = 0; ms < 2000; ms += 50) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                report();
            }
        }
    }

    private void open(Intent intent) throws Exception {
        print(intent.getComponent().getShortClassName() + " started");
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(activity, intent).setup();
        report();
    }

    /** Prints what changed since the last report. */
    private void report() throws Exception {
        shadowOf(getMainLooper()).idle();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        if (latest != null && latest != dialog) {
            dialog = latest;
            print("dialog: " + shadowOf(latest).getMessage());
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            if ("com.getpebble.action.app.ACK".equals(sent.get(broadcasts).getAction())) {
                print("ack " + sent.get(broadcasts).getIntExtra("transaction_id", -1));
            }
        }
        if (torch != (Serv.cam != null)) {
            torch = !torch;
            print("torch " + (torch ? "on" : "off"));
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            open(started);
        }
        boolean flag = app.getSharedPreferences("ad", Activity.MODE_PRIVATE).getBoolean("ad", false);
        if (ad == null || ad != flag) {
            ad = flag;
            print("\"ad\" flag " + flag);
        }
    }

    private void print(String line) {
        System.out.println("[" + (SystemClock.uptimeMillis() - start) + " ms] " + line);
    }
}
