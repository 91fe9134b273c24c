package co.valmera.app.ui.tutor.batchdetails.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment;
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity;
import co.valmera.app.ui.common.utils.multipleselection.MultipleSelectionActivity;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** An announcement composed for the batches picked in the multi-select, previewed, sent, and then listed on the batch page. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementSendTest extends AppTest {

    @Test
    public void composedAnnouncementIsSentToEachBatchPickedAndListedNext() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        Intent start = new Intent(app(), CreateMessageActivity.class).putExtra("param_message_type", "announcement").putExtra("PARAM_TWO", "PHY11");
        CreateMessageActivity compose = Robolectric.buildActivity(CreateMessageActivity.class, start).setup().get();
        await(() -> compose.findViewById(R.id.tv_pick_batches).isEnabled());
        compose.findViewById(R.id.tv_pick_batches).performClick();

        // the batch page's batch comes picked; the other is added in the multi-select
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals("TYPE_MULTI_ANNOUNCEMENT", pick.intent.getStringExtra("extra_type"));
        MultipleSelectionActivity picker = Robolectric.buildActivity(MultipleSelectionActivity.class, pick.intent).setup().get();
        RecyclerView choices = picker.findViewById(R.id.rv_list);
        choices.measure(0, 0);
        choices.layout(0, 0, 480, 1000);
        assertTrue(((CheckBox) choices.getChildAt(0).findViewById(R.id.cb_selectable)).isChecked());
        choices.getChildAt(1).performClick();
        picker.findViewById(R.id.btn_create_batch_announcement).performClick();
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        RecyclerView batches = compose.findViewById(R.id.rv_batches);
        assertEquals(2, batches.getAdapter().getItemCount());
        ((EditText) compose.findViewById(R.id.et_message)).setText("Test on Monday");
        compose.findViewById(R.id.btn_preview).performClick();

        Intent preview = shadowOf(compose).getNextStartedActivity();
        ActivityController<AnnouncementPreviewActivity> sending = Robolectric.buildActivity(AnnouncementPreviewActivity.class, preview).setup();
        sending.get().findViewById(R.id.btn_action).performClick();
        await(() -> sending.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sending.get()).getResultCode());
        assertEquals("Test on Monday", stub.last("/batches/CHE12/announcements").json().get("message").getAsString());

        AnnouncementHistoryFragment tab = AnnouncementHistoryFragment.Companion.newInstance("PHY11", 1, null, "Physics XI");
        compose.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.requireView().findViewById(R.id.rv_list);
        await(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("Test on Monday", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
    }
}
