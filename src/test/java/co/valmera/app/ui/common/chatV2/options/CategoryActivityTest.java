/*
 * Drives CategoryActivity's category sheet in Robolectric. loadedSheet waits for the single
 * fragment, tagged "OptionsBottomSheet", to show three top-level categories. tap lays out the chip
 * list and clicks chips by their text. One test picks a category, applies it, picks one of the two
 * items then shown and applies again. It then checks the saved choice in stub.data and the
 * thank-you dialog's title and message. The other test checks that the sheet is showing again
 * after the activity is recreated.
 */
package co.valmera.app.ui.common.chatV2.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest extends AppTest {

    private static void tap(RecyclerView chips, String name) {
        // A RecyclerView only creates child views for its items when measured and laid out;
        // without this getChildCount is 0 and nothing is clicked.
        chips.measure(0, 0);
        chips.layout(0, 0, 480, 800);
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = chips.getChildAt(i).findViewById(R.id.tvName);
            // Each chip whose text matches is clicked, not just the first.
            if (chip.getText().toString().equals(name)) chip.performClick();
        }
    }

    /** The screen's one sheet, once it shows the three top-level categories. */
    private static DialogFragment loadedSheet(CategoryActivity screen) {
        // Waits until the fragment manager holds exactly one fragment before looking it up by tag.
        await(() -> screen.getSupportFragmentManager().getFragments().size() == 1);
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("OptionsBottomSheet");
        // Both the sheet's view and its three categories can arrive after the activity is set up,
        // so both are awaited.
        await(() -> sheet.getView() != null
                && ((RecyclerView) sheet.requireView().findViewById(R.id.rvCategories)).getAdapter().getItemCount() == 3);
        return sheet;
    }

    @Test
    public void aPickedCategoryIsSavedAndThanked() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        app().getAppComponent().dataManager().setUserName("Asha Rao");
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        DialogFragment sheet = loadedSheet(screen);
        RecyclerView chips = sheet.requireView().findViewById(R.id.rvCategories);
        tap(chips, "Science");
        sheet.requireView().findViewById(R.id.btn_apply_filter).performClick();
        // After applying the first choice the same list drops to two items, one of which is tapped
        // next.
        await(() -> chips.getAdapter().getItemCount() == 2);
        tap(chips, "Physics");
        sheet.requireView().findViewById(R.id.btn_apply_filter).performClick();

        // the thank-you dialog, once the choice reached the stand-in
        await(() -> stub.data.getAsJsonArray("chatCategoryChoices").size() == 1
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
        // The one saved choice must carry exactly [11] as its categoryIds.
        assertEquals("[11]", stub.data.getAsJsonArray("chatCategoryChoices").get(0).getAsJsonObject().get("categoryIds").toString());
        Dialog thanks = ShadowDialog.getLatestDialog();
        // The title includes the user name set on the data manager above.
        assertEquals("Thank You, Asha Rao!", ((TextView) thanks.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) thanks.findViewById(R.id.tv_message)).getText().toString().contains("Physics"));
    }

    @Test
    public void theSheetIsShownAgainAfterARotation() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class).setup();
        loadedSheet(controller.get());
        // Destroys and rebuilds the activity; loadedSheet then waits on the new instance's
        // fragment manager.
        controller.recreate();
        assertTrue(loadedSheet(controller.get()).getDialog().isShowing());
    }
}
