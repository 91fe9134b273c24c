/*
 * Follows the course page's toolbar to its settings. It checks that Settings opens
 * OnlineBatchSettingsActivity for a result and that the reorder row opens the tab settings with
 * the course id. It then checks that deleting the course through the confirmation finishes
 * settings with result 70 and removes it from the stub. Handing that result back to the course
 * page closes the page and starts LoginLandingActivity.
 */
package co.valmera.app.ui.common.videostore.batchdetail.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.utils.ConfirmDialog;
import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OnlineBatchSettingsActivityTest extends StoreTest {

    @Test
    public void theCoursePagesMenuOpensItsSettingsWhichOpenTheTabOrderAndDeleteTheCourse() {
        // The user signs in by mobile before the page opens, which is the state in which the
        // toolbar shows the Settings item.
        SignIn.mobile(app(), stub, "9876543210");
        OnlineBatchDetailActivity page = Robolectric.buildActivity(OnlineBatchDetailActivity.class,
                new Intent(app(), OnlineBatchDetailActivity.class).putExtra("PARAM_COURSE_ID", 501)).setup().get();
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        // The menu item is added only after the page has loaded, so the test waits for it.
        await(() -> toolbar.getMenu().findItem(R.id.option_1) != null);
        assertEquals("Settings", toolbar.getMenu().findItem(R.id.option_1).getTitle().toString());
        // performIdentifierAction runs the item's handler as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.option_1, 0);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(OnlineBatchSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        OnlineBatchSettingsActivity activity = Robolectric.buildActivity(OnlineBatchSettingsActivity.class, started.intent).setup().get();

        activity.findViewById(R.id.ll_reorder_tabs).performClick();
        Intent tabs = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatchTabsSettingsActivity.class.getName(), tabs.getComponent().getClassName());
        // The course id reaches the tab settings as the string "501" under PARAM_BATCH_CODE.
        assertEquals("501", tabs.getStringExtra("PARAM_BATCH_CODE"));

        activity.findViewById(R.id.ll_delete).performClick();
        // Idling the looper commits the dialog fragment's transaction, so it can be found by its
        // tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG);
        // The course is still in the stub before the confirmation, so the deletion comes from the
        // confirmation.
        assertNotNull(course(501));
        confirm.requireView().findViewById(R.id.btn_positive).performClick();

        await(activity::isFinishing);
        // The settings screen finishes with result code 70 after the delete.
        assertEquals(70, shadowOf(activity).getResultCode());
        assertNull(course(501));
        // the deleted course's page closes
        shadowOf(page).receiveResult(started.intent, 70, null);
        // Receiving 70 makes the course page finish and start LoginLandingActivity.
        assertTrue(page.isFinishing());
        assertEquals(LoginLandingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
