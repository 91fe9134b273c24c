/*
 * Drives the course edit screen for course 501 against the stub. open waits for both the course
 * name and the category list to load, then each test fills price, discount and validity and taps
 * done. The main test also swaps the first category through a dialog and picks sub-categories on
 * MultiItemSelectActivity, feeding that screen's result back by hand; it then reads the stub's
 * stored overview to check what was saved. The other two tests check that a discount above the
 * price, or a zero price, is refused with a toast and sends no edit request.
 */
package co.valmera.app.ui.common.videostore.editCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.ui.common.utils.InputDialogFragment;
import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity;
import co.valmera.edut.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditCourseActivityTest extends StoreTest {

    /**
     * Returns the overview object of the first stored course, which the assertions read after
     * saving.
     */
    private JsonObject overview() {
        return stub.data.getAsJsonArray("storeCourses").get(0).getAsJsonObject().getAsJsonObject("overview");
    }

    /** The categories the screen holds once the server's answer has reached it. */
    private static java.util.List<?> categories(EditCourseActivity activity) {
        // Reads the private categoryList field by reflection. Any reflection failure is rethrown
        // as an AssertionError, so the test fails at once instead of waiting.
        try {
            java.lang.reflect.Field f = EditCourseActivity.class.getDeclaredField("categoryList");
            f.setAccessible(true);
            return (java.util.List<?>) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private EditCourseActivity open() {
        // Opens through the companion's newIntent for course 501 and waits for the name and a
        // non-empty category list, since both must be present before editing. The final idle runs
        // any work still queued on the main looper.
        EditCourseActivity activity = Robolectric.buildActivity(EditCourseActivity.class,
                EditCourseActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), 501)).setup().get();
        EditText name = activity.findViewById(R.id.et_course_name);
        await(() -> "Physics Crash Course".equals(name.getText().toString()) && !categories(activity).isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void editsPriceValidityAndCategoriesAndSaves() {
        EditCourseActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_price)).setText("3000");
        ((EditText) activity.findViewById(R.id.et_discount)).setText("500");
        ((EditText) activity.findViewById(R.id.et_value)).setText("2");
        ((Spinner) activity.findViewById(R.id.spinner_type_date)).setSelection(1);

        // pick another category in place of Science
        RecyclerView categories = activity.findViewById(R.id.rv_cat_sub);
        // RecyclerView rows exist only after a layout pass, so each list is laid out before
        // getChildAt is used.
        layout(categories);
        categories.getChildAt(0).findViewById(R.id.ll_categories).performClick();
        // Clicking the first category row opens a dialog whose second row is expected to read
        // Commerce.
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rv_categories);
        layout(sheet);
        assertEquals("Commerce", ((TextView) sheet.getChildAt(1)).getText().toString());
        sheet.getChildAt(1).performClick();

        // its sub-categories: one existing, one created on the selection screen
        layout(categories);
        // The first row's add button starts MultiItemSelectActivity for a result. peek leaves that
        // intent recorded, and it is reused later as the request being answered.
        categories.getChildAt(0).findViewById(R.id.iv_add_sub_categories).performClick();
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // the extras cross to the other screen by value, as between a phone's activities
        Parcel parcel = Parcel.obtain();
        pick.writeToParcel(parcel, 0);
        // setDataPosition(0) rewinds the parcel so createFromParcel reads it from the start.
        parcel.setDataPosition(0);
        ActivityController<MultiItemSelectActivity> controller = Robolectric.buildActivity(MultiItemSelectActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup();
        MultiItemSelectActivity select = controller.get();
        // The selection list starts with two items before one is added.
        await(() -> select.findViewById(R.id.rv_items) != null
                && ((RecyclerView) select.findViewById(R.id.rv_items)).getAdapter().getItemCount() == 2);
        // The option_1 menu item opens the TAG_ADD_SUBC input dialog. Idling the main looper lets
        // the fragment be added so that it can be found by its tag.
        shadowOf(select).clickMenuItem(R.id.option_1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment input = (DialogFragment) select.getSupportFragmentManager().findFragmentByTag("TAG_ADD_SUBC");
        ((EditText) input.requireView().findViewById(R.id.et_input)).setText("Taxation");
        input.requireView().findViewById(R.id.btn_input_positive).performClick();
        RecyclerView items = select.findViewById(R.id.rv_items);
        // Adding Taxation grows the list to three rows. Rows 0 and 2 are then checked, and the
        // saved subCat later shows them as Accounts then Taxation.
        await(() -> items.getAdapter().getItemCount() == 3);
        layout(items);
        ((CheckBox) items.getChildAt(0)).performClick();
        ((CheckBox) items.getChildAt(2)).performClick();
        select.findViewById(R.id.btn_action).performClick();
        // The selection screen's result code and intent are passed back by hand as the answer to
        // the original pick request.
        shadowOf(activity).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        activity.findViewById(R.id.b_done).performClick();
        // Done sends the edit and the screen finishes; RESULT_OK confirms it reported success to
        // its caller.
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject overview = overview();
        assertEquals(3000, overview.getAsJsonObject("metadata").get("price").getAsInt());
        assertEquals(500, overview.getAsJsonObject("metadata").get("discount").getAsInt());
        // Spinner position 1 is saved as expiryDateType 2, beside the value 2 typed into et_value.
        assertEquals(2, overview.getAsJsonObject("duration").get("expiryDateValue").getAsInt());
        assertEquals(2, overview.getAsJsonObject("duration").get("expiryDateType").getAsInt());
        JsonObject category = overview.getAsJsonArray("categories").get(0).getAsJsonObject();
        assertEquals("Commerce", category.get("name").getAsString());
        JsonArray subCat = category.getAsJsonArray("subCat");
        assertEquals(2, subCat.size());
        assertEquals("Accounts", subCat.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Taxation", subCat.get(1).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aDiscountAboveThePriceIsRefused() {
        EditCourseActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_price)).setText("1000");
        ((EditText) activity.findViewById(R.id.et_discount)).setText("1500");
        // With price 1000 and discount 1500, the discount field gets an error, a toast is shown,
        // and no edit request is made.
        activity.findViewById(R.id.b_done).performClick();

        assertEquals("Discount must be less than Original Price", ((EditText) activity.findViewById(R.id.et_discount)).getError().toString());
        assertEquals("Please input correct price", ShadowToast.getTextOfLatestToast());
        assertNull(stub.last("/v2/course/edit"));
    }

    @Test
    public void aZeroPriceAfterAValidOneIsRefused() {
        EditCourseActivity activity = open();
        EditText price = activity.findViewById(R.id.et_price);
        // The price is first set to a valid 3000 and then to 0, so the refusal must come from the
        // current value.
        price.setText("3000");
        price.setText("0");
        ((EditText) activity.findViewById(R.id.et_value)).setText("2");
        ((Spinner) activity.findViewById(R.id.spinner_type_date)).setSelection(1);
        activity.findViewById(R.id.b_done).performClick();
        // Idles the main looper so that work posted by the click runs before the toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("Please input correct price", ShadowToast.getTextOfLatestToast());
        assertNull(stub.last("/v2/course/edit"));
    }
}
