package com.norvetra.flash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import com.getpebble.android.kit.util.PebbleDictionary;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FlashTest {
    private Application app;
    private String[] savedProxy;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Serv.cam = null;
        Serv.strobe = false;
        Serv.x = 650;
        savedProxy = new String[] {System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};
    }

    @After
    public void restoreProxy() {
        proxy(savedProxy[0], savedProxy[1]);
    }

    /** Points the JVM's HTTP proxy, which the ad-blocker probe goes through, at host:port. */
    private static void proxy(String host, String port) {
        String[][] properties = {{"http.proxyHost", host}, {"http.proxyPort", port}};
        for (String[] property : properties) {
            if (property[1] == null) {
                System.clearProperty(property[0]);
            } else {
                System.setProperty(property[0], property[1]);
            }
        }
    }

    private boolean adFlag() {
        return app.getSharedPreferences("ad", Context.MODE_PRIVATE).getBoolean("ad", false);
    }

    private void startServ() {
        Robolectric.buildService(Serv.class).create().startCommand(0, 1);
    }

    /** Plays the Pebble phone app delivering a watch message; null sends an empty dictionary. */
    private void watch(Integer value) {
        PebbleDictionary data = new PebbleDictionary();
        if (value != null) {
            data.addUint32(0, value);
        }
        Intent intent = new Intent("com.getpebble.action.app.RECEIVE");
        intent.putExtra("uuid", new UUID(0, 0));
        intent.putExtra("transaction_id", 42);
        intent.putExtra("msg_data", data.toJsonString());
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private boolean torchOn() {
        return Serv.cam != null && shadowOf(Serv.cam).isPreviewing()
                && Camera.Parameters.FLASH_MODE_TORCH.equals(Serv.cam.getParameters().getFlashMode());
    }

    @Test
    public void openingTheAppShowsTheNoticeAndStartsServ() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();

        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Flash currently has no settings"));
        assertEquals(Serv.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootStartsServ() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();

        assertEquals(Serv.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void commandOneIsAckedAndLightsTheTorch() {
        startServ();
        watch(1);

        assertEquals(42, broadcasts("com.getpebble.action.app.ACK").get(0).getIntExtra("transaction_id", -1));
        assertTrue(torchOn());
    }

    @Test
    public void emptyOrUnknownCommandsAreAckedAndDoNothing() {
        startServ();
        watch(null);
        watch(7);

        assertEquals(2, broadcasts("com.getpebble.action.app.ACK").size());
        assertNull(Serv.cam);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void commandTwoReleasesTheTorchAndOpensTheAd() {
        startServ();
        watch(2);
        assertNull(shadowOf(app).getNextStartedActivity());

        watch(1);
        watch(2);

        assertNull(Serv.cam);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void strobeAlternatesEveryXAndStopsOnFour() {
        startServ();
        watch(5);
        watch(5);
        watch(6);
        watch(3);
        assertEquals(700, Serv.x);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(699));
        assertNull(Serv.cam);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(torchOn());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(Serv.cam);

        watch(4);
        assertEquals(650, Serv.x);
        assertFalse(Serv.strobe);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(Serv.cam);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void adActivityShowsTheBanner() {
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();

        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void suspectedAdBlockerHoldsTheTorchUntilAnsweredYes() throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            byte[] line = "reachable\n".getBytes();
            exchange.sendResponseHeaders(200, line.length);
            exchange.getResponseBody().write(line);
            exchange.close();
        });
        web.start();
        try {
            proxy("127.0.0.1", String.valueOf(web.getAddress().getPort()));
            boolean[] blocked = {false};
            new AdLis() {
                @Override
                public void onAdBlocked() {
                    blocked[0] = true;
                }
            }.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR + 1);
            assertFalse(blocked[0]);

            Robolectric.buildActivity(AdActivity.class).setup();
            shadowOf(getMainLooper()).idle();
            assertTrue(adFlag());
        } finally {
            web.stop(0);
        }

        startServ();
        watch(1);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("AdBlocker was detected, did you remove it?", shadowOf(question).getMessage().toString());
        assertNull(Serv.cam);

        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(adFlag());
        watch(1);
        assertTrue(torchOn());
    }

    @Test
    public void failedProbeLeavesTheFlag() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        proxy("127.0.0.1", String.valueOf(closedPort));

        Robolectric.buildActivity(AdActivity.class).setup();
        shadowOf(getMainLooper()).idle();

        assertFalse(adFlag());
    }

    @Test
    public void messagesGoToTheWatchOneAtATime() {
        startServ();
        PebbleDictionary first = new PebbleDictionary();
        first.addString(1, "first");
        PebbleDictionary second = new PebbleDictionary();
        second.addString(1, "second");
        Serv.msgManager.offer(first);
        Serv.msgManager.offer(second);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, broadcasts("com.getpebble.action.app.SEND").size());

        Intent reply = new Intent("com.getpebble.action.app.RECEIVE_NACK");
        reply.putExtra("uuid", new UUID(0, 0));
        app.sendBroadcast(reply);
        shadowOf(getMainLooper()).idle();
        reply.setAction("com.getpebble.action.app.RECEIVE_ACK");
        app.sendBroadcast(reply);
        shadowOf(getMainLooper()).idle();

        List<Intent> sent = broadcasts("com.getpebble.action.app.SEND");
        assertEquals(3, sent.size());
        assertEquals(first.toJsonString(), sent.get(0).getStringExtra("msg_data"));
        assertEquals(first.toJsonString(), sent.get(1).getStringExtra("msg_data"));
        assertEquals(second.toJsonString(), sent.get(2).getStringExtra("msg_data"));
    }

    @Test
    public void bindingGivesTheRunningServAndPreferencesKeepItemz() {
        Serv serv = Robolectric.buildService(Serv.class).create().get();

        assertEquals(serv, ((Serv.MyBinder) serv.onBind(new Intent())).getService());
        assertTrue(serv.loadsPreferences(true));
        serv.SavesPreference(false);
        assertFalse(serv.loadsPreferences(true));
    }
}
