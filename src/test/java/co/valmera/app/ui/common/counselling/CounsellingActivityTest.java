/*
 * Opens CounsellingActivity with an access token set and checks the router list it fills after
 * loading. The list should hold two entries, each a string of name, description and number joined
 * by newlines.
 */
package co.valmera.app.ui.common.counselling;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CounsellingActivityTest extends AppTest {

    @Test
    public void listsTheCounsellors() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // SCREEN_CHAMPIONS
        CounsellingActivity counselling = Robolectric.buildActivity(CounsellingActivity.class, new Intent(app(), CounsellingActivity.class)).setup().get();
        ListView list = counselling.findViewById(R.id.lvRouterItems);
        // A non-null adapter is taken as the sign that loading has finished, so the count can be
        // read right after.
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Dr. Kavita Menon\nCareer counselling for science students\n919811100001", list.getAdapter().getItem(0));
    }
}
