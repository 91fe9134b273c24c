/*
 * Robolectric test that the tutor's chat list shows only group conversations. It opens the screen
 * with an access token set and waits for rows. It checks that the shown text contains two group
 * names and no one-to-one contact, and that the list request asked for filter 2. Finally it taps
 * the second row and checks that the chat window opens with that conversation's id.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.ViewTexts;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudentGroupsActivityTest extends AppTest {

    @Test
    public void listsGroupConversationsAndOpensTheTappedOne() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        StudentGroupsActivity activity = Robolectric.buildActivity(StudentGroupsActivity.class,
                new Intent(app(), StudentGroupsActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_conversations);
        await(() -> list.getAdapter().getItemCount() > 0);
        // The list is laid out 1600 tall so that every row is bound before its text is read. Rows
        // outside the laid-out height would have no views.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        String shown = ViewTexts.shown(list);
        assertTrue(shown, shown.contains("Physics Doubts") && shown.contains("Chemistry Group"));
        // A direct-chat contact must be missing. This proves the filter works, not merely that
        // some groups are shown.
        assertFalse(shown, shown.contains("Ravi Kumar"));
        assertEquals("2", stub.last("/v2/chats/conversationList/get").query("filterId"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the default returned when the extra is absent, so a missing id fails the assertion
        // instead of matching.
        assertEquals(503, next.getIntExtra("PARAM_CONVERSATION_ID", -1));
    }
}
