/*
 * Tests the store course's faculty screen. Opened from the tutor home's toolbar button, it lists
 * two faculties, adds one from the recommended sheet, removes the first, and sends a search to the
 * coowner endpoint. A second test opens the faculty permissions screen from its link and checks
 * its text and four rows. Each change is checked against the stub's first course as well as the
 * list.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.HomeButtons;
import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions.StoreFacultyPermissionActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreFacultiesActivityTest extends StoreTest {

    private int faculties() {
        // Counts the faculties on the first stub course. This is the course the screen edits,
        // which is 501 as the coowner request shows.
        return stub.data.getAsJsonArray("storeCourses").get(0).getAsJsonObject().getAsJsonArray("faculties").size();
    }

    private static void confirm() {
        // Takes whatever dialog is latest, without waiting, so callers use it right after the
        // action that opens the confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_positive).performClick();
    }

    @Test
    public void listsAddsRemovesAndSearchesFaculties() {
        // the tutor's home: the org's button for the course's faculties
        Intent faculties = HomeButtons.tutorToolbar(app(), stub, "SCREEN_COURSE_FACULTIES");
        // The home button's intent must target this screen.
        assertEquals(StoreFacultiesActivity.class.getName(), faculties.getComponent().getClassName());
        StoreFacultiesActivity activity = Robolectric.buildActivity(StoreFacultiesActivity.class, faculties).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_store_faculties);
        // The list starts with two faculties.
        await(() -> list.getAdapter().getItemCount() == 2);

        // add a recommended tutor from the add sheet
        activity.findViewById(R.id.tv_add_faculty).performClick();
        // The add sheet is the latest dialog. Its recommended list needs layout before row 0
        // exists.
        RecyclerView recommended = ShadowDialog.getLatestDialog().findViewById(R.id.rv_recommended_faculties);
        layout(recommended);
        recommended.getChildAt(0).performClick();
        confirm();
        // After confirming, both the list and the stub's faculties grow to three.
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, faculties());

        // remove the first faculty
        layout(list);
        // Row 0's delete icon is tapped and confirmed; the stub's first faculty then becomes the
        // one that followed it.
        list.getChildAt(0).findViewById(R.id.iv_faculty_delete).performClick();
        confirm();
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Meera Iyer", stub.data.getAsJsonArray("storeCourses").get(0).getAsJsonObject()
                .getAsJsonArray("faculties").get(0).getAsJsonObject().get("name").getAsString());

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("sunil", false);
        // The search runs on the server: the coowner request for course 501 carries the query as
        // its search parameter, and the list shows the one match.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("sunil", stub.last("/v2/course/coowner/501").query("search"));
    }

    @Test
    public void showsTheFacultyPermissions() {
        // Here the screen is opened directly, with the course id under the lowercase
        // param_course_id key.
        StoreFacultiesActivity activity = Robolectric.buildActivity(StoreFacultiesActivity.class,
                new Intent().putExtra("param_course_id", 501)).setup().get();
        TextView permissions = activity.findViewById(R.id.tv_view_faculty_permission);
        // The link is tapped only after its text has been filled in.
        await(() -> permissions.getText().length() > 0);
        permissions.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();

        StoreFacultyPermissionActivity screen = Robolectric.buildActivity(StoreFacultyPermissionActivity.class, next).setup().get();
        assertEquals("Faculties of a course can:", ((TextView) screen.findViewById(R.id.tv_faculty_permission_text)).getText().toString());
        // The permission screen lists four rows under its heading.
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.rv_faculty_permission)).getAdapter().getItemCount());
    }
}
