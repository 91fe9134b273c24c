/*
 * Hosts BatchDetailsTestsFragment for PHY11 as a tutor and checks paging, search, opening a test
 * link and the scoreboard's leaderboard link. The list mixes date header rows with test rows, so
 * its counts and positions include the headers. The layout height is changed on purpose: a very
 * tall layout binds every row for reading, while a short one lets scrolling reach the end and
 * request the next page.
 */
package co.valmera.app.ui.tutor.batchdetails.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatchDetailsTestsFragmentTest extends AppTest {

    /** The batch page that hosts the tab. */
    public static class Host extends BaseActivity {
    }

    @Test
    public void listsTestsByDatePagesSearchesAndOpensATestLink() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        // The user type is set to TUTOR before the fragment loads.
        dataManager.setUserType(AppConstants.UserRole.TUTOR.getValue());
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BatchList batch = new BatchList();
        batch.setBatchCode("PHY11");
        BatchDetailsTestsFragment tab = BatchDetailsTestsFragment.Companion.newInstance(batch, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.requireView().findViewById(R.id.rv_tests);

        // first page: 20 tests under their three date headers
        await(() -> list.getAdapter().getItemCount() == 23);
        list.measure(0, 0);
        list.layout(0, 0, 480, 80000);
        // Headers sit at positions 0 and 4, so the OnGoing section holds three tests.
        assertEquals("OnGoing", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertEquals("Upcoming", ((TextView) list.findViewHolderForAdapterPosition(4).itemView).getText().toString());
        // Shrinking the list and scrolling past its end requests the next page. The count then
        // grows from 23 to 26, with offset 20, the size of the first page.
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 26);
        assertEquals("20", stub.last("/v3/batch/tests/PHY11").query("offset"));

        ((EditText) tab.requireView().findViewById(R.id.et_search)).setText("optics");
        // 600 ms of looper time lets the queued search run. The result is 5 rows, and the request
        // carries search "optics".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        await(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("optics", stub.last("/v3/batch/tests/PHY11").query("search"));

        // Laid out tall again so the row at position 1, the first test under a header, has a view
        // holder to click.
        list.layout(0, 0, 480, 80000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // peek waits without consuming the intent, so getNextStartedActivity still returns it on
        // the next line.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent opened = shadowOf(host).getNextStartedActivity();
        // The test is opened as an ACTION_VIEW intent carrying the test's URL rather than an
        // in-app screen.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://tests.valmera.example/take/7007", opened.getDataString());
    }

    @Test
    public void theScoreboardOpensItsTestsLeaderboard() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setUserType(AppConstants.UserRole.TUTOR.getValue());
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BatchList batch = new BatchList();
        batch.setBatchCode("PHY11");
        BatchDetailsTestsFragment tab = BatchDetailsTestsFragment.Companion.newInstance(batch, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TextView scoreboard = tab.requireView().findViewById(R.id.tv_scoreboard_summary);
        // The summary becomes visible once its data loads. It reads as the test name with its
        // ranked count.
        await(() -> scoreboard.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Kinematics Test 1: 3 ranked", scoreboard.getText().toString());

        scoreboard.performClick();
        // The click starts LeaderBoardActivity with type TYPE_BOTH, test id 7 and batch test id
        // 71. The -1 defaults would show a missing extra.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(co.valmera.app.ui.common.leaderboard.LeaderBoardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("TYPE_BOTH", opened.getStringExtra("PARAM_TYPE"));
        assertEquals(7, opened.getIntExtra("PARAM_TEST_ID", -1));
        assertEquals(71, opened.getIntExtra("PARAM_BATCH_TEST_ID", -1));
    }
}
