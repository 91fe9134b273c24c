/*
 * Drives the student picker under Robolectric for one batch and checks that its search box filters
 * the list through the server. Sign-in details are written into the DataManager before any
 * activity is built. The test then opens the picker, types a query and clears it. After each step
 * it waits on the list's item count and reads the search parameter of the last /v2/org/students
 * request.
 */
package co.valmera.app.ui.tutor.createtest.assignTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The student picker as the test's timings step opens it, for batch BATCH7 of the API stand-in
 * (four active students, one inactive).
 */
@RunWith(RobolectricTestRunner.class)
public class AssignTestToStudentsActivityTest extends AppTest {

    /**
     * Runs before each test, so the token, user id and organization JSON are already stored when
     * the picker makes its first request.
     */
    @Before
    public void logIn() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setUserId(1);
        dataManager.setOrganizationDetailsJson("{\"id\":101,\"code\":\"valmera\"}");
    }

    @Test
    public void searchNarrowsTheListAndClearingItBringsEveryoneBack() {
        Intent intent = new Intent(app(), AssignTestToStudentsActivity.class)
                .putExtra("PARAM_BATCH_CODE", "BATCH7").putExtra("PARAM_IS_ALL_SELECTED", 1);
        AssignTestToStudentsActivity activity = Robolectric.buildActivity(AssignTestToStudentsActivity.class, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv_list);
        // The list fills after the activity is set up, so the test polls the adapter. Four rows
        // means the inactive student is left out.
        await(() -> rows.getAdapter().getItemCount() == 4);

        SearchView search = activity.findViewById(R.id.search_view);
        // Expands the search field, as a tap on it would, before a query is set.
        search.setIconified(false);
        // The query has a trailing space on purpose. The next assertion shows the request was sent
        // with the trimmed "iyer".
        search.setQuery("iyer ", false);
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("iyer", stub.last("/v2/org/students").query("search"));
        assertEquals("Bhavna Iyer", ((StudentSelectAdapter) rows.getAdapter()).getStudents().get(0).getName());

        // Clearing the text must bring back the full list of four.
        search.setQuery("", false);
        await(() -> rows.getAdapter().getItemCount() == 4);
        // An empty query sends no search parameter at all, rather than an empty one.
        assertTrue(stub.last("/v2/org/students").query("search") == null);
    }
}
