/*
 * Drives live classes against the stub's liveSessions list. A scheduled Agora class is started,
 * shows its student count, and is ended with one minute charged. A tutor with zero minutes is
 * refused and offered a recharge. Classes made on the new-class screen open GoLiveActivity for
 * Agora, or LiveSessionActivity as host for OpenVidu, and a scheduled class routed from the
 * tutor's home opens with the end button. Every test starts with an access token set and ends by
 * tearing down the LiveSessionManager singleton.
 */
package co.valmera.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static co.valmera.app.utils.DeeplinkRouterTest.model;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity;
import co.valmera.app.ui.live.ui.message.MessageActivity;
import co.valmera.app.ui.openvidu.ui.session.activities.LiveSessionActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.edut.R;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Running a live class: started through LiveViewModel, polled while it runs, ended on the server. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveActivityTest extends AppTest {

    /**
     * Runs even when a test fails, so the singleton's room is always released before the next
     * test.
     */
    @After
    public void leaveRoom() {
        co.valmera.app.ui.live.LiveSessionManager.getInstance().teardown();
    }

    @Before
    public void logIn() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
    }

    /**
     * Finds a stored session by comparing ids as text, since schedule stores them as numbers while
     * intents hand some back as strings. An unknown id fails the test.
     */
    private JsonObject session(String id) {
        for (com.google.gson.JsonElement e : stub.data.getAsJsonArray("liveSessions")) {
            if (e.getAsJsonObject().get("liveSessionId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new AssertionError("no session " + id);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Adds a scheduled session of type 2 for entity 201 with the given id and title, the state the
     * start tests begin from.
     */
    private void schedule(int id, String title) {
        JsonObject scheduled = new JsonObject();
        scheduled.addProperty("liveSessionId", id);
        scheduled.addProperty("title", title);
        scheduled.addProperty("type", 2);
        scheduled.addProperty("entityId", 201);
        scheduled.addProperty("status", "scheduled");
        stub.data.getAsJsonArray("liveSessions").add(scheduled);
    }

    @Test
    public void scheduledClassIsStartedPolledAndEnded() {
        schedule(77, "Organic chemistry");

        Intent intent = GoLiveActivity.launcher.createIntent(app(), 77, true, null, true);
        GoLiveActivity activity = Robolectric.buildActivity(GoLiveActivity.class, intent).setup().get();
        // The status turns to live once the start has gone through, and the stub then holds status
        // live and channel live-77.
        await(() -> "live".equals(text(activity, R.id.tv_live_status)));
        assertEquals("Organic chemistry", text(activity, R.id.tv_live_title));
        assertEquals("live", session("77").get("status").getAsString());
        assertEquals("live-77", session("77").get("channelName").getAsString());
        // The student count is awaited separately because it arrives through polling while the
        // class runs.
        await(() -> "2 students".equals(text(activity, R.id.tv_live_students)));
        // The app records the running class's id in liveSessionId.
        assertEquals(77, app().liveSessionId);

        activity.findViewById(R.id.btn_end_live).performClick();
        await(activity::isFinishing);
        assertEquals("ended", session("77").get("status").getAsString());
        // the class ran under a minute: one minute is used
        assertEquals(299, stub.data.getAsJsonObject("liveRecharge").getAsJsonObject("101").get("minutesLeft").getAsInt());
    }

    @Test
    public void withNoLiveMinutesLeftTheClassIsRefusedWithTheRechargeOffer() {
        SignIn.mobile(app(), stub, "9876543210");
        // The balance under 101 is set to zero before opening, so the start is refused and session
        // 78 stays scheduled.
        stub.data.getAsJsonObject("liveRecharge").getAsJsonObject("101").addProperty("minutesLeft", 0);
        schedule(78, "Optics");

        // The screen is reached through the router's AGORA_LIVE code for session 78, and the
        // appearance of the snackbar action marks the refusal.
        GoLiveActivity activity = Robolectric.buildActivity(GoLiveActivity.class,
                DeeplinkRouter.INSTANCE.resolveIntent(app(), model("AGORA_LIVE", "78", null), null)).setup().get();
        await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals("You have no live minutes left. Recharge to go live.", text(activity, R.id.tv_live_status));
        assertEquals("scheduled", session("78").get("status").getAsString());
        // The snackbar action opens SmsRechargeActivity with PARAM_LIVE set.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsRechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getBooleanExtra(SmsRechargeActivity.PARAM_LIVE, false));
    }

    /** As the router's AGORA_NEW / OPEN_VIDU_NEW open the new-class screen for a batch. */
    private Intent goLiveNow(boolean agora) {
        // Waits for timeLeft to show text, fills the title and student count, taps go live, and
        // returns the activity the screen started as it finished.
        Intent intent = DeeplinkRouter.INSTANCE.resolveIntent(app(), model(agora ? "AGORA_NEW" : "OPEN_VIDU_NEW", "1", "7"), null);
        AgoraLiveClassesActivity screen = Robolectric.buildActivity(AgoraLiveClassesActivity.class, intent).setup().get();
        await(() -> !text(screen, R.id.timeLeft).isEmpty());
        ((EditText) screen.findViewById(R.id.et_title)).setText("Doubt clearing");
        ((EditText) screen.findViewById(R.id.totalStudents)).setText("20");
        screen.findViewById(R.id.goLive).performClick();
        await(screen::isFinishing);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aTutorsClassGoneLiveOpensTheScreenOfItsTypeAsHost() {
        SignIn.mobile(app(), stub, "9876543210");
        Intent agora = goLiveNow(true);
        assertEquals(GoLiveActivity.class.getName(), agora.getComponent().getClassName());
        // The new session's id comes back as an int extra, and the channel name is live- followed
        // by that id.
        String agoraId = String.valueOf(agora.getIntExtra("EXTRA_LIVE_SESSION_ID", -1));
        assertEquals("live-" + agoraId, agora.getStringExtra("EXTRA_CHANNEL_NAME"));
        GoLiveActivity live = Robolectric.buildActivity(GoLiveActivity.class, agora).setup().get();
        await(() -> "live".equals(text(live, R.id.tv_live_status)));
        live.findViewById(R.id.btn_end_live).performClick();
        await(live::isFinishing);
        assertEquals("ended", session(agoraId).get("status").getAsString());

        // The OpenVidu path starts LiveSessionActivity as host with the session already live in
        // the stub. Resolving OPEN_VIDU_LIVE for the same id also yields a host intent.
        Intent openVidu = goLiveNow(false);
        assertEquals(LiveSessionActivity.class.getName(), openVidu.getComponent().getClassName());
        assertTrue(openVidu.getBooleanExtra("PARAM_IS_HOST", false));
        String id = openVidu.getStringExtra("PARAM_SESSION_ID");
        assertEquals("live", session(id).get("status").getAsString());
        assertTrue(DeeplinkRouter.INSTANCE.resolveIntent(app(), model("OPEN_VIDU_LIVE", id, null), null).getBooleanExtra("PARAM_IS_HOST", false));

        // the host's screen: screen sharing, and the side panel with the room tab
        LiveSessionActivity host = Robolectric.buildActivity(LiveSessionActivity.class, openVidu).setup().get();
        // The host sees share_screen, and the messages button opens MessageActivity with isTutor
        // set, which shows two tabs.
        assertEquals(View.VISIBLE, host.findViewById(R.id.share_screen).getVisibility());
        host.findViewById(R.id.session_messages).performClick();
        Intent panel = shadowOf(host).getNextStartedActivity();
        assertTrue(panel.getBooleanExtra("isTutor", false));
        MessageActivity side = Robolectric.buildActivity(MessageActivity.class, panel).setup().get();
        assertEquals(2, ((TabLayout) side.findViewById(R.id.tab_layout_message)).getTabCount());
        // Leaving as host ends the session in the stub.
        host.findViewById(R.id.leave_session).performClick();
        await(host::isFinishing);
        assertEquals("ended", session(id).get("status").getAsString());
    }

    @Test
    public void aTutorsScheduledAgoraClassOpensWithTheTutorsControls() {
        SignIn.mobile(app(), stub, "9876543210");
        schedule(78, "Waves");
        // the tutor's home hands the router its codes
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup().get();
        DeeplinkRouter.INSTANCE.handleDeeplink(home, model("AGORA_SCHEDULED", "0", "78"), null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(GoLiveActivity.class.getName(), started.getComponent().getClassName());
        GoLiveActivity live = Robolectric.buildActivity(GoLiveActivity.class, started).setup().get();
        await(() -> "live".equals(text(live, R.id.tv_live_status)));
        // A visible end button shows the screen opened with the tutor's controls.
        assertEquals(View.VISIBLE, live.findViewById(R.id.btn_end_live).getVisibility());
    }
}
