/*
 * Builds SmallScreenDialog from a DeeplinkModel whose first parameter is the text to show and
 * whose second is a URL. Showing it fills the text view, and the action button starts an
 * ACTION_VIEW intent for that URL and closes the dialog. The test uses only the Robolectric
 * application, with no AppTest setup.
 */
package co.valmera.app.ui.common.utils.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallScreenDialogTest {

    @Test
    public void showsTheTextAndItsButtonFollowsTheLink() {
        DeeplinkModel link = new DeeplinkModel();
        link.setScreen("UTIL_SMALL_SCREEN");
        link.setParamOne("Your batch starts tomorrow at 9");
        link.setParamTwo("https://valmera.example/batch/PHY11");
        // UTIL_SMALL_SCREEN
        SmallScreenDialog dialog = new SmallScreenDialog(RuntimeEnvironment.getApplication(), link);
        dialog.show();
        assertEquals("Your batch starts tomorrow at 9", ((TextView) dialog.findViewById(R.id.tvSmallScreenText)).getText().toString());
        dialog.findViewById(R.id.btnSmallScreenAction).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://valmera.example/batch/PHY11", opened.getDataString());
        // One click both opens the link and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
