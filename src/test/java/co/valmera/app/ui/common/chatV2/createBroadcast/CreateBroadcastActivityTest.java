/*
 * Follows a broadcast from picking recipients to its first message. The picker opened in broadcast
 * mode loads five users; a batch chosen on ShowAllFiltersActivity narrows them to three; all but
 * one are selected; and CreateBroadcastActivity sends the message. Robolectric does not start
 * activities for real, so each next screen is built from the intent the previous one started, and
 * results are fed back with receiveResult.
 */
package co.valmera.app.ui.common.chatV2.createBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.edut.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CreateBroadcastActivityTest extends AppTest {

    /**
     * Gives the list a fixed size so its child rows and view holders exist for the clicks that
     * follow.
     */
    private static void layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
    }

    @Test
    public void batchFilteredPicksShowTheirCountAndBecomeTheBroadcast() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        // as SCREEN_START_BROADCAST opens the picker
        SelectRecipientActivity picker = Robolectric.buildActivity(SelectRecipientActivity.class,
                new Intent(app(), SelectRecipientActivity.class).putExtra("extra_type", "broadcast")).setup().get();
        RecyclerView users = picker.findViewById(R.id.rv_recipients);
        await(() -> users.getAdapter().getItemCount() == 5);

        // a batch picked in the filters narrows the users to that batch
        picker.findViewById(R.id.btn_filter).performClick();
        // The filter screen is started for a result; its intent both builds that screen and serves
        // as the request that receiveResult matches below.
        Intent filters = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(ShowAllFiltersActivity.class.getName(), filters.getComponent().getClassName());
        ActivityController<ShowAllFiltersActivity> filterScreen = Robolectric.buildActivity(ShowAllFiltersActivity.class, filters).setup();
        RecyclerView batches = filterScreen.get().findViewById(R.id.recipients_recyclerview);
        await(() -> batches.getAdapter().getItemCount() == 2);
        layOut(batches);
        ((CheckBox) batches.getChildAt(0)).performClick();
        // The label counts the ticked batches, so one tick reads as one selected.
        assertEquals("1 selected", ((TextView) filterScreen.get().findViewById(R.id.tv_batches_label)).getText().toString());
        filterScreen.get().findViewById(R.id.done_button).performClick();
        assertTrue(filterScreen.get().isFinishing());
        // Hands the filter screen's result to the picker by hand, which makes the picker reload
        // its users with the chosen batch.
        shadowOf(picker).receiveResult(filters, Activity.RESULT_OK, shadowOf(filterScreen.get()).getResultIntent());
        // Both conditions are awaited: the users request now carries batchId [201], and the list
        // shrinks from five users to three.
        await(() -> "[201]".equals(stub.last("/v2/chats/users/get").query("batchId")) && users.getAdapter().getItemCount() == 3);

        // all of them but one
        ((CheckBox) picker.findViewById(R.id.cb_select_all)).performClick();
        layOut(users);
        users.findViewHolderForAdapterPosition(2).itemView.performClick();
        picker.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(CreateBroadcastActivity.class.getName(), next.getComponent().getClassName());

        CreateBroadcastActivity broadcast = Robolectric.buildActivity(CreateBroadcastActivity.class, next).setup().get();
        // Two participants: the three left after the batch filter, minus the one that was
        // unticked.
        assertEquals("Sending to 2 participants", ((TextView) broadcast.findViewById(R.id.tv_participant_count)).getText().toString());
        ((EditText) broadcast.findViewById(R.id.et_broadcast_message)).setText("No class on Monday.");
        broadcast.findViewById(R.id.btn_send_broadcast).performClick();
        await(broadcast::isFinishing);

        JsonObject created = null;
        for (JsonElement e : stub.data.getAsJsonArray("chatConversations")) {
            // conversationType 3 marks the broadcast; the loop keeps the last match, which is the
            // newly appended entry.
            if (e.getAsJsonObject().get("conversationType").getAsInt() == 3) created = e.getAsJsonObject();
        }
        // The sender is stored as admin, followed by the two picked recipients, and all of them
        // can reply.
        assertEquals("[{\"userId\":1,\"isAdmin\":1,\"canReply\":1},{\"userId\":2,\"isAdmin\":0,\"canReply\":1},"
                + "{\"userId\":3,\"isAdmin\":0,\"canReply\":1}]", created.get("participants").toString());
        JsonObject request = stub.last("/v2/chats/conversations/add").json();
        // isAllSelected stays 1 even though one row was unticked, and the batch filter is sent as
        // batchIds.
        assertEquals(1, request.get("isAllSelected").getAsInt());
        assertEquals("[201]", request.get("batchIds").toString());
        // Index 3 is the first message after the stub's three stored ones, and it belongs to the
        // new conversation.
        JsonObject first = stub.data.getAsJsonArray("chatMessages").get(3).getAsJsonObject();
        assertEquals(created.get("conversationId"), first.get("conversationId"));
        assertEquals("No class on Monday.", first.get("message").getAsString());
    }
}
