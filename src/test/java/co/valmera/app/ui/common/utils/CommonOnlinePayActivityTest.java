/*
 * Opens CommonOnlinePayActivity with only an amount and an id. The activity finishes during setup
 * and shows an error toast, so no checkout screen is reached.
 */
package co.valmera.app.ui.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import co.valmera.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonOnlinePayActivityTest extends AppTest {

    @Test
    public void withoutTheIdLabelNoCheckoutOpens() {
        // The amount is passed as a long. Only PARAM_AMOUNT and PARAM_ID are supplied, with
        // nothing under any label key.
        Intent intent = new Intent(app(), CommonOnlinePayActivity.class).putExtra("PARAM_AMOUNT", 2360L).putExtra("PARAM_ID", "100");
        CommonOnlinePayActivity activity = Robolectric.buildActivity(CommonOnlinePayActivity.class, intent).setup().get();
        // isFinishing is already true right after setup, so the screen gives up during creation
        // rather than on a later event.
        assertTrue(activity.isFinishing());
        assertEquals("Error loading!! Try again", ShadowToast.getTextOfLatestToast());
    }
}
