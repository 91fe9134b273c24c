/*
 * Exercises ChatWindowActivity against the stub for a signed-in tutor with user id 1. It covers
 * loading and sending in an existing conversation, reporting it through a bottom sheet, opening a
 * one-to-one chat by participant, and being refused when replies are off. Each test builds the
 * activity from an intent, waits with await for asynchronous loads to reach the adapter or the
 * stub's data, then checks both the screen and what the stub stored. The stub starts with three
 * chatMessages entries, two of them in conversation 501, which the counts and indexes below depend
 * on.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static co.valmera.app.testing.ViewTexts.shown;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.chatV2.report.ReportChatBottomSheet;
import co.valmera.edut.R;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatWindowActivityTest extends AppTest {

    /**
     * Runs before each test; user id 1 is the value that the stored senderId and reportedBy fields
     * are compared against.
     */
    @Before
    public void login() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setUserId(1);
        dataManager.setUserType(co.valmera.app.utils.AppConstants.UserRole.TUTOR.getValue());
    }

    /** As DeeplinkRouter's CHAT_DETAILS builds it: the id goes in as an Integer. */
    private ChatWindowActivity open(int conversationId) {
        // The Serializable cast selects the putExtra overload that stores a boxed Integer rather
        // than an int.
        Intent intent = new Intent(app(), ChatWindowActivity.class)
                .putExtra("PARAM_CONVERSATION_ID", (java.io.Serializable) Integer.valueOf(conversationId))
                .putExtra("PARAM_DEFAULT_TEXT", "Can we move the test?");
        return Robolectric.buildActivity(ChatWindowActivity.class, intent).setup().get();
    }

    @Test
    public void showsMessagesOldestFirstAndSendsOne() {
        ChatWindowActivity activity = open(501);
        RecyclerView list = activity.findViewById(R.id.rv_messages);
        // Waiting on the count makes sure the two stored messages have loaded before the title and
        // the box are read.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Physics Doubts", activity.getSupportActionBar().getTitle());
        EditText box = activity.findViewById(R.id.et_message);
        assertEquals("Can we move the test?", box.getText().toString());

        // Sending posts the pre-filled text; the count reaches 3 only once the new message appears
        // in the list.
        activity.findViewById(R.id.btn_send).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        // Robolectric does no layout pass of its own, so the list gets a fixed 480 by 1600 size to
        // create the row views that shown reads.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        String text = shown(list);
        // The stored message must come before the new one in the rendered text, which proves
        // oldest-first order; the text is the failure message so a mismatch prints the screen.
        assertTrue(text, text.indexOf("Is the unit test on Friday?") < text.indexOf("Can we move the test?"));
        // Index 3 is the fourth stored message, the one just sent, because the stub held three
        // before.
        JsonObject stored = stub.data.getAsJsonArray("chatMessages").get(3).getAsJsonObject();
        assertEquals(501, stored.get("conversationId").getAsInt());
        assertEquals(1, stored.get("senderId").getAsInt());
        // The box is cleared after a successful send; the read-only test checks that it keeps its
        // text when the send is refused.
        assertEquals("", box.getText().toString());
    }

    @Test
    public void reportWithTwoReasonsAndDescriptionReachesServer() {
        ChatWindowActivity activity = open(501);
        RecyclerView list = activity.findViewById(R.id.rv_messages);
        await(() -> list.getAdapter().getItemCount() == 2);

        // The sheet is added asynchronously under its tag, hence the await before it is looked up.
        shadowOf(activity).clickMenuItem(R.id.item_report);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("ReportChatBottomSheet") != null);
        View sheet = ((ReportChatBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("ReportChatBottomSheet")).requireView();
        assertTrue(shown(sheet).contains("Report this chat"));
        View submit = sheet.findViewById(R.id.btn_submit);
        // Submit is disabled until the reasons and description below are filled in.
        assertTrue(!submit.isEnabled());
        RecyclerView reasons = sheet.findViewById(R.id.report_options_recyclerview);
        reasons.measure(0, 0);
        // The layout pass creates the rows, and the first two children are cast directly to
        // CheckBox.
        reasons.layout(0, 0, 480, 800);
        ((CheckBox) reasons.getChildAt(0)).performClick();
        ((CheckBox) reasons.getChildAt(1)).performClick();
        ((EditText) sheet.findViewById(R.id.et_abuse_description)).setText("Spam links sent again and again");
        assertTrue(submit.isEnabled());
        submit.performClick();

        await(() -> stub.data.getAsJsonArray("chatReports").size() == 1);
        JsonObject report = stub.data.getAsJsonArray("chatReports").get(0).getAsJsonObject();
        assertEquals(501, report.get("conversationId").getAsInt());
        // Ticking the first two rows sends reason ids 1 and 2, in that order.
        assertEquals("[1,2]", report.get("reportIds").toString());
        assertEquals("Spam links sent again and again", report.get("description").getAsString());
        assertEquals(1, report.get("reportedBy").getAsInt());
    }

    /** As a profile or CHAT_DETAILS_CREATE opens it: the one-to-one chat with the user, found or else created. */
    private ChatWindowActivity openWith(int userId, String name) {
        // A participant parcel takes the place of a conversation id: the activity looks up the
        // one-to-one chat with that user, and the source and source id are sent along when a chat
        // has to be created.
        Intent intent = new Intent(app(), ChatWindowActivity.class)
                .putExtra("Participant_Parcel", new DbParticipant(userId, name, null))
                .putExtra("CONVERSATION_SOURCE", "course")
                .putExtra("CONVERSATION_SOURCE_ID", 301);
        return Robolectric.buildActivity(ChatWindowActivity.class, intent).setup().get();
    }

    @Test
    public void participantFormFindsTheOneToOneChatOrCreatesIt() {
        ChatWindowActivity existing = openWith(2, "Ravi Kumar");
        await(() -> existing.getConversation() != null);
        // User 2 already shares conversation 502 with user 1, so that conversation is reused and
        // no add request is made.
        assertEquals(502, existing.getConversation().getConversationId());
        assertEquals(null, stub.last("/v2/chats/conversations/add"));

        ChatWindowActivity created = openWith(4, "Kabir Shah");
        await(() -> created.getConversation() != null);
        assertEquals("Kabir Shah", created.getSupportActionBar().getTitle());
        JsonObject sent = stub.last("/v2/chats/conversations/add").json();
        // The add request carries type 1 and lists only the other user; user 1 is not in
        // participantList.
        assertEquals(1, sent.get("conversationType").getAsInt());
        assertEquals("[4]", sent.get("participantList").toString());
        assertEquals("course", sent.get("conversationSource").getAsString());
        assertEquals(301, sent.get("conversationSourceId").getAsInt());
        // 504 is the id the stub assigns to this newly added conversation.
        assertEquals(504, created.getConversation().getConversationId());
    }

    @Test
    public void readOnlyParticipantIsToldAndNothingIsStored() {
        // an admin turned the user's replies off
        stub.data.getAsJsonArray("chatConversations").get(0).getAsJsonObject()
                .getAsJsonArray("participants").get(0).getAsJsonObject().addProperty("canReply", 0);
        ChatWindowActivity activity = open(501);
        RecyclerView list = activity.findViewById(R.id.rv_messages);
        await(() -> list.getAdapter().getItemCount() == 2);

        activity.findViewById(R.id.btn_send).performClick();
        // The refusal is shown only as a toast, which is polled for.
        await(() -> "Replies are turned off for you".equals(ShadowToast.getTextOfLatestToast()));
        // Still three stored messages, so the send never reached the stub.
        assertEquals(3, stub.data.getAsJsonArray("chatMessages").size());
        // The draft stays in the box, so the typed text is not lost.
        assertEquals("Can we move the test?", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());
    }
}
