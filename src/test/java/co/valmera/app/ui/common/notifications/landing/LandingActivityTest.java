/*
 * Tests the screen for choosing the landing screen a notification opens: first with nothing
 * chosen, then with an earlier choice passed back in. Each test waits for the three screen groups
 * to load. In the first test, tapping the second group's name shows its parameter rows. The
 * pickParam helper opens each row's bottom sheet and taps a value in it. Done returns a
 * LandingModel under "param_landing_model", the same extra the second test uses to hand in the
 * earlier choice.
 */
package co.valmera.app.ui.common.notifications.landing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Picking the screen a notification opens, with a value for each of its two parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest extends AppTest {

    /** Opens the sheet of one parameter row and taps its value at index. */
    private static void pickParam(ViewGroup params, int row, int index) {
        // Tapping the row opens a dialog, and ShadowDialog.getLatestDialog is the way to reach it,
        // since it has no reference in the test.
        params.getChildAt(row).findViewById(R.id.rlParamName).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.llParams)).getChildAt(index).performClick();
    }

    @Test
    public void aScreenWithItsTwoParametersIsReturned() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // as the create screen starts it before a landing screen is chosen
        LandingActivity screen = Robolectric.buildActivity(LandingActivity.class, new Intent(app(), LandingActivity.class)).setup().get();
        ViewGroup groups = screen.findViewById(R.id.llLandingScreenGroups);
        // The groups are added asynchronously, so the test waits for all three before indexing
        // into them.
        await(() -> groups.getChildCount() == 3);

        // The group at index 1 is the one whose value is SCREEN_BATCH_DETAILS, as the result check
        // below confirms.
        ViewGroup batchDetails = (ViewGroup) groups.getChildAt(1);
        batchDetails.findViewById(R.id.rlScreenName).performClick();
        ViewGroup params = batchDetails.findViewById(R.id.llParamContainer);
        // Tapping the screen name must make its parameter container visible before its rows can be
        // tapped.
        assertEquals(android.view.View.VISIBLE, params.getVisibility());
        // Picking index 1 in both rows must give parameter one the id 202 and parameter two the
        // name "Tests".
        pickParam(params, 0, 1);
        pickParam(params, 1, 1);
        screen.findViewById(R.id.btnDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        LandingModel picked = shadowOf(screen).getResultIntent().getParcelableExtra("param_landing_model");
        assertEquals("SCREEN_BATCH_DETAILS", picked.getValue());
        assertEquals(202, picked.getParamOne().getId());
        assertEquals("Tests", picked.getParamTwo().getName());
    }

    @Test
    public void theScreenPickedBeforeIsShownPicked() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // Only parameter one is set, so this covers a choice that has no second parameter.
        LandingModel before = new LandingModel();
        before.setName("Batch details");
        before.setValue("SCREEN_BATCH_DETAILS");
        before.setParamOne(new co.valmera.app.data.model.base.NameId("Physics Class 12 B", 202));
        // as the create screen reopens it with the landing screen it holds
        Intent start = new Intent(app(), LandingActivity.class).putExtra("param_landing_model", before);
        LandingActivity screen = Robolectric.buildActivity(LandingActivity.class, start).setup().get();
        ViewGroup groups = screen.findViewById(R.id.llLandingScreenGroups);
        await(() -> groups.getChildCount() == 3);

        ViewGroup batchDetails = (ViewGroup) groups.getChildAt(1);
        // Restoring must check only the matching group's radio button, and the first group stays
        // unchecked.
        assertEquals(true, ((android.widget.RadioButton) batchDetails.findViewById(R.id.rbLandingScreen)).isChecked());
        assertEquals(false, ((android.widget.RadioButton) groups.getChildAt(0).findViewById(R.id.rbLandingScreen)).isChecked());
        ViewGroup params = batchDetails.findViewById(R.id.llParamContainer);
        // The parameter row shows the restored name without any sheet being opened.
        assertEquals("Physics Class 12 B", ((android.widget.TextView) params.getChildAt(0).findViewById(R.id.tvParamName)).getText().toString());
        screen.findViewById(R.id.btnDone).performClick();
        // Pressing Done with no changes returns parameter one unchanged.
        assertEquals(202, ((LandingModel) shadowOf(screen).getResultIntent().getParcelableExtra("param_landing_model")).getParamOne().getId());
    }
}
