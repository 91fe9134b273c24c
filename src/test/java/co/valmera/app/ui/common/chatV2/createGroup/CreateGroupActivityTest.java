/*
 * Tests group chat creation and administration in CreateGroupActivity, reached either from
 * SelectRecipientActivity in start_group_chat mode or from a chat's group info menu. The first
 * test checks that a group is created only once it has a name, and that the success result closes
 * the picker. The second renames a group, removes one participant and turns off replies for
 * another, checking each change against the stub's stored conversation. The third checks the role
 * labels shown for each user and that tapping a participant's picture opens their profile. Each
 * next screen is built by hand from the intent the previous one started.
 */
package co.valmera.app.ui.common.chatV2.createGroup;

import static co.valmera.app.testing.ViewTexts.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.edut.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest extends AppTest {

    /**
     * Signs in as tutor user 1 before each test; the label test signs in again through
     * SignIn.mobile afterwards.
     */
    @Before
    public void login() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setUserId(1);
        dataManager.setUserType(co.valmera.app.utils.AppConstants.UserRole.TUTOR.getValue());
    }

    /**
     * Finds the list and gives it a fixed size so rows are bound; it is called again before each
     * click because the adapter's contents change between steps.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Reads the stub's data afresh on every call and returns the conversation with the given id,
     * or null when none matches.
     */
    private JsonObject conversation(int id) {
        for (JsonElement e : stub.data.getAsJsonArray("chatConversations")) {
            if (e.getAsJsonObject().get("conversationId").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void groupOfPickedUsersIsCreatedOnlyWithAName() {
        // as SCREEN_CREATE_GROUP_CHAT opens the picker
        SelectRecipientActivity picker = Robolectric.buildActivity(SelectRecipientActivity.class,
                new Intent(app(), SelectRecipientActivity.class).putExtra("extra_type", "start_group_chat")).setup().get();
        // Waits until all five users have loaded before laying out, since an empty list would give
        // no holders to click.
        await(() -> ((RecyclerView) picker.findViewById(R.id.rv_recipients)).getAdapter().getItemCount() == 5);
        RecyclerView users = laidOut(picker, R.id.rv_recipients);
        // Ticks the first two users, who together with user 1 make up the three participants
        // checked below.
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        users.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(picker).getNextStartedActivityForResult().intent;

        CreateGroupActivity group = Robolectric.buildActivity(CreateGroupActivity.class, next).setup().get();
        assertEquals("2 participants selected", ((TextView) group.findViewById(R.id.tv_participants_group)).getText().toString());
        group.findViewById(R.id.btn_done).performClick();
        // Without a name, done only shows a toast, and no add request reaches the stub.
        assertEquals("Group name required", ShadowToast.getTextOfLatestToast());
        assertNull(stub.last("/v2/chats/conversations/add"));

        ((EditText) group.findViewById(R.id.et_grp_name)).setText("Physics Batch A");
        group.findViewById(R.id.btn_done).performClick();
        // The screen finishes once the conversation has been created; 504 is the id the stub
        // assigns to it.
        await(group::isFinishing);
        JsonObject created = conversation(504);
        assertEquals("Physics Batch A", created.get("conversationName").getAsString());
        assertEquals(2, created.get("conversationType").getAsInt());
        // The regex reduces each participant object to its userId, so only the list of ids is
        // compared.
        assertEquals("[1,2,3]", created.getAsJsonArray("participants").toString().replaceAll("\\{\"userId\":(\\d+)[^}]*}", "$1"));
        Intent result = shadowOf(group).getResultIntent();
        // The result extra is set to 1, and once delivered it makes the picker finish, as the next
        // two lines show.
        assertEquals(1, result.getIntExtra("extra_result_intent", 0));
        shadowOf(picker).receiveResult(next, Activity.RESULT_OK, result);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void adminRenamesRemovesAndSilencesParticipants() {
        // Here the conversation id is put as a plain int, unlike the boxed Integer used in the
        // chat window test, and the chat still loads.
        ChatWindowActivity chat = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app(), ChatWindowActivity.class).putExtra("PARAM_CONVERSATION_ID", 501)).setup().get();
        await(() -> chat.getConversation() != null);
        // Group info starts CreateGroupActivity for a result, and that screen loads conversation
        // 501's three participants.
        shadowOf(chat).clickMenuItem(R.id.item_group_info);
        CreateGroupActivity group = Robolectric.buildActivity(CreateGroupActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView participants = group.findViewById(R.id.rv_participants);
        await(() -> participants.getAdapter().getItemCount() == 3);

        // The edit control toggles: the first click makes the name editable and the second saves
        // it.
        group.findViewById(R.id.tv_edit).performClick();
        ((EditText) group.findViewById(R.id.et_grp_name)).setText("Physics Doubts 2026");
        group.findViewById(R.id.tv_edit).performClick();
        // The title changes only after the rename reaches the stub, so it is awaited before the
        // stored name is checked.
        await(() -> "Physics Doubts 2026".contentEquals(((TextView) group.findViewById(R.id.tv_title_name)).getText()));
        assertEquals("Physics Doubts 2026", conversation(501).get("conversationName").getAsString());

        // Ravi: options sheet, remove, confirm
        laidOut(group, R.id.rv_participants).findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The options sheet fills in its labels after it opens, so the test waits for the second
        // option's text before clicking it.
        await(() -> ((TextView) sheet.findViewById(R.id.tv_option_2)).getText().length() > 0);
        sheet.findViewById(R.id.tv_option_2).performClick();
        // Removing asks for confirmation in a second dialog, which is taken as the latest one
        // shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shown(confirm.getWindow().getDecorView()).contains("Remove Confirmation"));
        confirm.findViewById(R.id.btn_positive).performClick();
        // Both the stored participants and the list drop to two, which moves the next participant
        // into position 1 for the replies step below.
        await(() -> conversation(501).getAsJsonArray("participants").size() == 2 && participants.getAdapter().getItemCount() == 2);
        assertTrue(!shown(laidOut(group, R.id.rv_participants)).contains("Ravi Kumar"));

        // Meera: replies off
        laidOut(group, R.id.rv_participants).findViewHolderForAdapterPosition(1).itemView.performClick();
        // For a participant who can still reply, the sheet's first option reads as turning replies
        // off.
        TextView replies = ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_1);
        await(() -> replies.getText().length() > 0);
        assertEquals("Turn off replies", replies.getText().toString());
        replies.performClick();
        // Stored index 1 is the participant just acted on, because the removal left two entries.
        await(() -> conversation(501).getAsJsonArray("participants").get(1).getAsJsonObject().get("canReply").getAsInt() == 0);
        // The participants are then fetched again and the reply status icon appears on that row;
        // both are awaited because the refresh is asynchronous.
        await(() -> stub.last("/v2/chats/participants/get") != null
                && laidOut(group, R.id.rv_participants).findViewHolderForAdapterPosition(1).itemView
                        .findViewById(R.id.ic_reply_status).getVisibility() == View.VISIBLE);
        assertEquals("Replies are turned off!", ShadowToast.getTextOfLatestToast());

        // back in the chat, the conversation is loaded again under its new name
        group.onBackPressed();
        // The result the group screen set is delivered to the chat under the intent the screen was
        // started with.
        shadowOf(chat).receiveResult(group.getIntent(), Activity.RESULT_OK, shadowOf(group).getResultIntent());
        await(() -> "Physics Doubts 2026".contentEquals(chat.getSupportActionBar().getTitle()));
    }

    /**
     * Searches only the rows currently laid out as children and returns the label text of the row
     * whose name matches, or an empty string when that label is hidden; a missing row fails the
     * test.
     */
    private static String label(RecyclerView list, int nameId, int labelId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(nameId)).getText())) {
                TextView label = row.findViewById(labelId);
                return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
            }
        }
        throw new AssertionError("no row of " + name);
    }

    @Test
    public void labelsFollowTheUserTypeAndATutorOpensAStudentsProfile() {
        // Signs in through the mobile number flow; the labels below follow the user type this
        // sign-in gives.
        SignIn.mobile(app(), stub, "9876543210");
        SelectRecipientActivity picker = Robolectric.buildActivity(SelectRecipientActivity.class,
                new Intent(app(), SelectRecipientActivity.class).putExtra("extra_type", "start_group_chat")).setup().get();
        await(() -> ((RecyclerView) picker.findViewById(R.id.rv_recipients)).getAdapter().getItemCount() == 5);
        RecyclerView users = laidOut(picker, R.id.rv_recipients);
        // Users shown with a role get a visible label, and the empty string means the label is
        // hidden for a user without one.
        assertEquals("PARENT", label(users, R.id.tv_recipient_name, R.id.tv_label, "Nisha Kumar"));
        assertEquals("FACULTY", label(users, R.id.tv_recipient_name, R.id.tv_label, "Farhan Ali"));
        assertEquals("", label(users, R.id.tv_recipient_name, R.id.tv_label, "Kabir Shah"));

        ChatWindowActivity chat = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app(), ChatWindowActivity.class).putExtra("PARAM_CONVERSATION_ID", 503)).setup().get();
        await(() -> chat.getConversation() != null);
        shadowOf(chat).clickMenuItem(R.id.item_group_info);
        CreateGroupActivity group = Robolectric.buildActivity(CreateGroupActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        await(() -> ((RecyclerView) group.findViewById(R.id.rv_participants)).getAdapter().getItemCount() == 3);
        RecyclerView participants = laidOut(group, R.id.rv_participants);
        assertEquals("FACULTY", label(participants, R.id.tv_participants_name, R.id.tv_permmission_label, "Farhan Ali"));
        // Tapping the picture opens the profile, whereas tapping the row opens the options sheet,
        // as in the previous test.
        participants.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_user_image).performClick();
        Intent profile = shadowOf(group).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile receives the user id as a String extra, so user 4 arrives as "4".
        assertEquals("4", profile.getStringExtra("EXTRA_USER_ID"));
    }
}
