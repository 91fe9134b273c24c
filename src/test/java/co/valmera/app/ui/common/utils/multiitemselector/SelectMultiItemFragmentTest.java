/*
 * Robolectric test of SelectMultiItemFragment in single-choice use. The fragment is given two
 * items and hosted in a bare FragmentActivity. Its listener is attached from inside the action
 * callback. Ticking the second row must untick the first and report the first through
 * onItemRemoved, and only that one.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.Selectable;
import co.valmera.edut.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectMultiItemFragmentTest extends AppTest {

    @Test
    public void aSingleChoiceKeepsOnlyTheLastTick() {
        ArrayList<NameId> items = new ArrayList<>();
        items.add(new NameId("Mechanics", 1));
        items.add(new NameId("Optics", 2));
        SelectMultiItemFragment fragment = SelectMultiItemFragment.newInstance(items, false, "Done", true);
        ArrayList<String> removed = new ArrayList<>();
        // The listener is attached only when the fragment runs this callback; the final assertion
        // shows it ran before the clicks. The callback returns Kotlin's Unit because it implements
        // a Kotlin function type from Java.
        fragment.setActionCallback(() -> {
            fragment.setOnItemSelectListener(new SelectMultiItemAdapter.OnItemSelectListener() {
                @Override public void onItemStateChanged(Selectable item, boolean flag) { }
                @Override public void onItemAdded(Selectable item) { }
                @Override public void onItemRemoved(Selectable item) { removed.add(item.getItemName()); }
            });
            return kotlin.Unit.INSTANCE;
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists after the idle.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_items);

        // Each row is itself a CheckBox, as the casts below require; clicking the second row must
        // clear the first.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) list.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1)).isChecked());
        // Only the first item is reported removed; the second item's tick produces no removal.
        assertEquals("[Mechanics]", removed.toString());
    }
}
