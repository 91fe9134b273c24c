/*
 * Runs CourseListingActivity for category tab 1. The stub's courses are padded to 15, so the list
 * pages by ten and loads the rest at offset 10. The test then applies a level filter from the
 * filter sheet, searches within that filter, and opens the remaining course. The count header and
 * the stub's last /v2/courses request show each step's effect, so every step waits on the header
 * text before checking the query.
 */
package co.valmera.app.ui.common.videostore.courseListing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity;
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersSheet;
import co.valmera.edut.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store's course listing of a category tab, as the router's SCREEN_STORE_LISTING opens it. */
@RunWith(RobolectricTestRunner.class)
public class CourseListingActivityTest extends StoreTest {

    private static Intent tab(String query, String categoryId) {
        return new Intent().putExtra("PARAM_QUERY_PARAM", query).putExtra("PARAM_TAB_CATEGORY_ID", categoryId)
                .putExtra("PARAM_TAB_CATEGORY_NAME", "Science");
    }

    private static GenericFiltersSheet sheet(CourseListingActivity activity) {
        return (GenericFiltersSheet) activity.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET");
    }

    private static String count(CourseListingActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_course_count)).getText().toString();
    }

    @Test
    public void filtersSearchesPagesAndOpensACourse() {
        // twelve more courses in the tab, so the list has a second page
        JsonArray courses = stub.data.getAsJsonArray("storeCourses");
        // Twelve copies of course index 2 get ids 600 to 611 and new names, and are added to the
        // stub's live array, giving the tab 15 courses.
        for (int i = 0; i < 12; i++) {
            // deepCopy keeps the name edits on the nested overview off the course being copied.
            JsonObject extra = courses.get(2).getAsJsonObject().deepCopy();
            extra.addProperty("id", 600 + i);
            extra.getAsJsonObject("overview").getAsJsonObject("details").addProperty("name", "Physics Set " + i);
            courses.add(extra);
        }
        Intent intent = tab("", "1").setClass(app(), CourseListingActivity.class);
        CourseListingActivity activity = Robolectric.buildActivity(CourseListingActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvCourses);
        // The header shows the total of 15 before all the rows have loaded.
        await(() -> "Courses(15)".equals(count(activity)));
        assertEquals("Science", activity.getSupportActionBar().getTitle().toString());

        // a page of ten, and the next page once the last row shows
        layout(list);
        // Laying out shows the last of the first ten rows, which loads the next page at offset 10
        // and brings the list to 15.
        await(() -> list.getAdapter().getItemCount() == 15);
        assertEquals("10", stub.last("/v2/courses").query("offset"));

        // a filter option: only the advanced course is left
        await(() -> stub.last("/v2/course/filters") != null);
        activity.findViewById(R.id.iv_filter).performClick();
        await(() -> sheet(activity) != null && sheet(activity).getView() != null);
        RecyclerView filters = sheet(activity).requireView().findViewById(R.id.rv_generic_filters);
        layout(filters);
        ((RecyclerView) filters.getChildAt(0).findViewById(R.id.rv_filters)).getChildAt(1).performClick();
        // Applying the second option of the first filter group sends level=[902] and leaves one
        // course.
        sheet(activity).requireView().findViewById(R.id.btn_apply_filters).performClick();
        await(() -> "Courses(1)".equals(count(activity)));
        assertEquals("[902]", stub.last("/v2/courses").query("level"));

        // a search within the filter
        ((EditText) activity.findViewById(R.id.et_search)).setText("organic");
        // Searching keeps the filter: "organic" gives 0 courses and "chem" gives 1, and the text
        // is sent as the search parameter.
        await(() -> "Courses(0)".equals(count(activity)));
        ((EditText) activity.findViewById(R.id.et_search)).setText("chem");
        await(() -> "Courses(1)".equals(count(activity)));
        assertEquals("chem", stub.last("/v2/courses").query("search"));

        layout(list);
        list.getChildAt(0).performClick();
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlineBatchDetailActivity.class.getName(), course.getComponent().getClassName());
        // The one course left is 502, which opens its course page.
        assertEquals(502, course.getIntExtra("PARAM_COURSE_ID", -1));
    }
}
