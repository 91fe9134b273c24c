/*
 * Links a student to a signed-in parent. The home's link button starts SearchStudentActivity,
 * whose search for "rao" lists two students; clicking the first posts its id to /parents/students
 * and marks that row linked. The home's controller is kept so that pausing and resuming it makes
 * the home show the new child as its second entry.
 */
package co.valmera.app.ui.parent.linkstudent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchStudentActivityTest extends AppTest {

    @Test
    public void aParentLinksAStudentWhoIsThenAmongTheChildren() {
        SignIn.mobile(app(), stub, "9811112222");
        ActivityController<ParentHomeActivity> controller = Robolectric.buildActivity(ParentHomeActivity.class).setup();
        ParentHomeActivity home = controller.get();
        // SCREEN_LINK_STUDENT
        home.findViewById(R.id.btnLinkStudent).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchStudentActivity.class.getName(), opened.getComponent().getClassName());
        SearchStudentActivity search = Robolectric.buildActivity(SearchStudentActivity.class, opened).setup().get();
        ((EditText) search.findViewById(R.id.etRouterSearch)).setText("rao");
        search.findViewById(R.id.btnRouterSearch).performClick();
        ListView list = search.findViewById(R.id.lvRouterItems);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Nikhil Rao · 919833300071", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        // Only the clicked row gains the linked suffix; the second row keeps its text, and the
        // request body carries studentId 71.
        await(() -> "Nikhil Rao · 919833300071 · linked".equals(list.getAdapter().getItem(0)));
        assertEquals("Nisha Rao · 919833300072", list.getAdapter().getItem(1));
        assertEquals(71, stub.last("/parents/students").json().get("studentId").getAsInt());

        // back on the parent's home the student is among the children
        controller.pause().resume();
        ListView children = home.findViewById(R.id.lvChildren);
        await(() -> children.getAdapter().getCount() == 2);
        assertEquals("Nikhil Rao", children.getAdapter().getItem(1));
    }
}
