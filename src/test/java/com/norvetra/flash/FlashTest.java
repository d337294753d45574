package com.norvetra.flash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.getpebble.android.kit.util.PebbleDictionary;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Serv.cam = null;
        Serv.strobe = false;
        Serv.x = 650;
    }

    private Serv startServ() {
        return Robolectric.buildService(Serv.class).create().startCommand(0, 1).get();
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
}
