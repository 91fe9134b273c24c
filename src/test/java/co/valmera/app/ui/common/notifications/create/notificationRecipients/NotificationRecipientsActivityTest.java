/*
 * Tests the screen for choosing who receives a notification, checking the recipient lists it loads
 * and the selection it returns. The first test opens the batch details screen from the picker's
 * result request and builds it by hand from that intent. It then passes the details screen's
 * result back into the picker with receiveResult and reads the picker's own result. The second
 * test starts the picker with a selection already in its intent, then clears it from the menu.
 * Both tests set the access token before building the activity.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.notifications.RecipientModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity;
import co.valmera.edut.R;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Picking a notification's recipients: the types listed from the server, two batches picked in
 * the details screen after a search, and the selection handed back to the create screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRecipientsActivityTest extends AppTest {

    /**
     * findViewById infers RecyclerView from the return type, so a wrong id fails with a
     * ClassCastException or returns null.
     */
    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not bound, so this only
     * works on rows already laid out.
     */
    private static void tapRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void batchesPickedInTheDetailsComeBackAsTheSelection() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // as the create screen starts it before anything is picked
        Intent start = new Intent(app(), NotificationRecipientsActivity.class)
                .putExtra("PARAM_ALL_COURSES_SELECTED", -1).putExtra("PARAM_ALL_BATCHES_SELECTED", -1);
        // setup() takes the activity through create, start and resume, so any loading it starts
        // has begun by the next line.
        NotificationRecipientsActivity picker = Robolectric.buildActivity(NotificationRecipientsActivity.class, start).setup().get();
        // The adapter is only set once the recipient types arrive, so waiting for it means all
        // three lists are filled.
        await(() -> list(picker, R.id.rv_courses).getAdapter() != null);
        assertEquals(2, list(picker, R.id.rv_app_downloads).getAdapter().getItemCount());
        assertEquals(4, list(picker, R.id.rv_batches).getAdapter().getItemCount());
        assertEquals(2, list(picker, R.id.rv_courses).getAdapter().getItemCount());

        picker.findViewById(R.id.tv_batch_view_all).performClick();
        // The picker starts the details screen for a result, and Robolectric does not launch it,
        // so the test builds it from the recorded intent.
        ShadowActivity.IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
        RecipientDetailsActivity details = Robolectric.buildActivity(RecipientDetailsActivity.class, opened.intent).setup().get();
        await(() -> list(details, R.id.rv_all_recipients).getAdapter() != null);
        // The details screen's request to the receivers endpoint must carry type=batch, because it
        // was opened from the batch row's View all.
        assertEquals("batch", stub.last("/v2/notifications/receivers/data").query("type"));
        ((SearchView) details.findViewById(R.id.search_view)).setQuery("physics", false);
        // The search filters asynchronously, so the test waits until exactly two rows match
        // "physics".
        await(() -> list(details, R.id.rv_all_recipients).getChildCount() == 2);
        // The label counts the filtered rows, not every batch.
        assertEquals("Batches (2)", ((TextView) details.findViewById(R.id.tv_batches_label)).getText().toString());
        tapRow(list(details, R.id.rv_all_recipients), 0);
        tapRow(list(details, R.id.rv_all_recipients), 1);
        details.findViewById(R.id.b_done).performClick();

        // Passing the original request intent lets the shadow find the request code the picker
        // used, so the details screen's result reaches the picker's onActivityResult.
        shadowOf(picker).receiveResult(opened.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals("( 2 Selected )", ((TextView) picker.findViewById(R.id.tv_batch_recipient_count)).getText().toString());
        picker.findViewById(R.id.b_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<RecipientModel> batches = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY");
        // A TreeSet makes the check ignore the order in which the two batches come back.
        Set<Integer> values = new TreeSet<>();
        for (RecipientModel batch : batches) values.add(batch.getValue());
        // Only 201 and 202 may come back, with no duplicates and no batch outside the pick.
        assertEquals(Set.of(201, 202), values);
    }

    @Test
    public void anEarlierSelectionIsRestoredUntilCleared() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // This builds the selection a previous visit would have returned: a single batch with
        // value 202.
        RecipientModel picked = new RecipientModel();
        picked.setName("Physics Class 12 B");
        picked.setValue(202);
        ArrayList<RecipientModel> batches = new ArrayList<>();
        batches.add(picked);
        // as the create screen reopens it with what came back before
        Intent start = new Intent(app(), NotificationRecipientsActivity.class)
                .putExtra("PARAM_ALL_COURSES_SELECTED", 0).putExtra("PARAM_ALL_BATCHES_SELECTED", 0)
                .putExtra("PARAM_SELECTED_BATCHES_ARRAY", batches);
        NotificationRecipientsActivity picker = Robolectric.buildActivity(NotificationRecipientsActivity.class, start).setup().get();
        // getChildCount counts laid-out rows, so more than one means the row at child index 1
        // exists.
        await(() -> list(picker, R.id.rv_batches).getChildCount() > 1);
        RecyclerView rows = list(picker, R.id.rv_batches);
        // Child 1 must show as checked, which makes it the row for the batch carried in the start
        // intent.
        assertEquals(true, ((android.widget.CheckBox) rows.getChildAt(1).findViewById(R.id.cb_recipient)).isChecked());
        assertEquals("( 1 Selected )", ((TextView) picker.findViewById(R.id.tv_batch_recipient_count)).getText().toString());

        // option_1 clears the selection, and the count updates later, so the test waits for the
        // text rather than asserting it at once.
        shadowOf(picker).clickMenuItem(R.id.option_1);
        await(() -> "( 0 Selected )".equals(((TextView) picker.findViewById(R.id.tv_batch_recipient_count)).getText().toString()));
        picker.findViewById(R.id.b_done).performClick();
        // After clearing, the result still carries the batches extra, as an empty list rather than
        // a missing one.
        assertEquals(0, shadowOf(picker).getResultIntent().getParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY").size());
    }
}
