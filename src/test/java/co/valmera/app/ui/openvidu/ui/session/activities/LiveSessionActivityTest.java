/*
 * Robolectric tests for the live session screen. Setup stores a token, adds a live session 88 to
 * the stub's liveSessions, and builds the activity. Headset and Bluetooth broadcasts are sent, and
 * the tests check that AudioManager routes call audio to the wired headset first, then Bluetooth
 * SCO, then the speaker. Other tests drive the screen-capture service through its foreground start
 * and STOP action. Leaving the session must mark it ended on the stub. After each test the
 * LiveSessionManager singleton is torn down, so the next test joins a fresh room.
 */
package co.valmera.app.ui.openvidu.ui.session.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.openvidu.ui.session.screensharing.ScreenCaptureService;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

/** The OpenVidu live class: call audio follows the headset, the screen is shared, the host ends it. */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionActivityTest extends AppTest {

    private LiveSessionActivity activity;
    /**
     * The same JsonObject is added to the stub's data, so reading its status later shows what the
     * stub wrote into it.
     */
    private JsonObject live;

    @After
    public void leaveRoom() {
        // Teardown runs after each test, so no room state carries into the next test.
        co.valmera.app.ui.live.LiveSessionManager.getInstance().teardown();
    }

    @Before
    public void openSession() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        live = new JsonObject();
        live.addProperty("liveSessionId", 88);
        live.addProperty("status", "live");
        live.addProperty("startedAt", System.currentTimeMillis());
        stub.data.getAsJsonArray("liveSessions").add(live);
        Intent intent = LiveSessionActivity.Companion.createIntent(app(), true, "88", true, null, "test");
        activity = Robolectric.buildActivity(LiveSessionActivity.class, intent).setup().get();
    }

    private void headset(int state) {
        // The "state" extra of ACTION_HEADSET_PLUG is 1 when plugged and 0 when unplugged.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    private void send(Intent intent) {
        // Receivers run on the main looper, so idling delivers the broadcast before the caller
        // asserts.
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callAudioFollowsTheWiredHeadset() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Starting on the speaker shows that plugging in the headset turns it off.
        audio.setSpeakerphoneOn(true);
        headset(1);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(audio.isBluetoothScoOn());
        // Unplugging with no Bluetooth connected falls back to the speaker.
        headset(0);
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void wiredHeadsetComesBeforeBluetoothAndBluetoothBeforeTheSpeaker() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        headset(1);
        // Bluetooth connecting while the wired headset is in leaves the route on the headset;
        // unplugging then moves audio to SCO, and disconnecting Bluetooth falls back to the
        // speaker.
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        assertFalse(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        headset(0);
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void sharedScreenRunsInTheForegroundUntilStopped() {
        activity.findViewById(co.valmera.edut.R.id.share_screen).performClick();
        // Robolectric records the started service but does not run it, so the test builds the
        // service from that intent.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ScreenCaptureService.class.getName(), started.getComponent().getClassName());
        // startCommand takes flags 0 and startId 1; the later STOP uses startId 2.
        ServiceController<ScreenCaptureService> service = Robolectric.buildService(ScreenCaptureService.class, started).create().startCommand(0, 1);
        ShadowService shadow = shadowOf(service.get());
        Notification notification = shadow.getLastForegroundNotification();
        assertNotNull(notification);
        // The capture runs in the foreground under notification id 101, with the shown title.
        assertEquals(101, shadow.getLastForegroundNotificationId());
        assertEquals("Started screen capture", notification.extras.getString(Notification.EXTRA_TITLE));

        activity.findViewById(co.valmera.edut.R.id.share_screen).performClick();
        // The second click on the same button sends the service a STOP action, which ends the
        // foreground state and stops the service.
        Intent stop = shadowOf(app()).getNextStartedService();
        assertEquals("STOP", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.isStoppedBySelf());

        // the host leaves: the class ends on the server
        activity.findViewById(co.valmera.edut.R.id.leave_session).performClick();
        await(activity::isFinishing);
        assertEquals("ended", live.get("status").getAsString());
    }
}
