package co.valmera.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity;
import co.valmera.app.ui.openvidu.ui.session.activities.LiveSessionActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.edut.R;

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

    @After
    public void leaveRoom() {
        co.valmera.app.ui.live.LiveSessionManager.getInstance().teardown();
    }

    @Before
    public void logIn() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
    }

    private JsonObject session(String id) {
        for (com.google.gson.JsonElement e : stub.data.getAsJsonArray("liveSessions")) {
            if (e.getAsJsonObject().get("liveSessionId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new AssertionError("no session " + id);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scheduledClassIsStartedPolledAndEnded() {
        JsonObject scheduled = new JsonObject();
        scheduled.addProperty("liveSessionId", 77);
        scheduled.addProperty("title", "Organic chemistry");
        scheduled.addProperty("type", 2);
        scheduled.addProperty("entityId", 201);
        scheduled.addProperty("status", "scheduled");
        stub.data.getAsJsonArray("liveSessions").add(scheduled);

        Intent intent = GoLiveActivity.launcher.createIntent(app(), 77, true, null, true);
        GoLiveActivity activity = Robolectric.buildActivity(GoLiveActivity.class, intent).setup().get();
        await(() -> "live".equals(text(activity, R.id.tv_live_status)));
        assertEquals("Organic chemistry", text(activity, R.id.tv_live_title));
        assertEquals("live", session("77").get("status").getAsString());
        assertEquals("live-77", session("77").get("channelName").getAsString());
        await(() -> "2 students".equals(text(activity, R.id.tv_live_students)));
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
        stub.data.getAsJsonObject("liveRecharge").getAsJsonObject("101").addProperty("minutesLeft", 0);
        JsonObject scheduled = new JsonObject();
        scheduled.addProperty("liveSessionId", 78);
        scheduled.addProperty("title", "Optics");
        scheduled.addProperty("status", "scheduled");
        stub.data.getAsJsonArray("liveSessions").add(scheduled);
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen("AGORA_LIVE");
        model.setParamOne("78");

        GoLiveActivity activity = Robolectric.buildActivity(GoLiveActivity.class, DeeplinkRouter.INSTANCE.resolveIntent(app(), model, null)).setup().get();
        await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals("You have no live minutes left. Recharge to go live.", text(activity, R.id.tv_live_status));
        assertEquals("scheduled", session("78").get("status").getAsString());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsRechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getBooleanExtra(SmsRechargeActivity.PARAM_LIVE, false));
    }

    private Intent goLiveNow(boolean agora) {
        Intent intent = AgoraLiveClassesActivity.LaunchIntents.createIntent(app(), "1", "7", agora, null, 1, "test");
        AgoraLiveClassesActivity screen = Robolectric.buildActivity(AgoraLiveClassesActivity.class, intent).setup().get();
        await(() -> !text(screen, R.id.timeLeft).isEmpty());
        ((EditText) screen.findViewById(R.id.et_title)).setText("Doubt clearing");
        ((EditText) screen.findViewById(R.id.totalStudents)).setText("20");
        screen.findViewById(R.id.goLive).performClick();
        await(screen::isFinishing);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void classGoneLiveOpensTheScreenOfItsType() {
        Intent agora = goLiveNow(true);
        assertEquals(GoLiveActivity.class.getName(), agora.getComponent().getClassName());
        String agoraId = String.valueOf(agora.getIntExtra("EXTRA_LIVE_SESSION_ID", -1));
        assertEquals("live-" + agoraId, agora.getStringExtra("EXTRA_CHANNEL_NAME"));
        GoLiveActivity live = Robolectric.buildActivity(GoLiveActivity.class, agora).setup().get();
        await(() -> "live".equals(text(live, R.id.tv_live_status)));
        live.findViewById(R.id.btn_end_live).performClick();
        await(live::isFinishing);
        assertEquals("ended", session(agoraId).get("status").getAsString());

        Intent openVidu = goLiveNow(false);
        assertEquals(LiveSessionActivity.class.getName(), openVidu.getComponent().getClassName());
        assertTrue(openVidu.getBooleanExtra("PARAM_IS_HOST", true) == (app().getAppComponent().dataManager().getUserType() == 3));
        String id = openVidu.getStringExtra("PARAM_SESSION_ID");
        assertEquals("live", session(id).get("status").getAsString());
    }
}
