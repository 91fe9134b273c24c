/*
 * Opens CategoryListingActivity for category tab 1 through its getStartIntent. It narrows the two
 * sub-categories by typing in the search field, then taps the one match and checks the course
 * listing intent's extras.
 */
package co.valmera.app.ui.common.videostore.categoryListing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store's category listing, opened as the router opens SCREEN_CATEGORY_LISTING. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListingActivityTest extends StoreTest {

    @Test
    public void searchesSubCategoriesAndOpensTheCourseListingOfOne() {
        CategoryListingActivity activity = Robolectric.buildActivity(CategoryListingActivity.class,
                CategoryListingActivity.Companion.getStartIntent(app(), 1)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_categories);
        // Category 1 starts with two sub-categories.
        await(() -> list.getAdapter().getItemCount() == 2);

        ((EditText) activity.findViewById(R.id.et_search)).setText("chem");
        // Typing "chem" leaves only Chemistry.
        await(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        assertEquals("Chemistry", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();

        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseListingActivity.class.getName(), listing.getComponent().getClassName());
        // The listing's query is built from the tapped sub-category's id as categoryId=[12], and
        // the tab id passes as the string "1".
        assertEquals("categoryId=[12]", listing.getStringExtra("PARAM_QUERY_PARAM"));
        assertEquals("1", listing.getStringExtra("PARAM_TAB_CATEGORY_ID"));
    }
}
