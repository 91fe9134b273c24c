/*
 * Covers the listing screen, which shows the tutor's two coupons, their search, and deletion.
 * open() builds the activity before every test and waits for two rows; the helpers then act on row
 * 0 through its three-dot actions sheet. Tests check both the rows on screen and the coupons array
 * in stub.data. The delete helper makes a coupon inactive before deleting it.
 */
package co.valmera.app.ui.tutor.couponManagement.couponListing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.ConfirmDialog2;
import co.valmera.edut.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CouponListingTest extends AppTest {

    /**
     * Rebuilt by open() before each test and shared by all the helpers below.
     */
    private CouponListing activity;
    private RecyclerView list;

    /**
     * The token must be set before setup, since building the activity triggers the coupon load the
     * wait depends on.
     */
    @Before
    public void open() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        activity = Robolectric.buildActivity(CouponListing.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * The heading carries the row count, for example "YOUR COUPON CODES (2)", and follows search
     * results as well.
     */
    private String description() {
        return ((TextView) activity.findViewById(R.id.tv_description)).getText().toString();
    }

    /**
     * Scan of stub.data's coupons by code, returning the live object or null once the coupon is
     * gone.
     */
    private JsonObject coupon(String code) {
        for (JsonElement e : stub.data.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Gives the list an exact 1080 by 1920 size and lays it out; row views exist only after this.
     */
    private void layOut() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Opens the actions sheet of the listing's first coupon and taps one of its rows. */
    private void tapAction(int rowId) {
        // The list is laid out again on every call because deletions and rebinds change which view
        // is at index 0.
        layOut();
        list.getChildAt(0).findViewById(R.id.imgThreeDots).performClick();
        // The actions are rows of the bottom sheet the activity exposes through
        // getBottomSheetDialog, so they are looked up there, not in the activity.
        activity.getBottomSheetDialog().findViewById(rowId).performClick();
    }

    /**
     * Presses the positive button of whatever dialog was shown last; that dialog must be an
     * AlertDialog or the cast fails.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsAndSearchesTheTutorsCoupons() {
        // Both coupons are counted before any query is entered.
        assertEquals("YOUR COUPON CODES (2)", description());
        SearchView search = activity.findViewById(R.id.search_view);
        search.setQuery("welc", false);
        // The query "welc" narrows the two coupons to one, and the heading count follows the
        // filtered list.
        await(() -> description().equals("YOUR COUPON CODES (1)"));
        search.setQuery("nothing like it", false);
        // A query with no match shows the no-content view rather than an empty list.
        await(() -> activity.findViewById(R.id.ll_no_content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anActiveCouponIsMadeInactiveBeforeItIsDeleted() {
        tapAction(R.id.ll_delete);
        // Deleting an active coupon only brings up a ConfirmDialog2, and the coupon remains
        // active, as the next assert shows. FLAT200 is the coupon in row 0.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);
        assertTrue(coupon("FLAT200").get("isActive").getAsBoolean());

        makeInactiveAndDelete("FLAT200");
    }

    /** The first row's coupon made inactive, then deleted, until the stand-in no longer has it. */
    private void makeInactiveAndDelete(String code) {
        // First the coupon is made inactive and confirmed. The data changes first, then the row's
        // status label; the second wait lays the list out again on each poll because the row is
        // rebound.
        tapAction(R.id.ll_make_inactive);
        confirm();
        await(() -> !coupon(code).get("isActive").getAsBoolean());
        await(() -> {
            layOut();
            return "INACTIVE".equals(((TextView) list.getChildAt(0).findViewById(R.id.couponStatus)).getText().toString());
        });

        // With the coupon inactive, delete plus confirm removes it from the data, which the final
        // wait observes.
        tapAction(R.id.ll_delete);
        confirm();
        await(() -> coupon(code) == null);
    }

    @Test
    public void deletingEveryCouponWithoutASearchShowsTheCreateState() {
        // left is the number of rows expected after each pass: starting from 2, the first deletion
        // leaves 1 and the second leaves 0. The code is read from row 0 on each pass, so the test
        // does not depend on how the list orders coupons after a deletion.
        for (int left = 1; left >= 0; left--) {
            layOut();
            makeInactiveAndDelete(((TextView) list.getChildAt(0).findViewById(R.id.couponCode)).getText().toString());
            // Copied into an effectively final local so the lambda below can use it.
            int remaining = left;
            await(() -> list.getAdapter().getItemCount() == remaining);
        }
        // With no query active, an empty list shows the create-coupon empty state, not the
        // no-results view used for searches.
        await(() -> activity.findViewById(R.id.ll_empty_state).getVisibility() == View.VISIBLE);
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
    }
}
