/*
 * Opens the test stats screen through the tutor toolbar's SCREEN_TEST_STATS button. It checks the
 * first attempt's result, marks, grade and rank, and its two sections. It also checks the latest
 * attempt's figures, the rank change and the attempts left. It ends by checking that view solution
 * starts CMSWebviewActivity with the solution page under PARAM_CMS_URL.
 */
package co.valmera.app.ui.common.videostore.teststats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.HomeButtons;
import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTestStatsActivityTest extends StoreTest {

    /**
     * Reads a TextView's text as a String for comparison.
     */
    private static String text(StoreTestStatsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFirstAndLatestAttemptsWithSections() {
        // the tutor's home: the org's button for the test's stats
        Intent intent = HomeButtons.tutorToolbar(app(), stub, "SCREEN_TEST_STATS");
        assertEquals(StoreTestStatsActivity.class.getName(), intent.getComponent().getClassName());
        StoreTestStatsActivity activity = Robolectric.buildActivity(StoreTestStatsActivity.class, intent).setup().get();
        // Waits until scored marks are filled, and treats that as the point where the stats have
        // loaded.
        await(() -> text(activity, R.id.tv_scored_marks).length() > 0);

        assertEquals("Passed", text(activity, R.id.tv_label_result));
        assertEquals("32.50", text(activity, R.id.tv_scored_marks));
        // Marks are shown with two decimals, and the maximum is shown with its own leading " /".
        assertEquals(" /50.00", text(activity, R.id.tv_max_marks));
        assertEquals("B", text(activity, R.id.tv_obtained_grade));
        assertEquals("12", text(activity, R.id.tv_obtained_rank));
        // The first attempt is split into two sections.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_sections)).getAdapter().getItemCount());
        assertEquals("41.00", text(activity, R.id.tv_scored_marks_latest));
        assertEquals("A", text(activity, R.id.tv_obtained_grade_latest));
        assertEquals("5", text(activity, R.id.tv_obtained_rank_latest));
        // 12th place then 5th: seven places up
        assertEquals("7", text(activity, R.id.tv_obtained_rank_projected));
        assertEquals("You have 2 more attempts left.", text(activity, R.id.tvReattemptsLeft));

        // The click starts the web view screen, and getNextStartedActivity reads the intent it
        // started.
        activity.findViewById(R.id.btn_view_sol).performClick();
        Intent solution = shadowOf(activity).getNextStartedActivity();
        assertEquals(CMSWebviewActivity.class.getName(), solution.getComponent().getClassName());
        assertEquals("https://cms.valmera.example/solutions/bt-9", solution.getStringExtra("PARAM_CMS_URL"));
    }
}
