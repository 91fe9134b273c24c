/*
 * Checks that SelectTagsActivity shows the incoming selection as checked list items and returns
 * the user's changed selection. The result extras are written to a Parcel and read back, so the
 * assertions see NameId objects rebuilt from their parcelled form. They pass only if the selected
 * flag survives that round trip.
 */
package co.valmera.app.ui.common.freeresources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.edut.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectTagsActivityTest extends AppTest {

    @Test
    public void tagsPickedGoBackMarkedThroughAParcel() {
        ArrayList<NameId> tags = new ArrayList<>();
        tags.add(new NameId("Physics", 1));
        tags.add(new NameId("Maths", 2));
        // Only the first tag starts selected, which the list must show by checking item 0.
        tags.get(0).setSelected(true);
        Intent intent = new Intent(app(), SelectTagsActivity.class).putParcelableArrayListExtra("param_selectable_list", tags)
                .putExtra("PARAM_SHOW_ADD_OPTION", false);
        SelectTagsActivity screen = Robolectric.buildActivity(SelectTagsActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_tags);
        assertEquals(true, list.isItemChecked(0));
        // Flipping both items makes the expected result the reverse of the input, so a screen that
        // returned its input unchanged would fail.
        list.setItemChecked(0, false);
        list.setItemChecked(1, true);
        screen.findViewById(R.id.btn_apply).performClick();

        // Reading the Bundle back from a Parcel forces real unparcelling, because an in-memory
        // Bundle could still hold the very objects that were put in.
        Parcel parcel = Parcel.obtain();
        shadowOf(screen).getResultIntent().getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // setDataPosition(0) rewinds the parcel before reading, and NameId's class loader is
        // needed to rebuild its objects.
        android.os.Bundle back = parcel.readBundle(NameId.class.getClassLoader());
        ArrayList<NameId> picked = back.getParcelableArrayList("PARAM_ITEMS");
        assertEquals(false, picked.get(0).isSelected());
        assertEquals(true, picked.get(1).isSelected());
    }
}
