/*
 * Opens LeaderBoardActivity with both leaderboards for test 7 in batch test 71, then reads the
 * ranks from each page's RecyclerView. Page 0 holds the batch's ranks and shares them as text.
 * Page 1 holds the institute's ranks and reloads them when a batch filter is applied, sending the
 * picked batch ids as a query parameter. The tall screen qualifier keeps every row attached,
 * because the helpers read rows with getChildAt, which sees only attached views.
 */
package co.valmera.app.ui.common.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A test's leaderboard as the batch's tests tab opens it: the batch's ranks, the institute's by batch, sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class LeaderBoardActivityTest extends AppTest {

    /**
     * Rebuilt before each test by openTestLeaderboard, so no screen state carries between tests.
     */
    private LeaderBoardActivity activity;

    @Before
    public void openTestLeaderboard() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        Intent intent = new Intent(app(), LeaderBoardActivity.class)
                .putExtra("PARAM_TYPE", "TYPE_BOTH").putExtra("PARAM_TEST_ID", 7).putExtra("PARAM_BATCH_TEST_ID", 71);
        activity = Robolectric.buildActivity(LeaderBoardActivity.class, intent).setup().get();
    }

    private View page(int position) {
        // Relies on the fragment manager listing the pager's pages in order: index 0 is the batch
        // page and 1 the institute page.
        return activity.getSupportFragmentManager().getFragments().get(position).getView();
    }

    private RecyclerView list(int position) {
        return page(position).findViewById(R.id.rv_leaderboard);
    }

    private static String name(RecyclerView list, int row) {
        // getChildAt indexes attached views, which line up with adapter positions here only
        // because nothing has scrolled.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_student_name)).getText().toString();
    }

    @Test
    public void batchRanksAreShownAndShared() {
        RecyclerView batch = list(0);
        // Three children means the batch's ranks have loaded and been laid out.
        await(() -> batch.getChildCount() == 3);
        assertEquals("Ravi Kumar", name(batch, 0));
        // Marks show two decimals, the same form the share text repeats.
        assertEquals("42.50", ((TextView) batch.getChildAt(0).findViewById(R.id.tv_marks)).getText().toString());

        activity.findViewById(R.id.llShareWhatsAppButton).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        // The share text is a heading line followed by one line per row, in the form '#rank name -
        // marks marks', in rank order.
        assertEquals("Leaderboard\n#1 Ravi Kumar - 42.50 marks\n#2 Meena Iyer - 38.00 marks\n#3 Kiran Das - 21.25 marks",
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void batchFilterSwitchesTheInstituteRanks() {
        RecyclerView institute = list(1);
        await(() -> institute.getChildCount() == 5);
        assertEquals("Farah Khan", name(institute, 0));

        page(1).findViewById(R.id.tv_filters).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView batches = sheet.findViewById(R.id.rv_batches);
        await(() -> batches.getChildCount() == 2);
        // Only the second batch is checked, so applying the sheet reloads the institute list with
        // that batch alone.
        batches.getChildAt(1).findViewById(R.id.cb_batch).performClick();
        sheet.findViewById(R.id.btn_apply_payment_filter).performClick();

        // The list shrinks from five rows to two, and the wait also checks both names so that a
        // partly updated list does not pass.
        await(() -> institute.getChildCount() == 2 && name(institute, 0).equals("Farah Khan") && name(institute, 1).equals("Tom George"));
        // stub.last gives the latest request to this path; the picked ids go as a bracketed list
        // in batchIdArray, here [2].
        assertEquals("[2]", stub.last("/v2/leaderboard/batches/tests/stats/7").query("batchIdArray"));
    }
}
