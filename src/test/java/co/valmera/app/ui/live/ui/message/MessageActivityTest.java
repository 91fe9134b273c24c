/*
 * Runs MessageActivity over a live session held by LiveSessionManager, with events appended to a
 * JSON array in stub.data playing what the other participants do. joinRoom places that array under
 * liveRooms as live-77 and seeds two joins and one message. It then restarts the manager's session
 * on the room and builds the activity only after the manager holds that one message. event appends
 * to the same array the app reads, so a test can add an event mid-run, and the app's own sends
 * land there too. leaveRoom tears the session down after each test.
 */
package co.valmera.app.ui.live.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.live.LiveSessionManager;
import co.valmera.edut.R;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The live session's side panel: its messages, its room, and the session's end, as LiveSessionManager delivers them. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends AppTest {

    /**
     * The same JsonArray object is put into stub.data, so appending here changes what the app
     * reads, and what the app sends is found at its end, as the chat test reads it.
     */
    private JsonArray room;
    private MessageActivity activity;

    @Before
    public void joinRoom() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setUserName("Asha Rao");
        room = new JsonArray();
        JsonObject rooms = new JsonObject();
        rooms.add("live-77", room);
        stub.data.add("liveRooms", rooms);
        event("join", 31, "Ravi Kumar", null, null);
        event("join", 32, "Meera Iyer", null, null);
        event("message", 31, "Ravi Kumar", null, "Is the test tomorrow?");
        // teardown comes before startSession so the instance getInstance returns starts without
        // state kept from an earlier test.
        LiveSessionManager.getInstance().teardown();
        LiveSessionManager.getInstance().startSession(null, 1, "live-77", true);
        // Of the three seeded events only the message counts toward getMessages, so the condition
        // is a size of exactly 1; the activity is built only after it holds.
        await(() -> LiveSessionManager.getInstance().getMessages().size() == 1);
        Intent intent = new Intent(app(), MessageActivity.class).putExtra("userId", 1).putExtra("targetName", "live-77")
                .putExtra("isTutor", true);
        activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    @After
    public void leaveRoom() {
        LiveSessionManager.getInstance().teardown();
    }

    /**
     * seq is room.size() + 1 at the time of the call, so the fourth event gets 4; a null value or
     * message is still added, as a JsonNull, so every event has all six keys.
     */
    private void event(String type, int userId, String name, String value, String message) {
        JsonObject event = new JsonObject();
        event.addProperty("seq", room.size() + 1);
        event.addProperty("type", type);
        event.addProperty("userId", userId);
        event.addProperty("userName", name);
        event.addProperty("value", value);
        event.addProperty("message", message);
        room.add(event);
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) texts.add(((TextView) child).getText().toString());
        }
        return texts;
    }

    /**
     * A RecyclerView creates its rows only during layout, so the list is measured and laid out at
     * 480 by 800 before it is read. Each row becomes "name | state", and an empty state leaves a
     * trailing "name | ".
     */
    private List<String> roomRows() {
        RecyclerView list = activity.findViewById(R.id.room_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_participant_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_participant_state)).getText());
        }
        return rows;
    }

    @Test
    public void chatShowsTheSessionsMessagesAndSendsOne() {
        ViewGroup messages = activity.findViewById(R.id.ll_messages);
        await(() -> texts(messages).contains("Ravi Kumar: Is the test tomorrow?"));
        ((EditText) activity.findViewById(R.id.et_message)).setText("Yes, at 10");
        activity.findViewById(R.id.btn_send_message).performClick();
        await(() -> texts(messages).contains("Asha Rao: Yes, at 10"));
        JsonObject sent = room.get(room.size() - 1).getAsJsonObject();
        assertEquals("message", sent.get("type").getAsString());
        assertEquals(1, sent.get("userId").getAsInt());
    }

    @Test
    public void roomShowsParticipantsWithTheirHandsAndMics() {
        ((ViewPager) activity.findViewById(R.id.view_pager_message)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // as a pull to refresh does, the room is asked again until its answer has arrived
        long[] asked = {System.currentTimeMillis()};
        // fetchParticipants is called again at most once per second of wall time, and the
        // condition holds only at exactly three rows: the host and the two joined users.
        await(() -> {
            if (System.currentTimeMillis() - asked[0] > 1000) {
                asked[0] = System.currentTimeMillis();
                LiveSessionManager.getInstance().fetchParticipants();
            }
            return roomRows().size() == 3;
        });
        assertEquals(List.of("Asha Rao | Host", "Ravi Kumar | ", "Meera Iyer | "), roomRows());
        assertEquals("Room(3)", ((TabLayout) activity.findViewById(R.id.tab_layout_message)).getTabAt(1).getText().toString());

        // User 31 raises a hand and 32 mutes, each with value "1"; the row order does not change,
        // so index 1 is still user 31.
        event("hand", 31, null, "1", null);
        event("mute", 32, null, "1", null);
        await(() -> roomRows().contains("Meera Iyer | Muted"));
        assertEquals("Ravi Kumar | Hand raised", roomRows().get(1));

        // the tutor answers the raised hand: it is lowered in the room
        ((RecyclerView) activity.findViewById(R.id.room_list)).getChildAt(1).performClick();
        await(() -> "Ravi Kumar | ".equals(roomRows().get(1)));
    }

    /**
     * The ended event's message appears in parentheses in the dialog; the positive button finishes
     * the activity and sets app().liveSessionId to -1.
     */
    @Test
    public void sessionEndedShowsTheDialog() {
        event("ended", 1, null, null, "time up");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Live session ended by tutor! (time up)", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(-1, app().liveSessionId);
    }
}
