package co.valmera.app.ui.parent.linkstudent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchStudentActivityTest extends AppTest {

    @Test
    public void parentFindsAndLinksAStudent() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // SCREEN_LINK_STUDENT
        SearchStudentActivity search = Robolectric.buildActivity(SearchStudentActivity.class, new Intent(app(), SearchStudentActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.etRouterSearch)).setText("rao");
        search.findViewById(R.id.btnRouterSearch).performClick();
        ListView list = search.findViewById(R.id.lvRouterItems);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Nikhil Rao · 919833300071", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        await(() -> "Nikhil Rao · 919833300071 · linked".equals(list.getAdapter().getItem(0)));
        assertEquals("Nisha Rao · 919833300072", list.getAdapter().getItem(1));
        assertEquals(71, stub.last("/parents/students").json().get("studentId").getAsInt());
    }
}
