/*
 * Wires CategoryBottomSheet to CategoryPresenterImpl by hand. The presenter reports to an
 * anonymous CategoryView that forwards responses and progress to the sheet, and the sheet reports
 * to a BottomSheetListener that calls back into the presenter. A first-level pick turns the button
 * to Next, which fetches subcategories using the picked set as parent ids. A subcategory pick
 * turns it to Done, which saves and leads to a thank-you message. Both anonymous objects
 * dereference the sheet and presenter fields, so the test assigns both fields before any callback
 * can arrive.
 */
package co.valmera.app.ui.common.chatV2.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chatV2.Category;
import co.valmera.app.data.model.chatV2.CategoryResponseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sheet with its presenter, joined as CategoryActivity joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryBottomSheetTest extends AppTest {

    /**
     * Each apply callback appends the set it received, so the test can inspect exactly what the
     * sheet handed back to its caller.
     */
    private final List<HashSet<Category>> applied = new ArrayList<>();
    private final List<String> thanks = new ArrayList<>();
    private CategoryBottomSheet sheet;
    private CategoryPresenterImpl<CategoryView> presenter;

    private final CategoryView view = new CategoryView() {
        // Forwards straight to the sheet, so the sheet must exist before the presenter's first
        // response arrives.
        @Override public void setCategoryResponse(CategoryResponseModel.CategoryResponse response) { sheet.setCategoryResponse(response); }
        @Override public void showThankYou(String message, DeeplinkModel deeplink) { thanks.add(message); }
        @Override public void showProgress() { sheet.showProgress(); }
        @Override public void hideProgress() { sheet.hideProgress(); }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void onError(String message) { }
        @Override public void showToast(String message) { }
    };

    private final CategoryBottomSheet.BottomSheetListener caller = new CategoryBottomSheet.BottomSheetListener() {
        @Override public void onSheetCancelled() { }
        // Back reloads the first level by fetching with an empty parent set, the same call the
        // test uses for the initial load.
        @Override public void onBackClicked() { presenter.fetchCategories(new HashSet<>()); }
        // Both apply paths record the selection before saving it, so applied holds what the sheet
        // returned even if saving fails.
        @Override public void onApplyCategories(HashSet<Category> selected) { applied.add(selected); presenter.saveCategories(selected); }
        // Passes a new HashSet built from the selection, so the fetch gets its own set rather than
        // the sheet's instance.
        @Override public void onNextCategories(HashSet<Category> selected) { presenter.fetchCategories(new HashSet<>(selected)); }
        @Override public void onApplySubcategories(HashSet<Category> selected) { applied.add(selected); presenter.saveCategories(selected); }
    };

    /**
     * Layout is forced first because a RecyclerView has no child views to click until it has been
     * laid out.
     */
    private void tap(RecyclerView chips, String name) {
        chips.measure(0, 0);
        chips.layout(0, 0, 480, 800);
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = chips.getChildAt(i).findViewById(R.id.tvName);
            if (chip.getText().toString().equals(name)) chip.performClick();
        }
    }

    @Test
    public void categoryThenSubcategoryIsPickedAndReturnedToItsCaller() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        presenter = new CategoryPresenterImpl<>(dataManager, app().getAppComponent().schedulerProvider(), new CompositeDisposable());
        presenter.onAttach(view);
        sheet = new CategoryBottomSheet(caller);
        // Shown under the same tag CategoryActivity uses. The fetch with an empty set that follows
        // loads the top level.
        sheet.show(host.getSupportFragmentManager(), "OptionsBottomSheet");
        presenter.fetchCategories(new HashSet<>());
        await(() -> sheet.getView() != null && ((RecyclerView) sheet.requireView().findViewById(R.id.rvCategories)).getAdapter().getItemCount() == 3);
        View root = sheet.requireView();
        RecyclerView chips = root.findViewById(R.id.rvCategories);
        TextView button = root.findViewById(R.id.btn_apply_filter);

        tap(chips, "Science");
        assertEquals("Next", button.getText().toString());
        button.performClick();
        await(() -> chips.getAdapter().getItemCount() == 2);
        // The subcategory request carries the picked category's id, 1 for Science, as the pcIds
        // query parameter.
        assertEquals("[1]", stub.last("/v2/orgCat/get").query("pcIds"));
        assertEquals("Pick your subjects", ((TextView) root.findViewById(R.id.title)).getText().toString());
        // On the second level the sheet changes its title and shows the back arrow that leads to
        // onBackClicked.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ivBack).getVisibility());

        tap(chips, "Physics");
        assertEquals("Done", button.getText().toString());
        button.performClick();
        await(() -> thanks.size() == 1);
        // A TreeSet sorts the ids so the assertion does not depend on HashSet iteration order. The
        // sheet returns both the parent 1 and the subcategory 11.
        TreeSet<Integer> ids = new TreeSet<>();
        for (Category category : applied.get(0)) ids.add(category.getId());
        assertEquals("[1, 11]", ids.toString());
        // Although saveCategories received both 1 and 11, the recorded choice holds only 11.
        assertEquals("[11]", stub.data.getAsJsonArray("chatCategoryChoices").get(0).getAsJsonObject().get("categoryIds").toString());
        // The message itself is passed as the assertion text, so a failure shows what the
        // thank-you actually said.
        assertTrue(thanks.get(0), thanks.get(0).contains("Physics"));
    }
}
