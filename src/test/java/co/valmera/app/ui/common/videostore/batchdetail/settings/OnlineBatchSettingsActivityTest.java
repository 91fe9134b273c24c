package co.valmera.app.ui.common.videostore.batchdetail.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.utils.ConfirmDialog;
import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineBatchSettingsActivityTest extends StoreTest {

    @Test
    public void opensTheTabOrderAndDeletesTheCourseAfterItsConfirmDialog() {
        OnlineBatchSettingsActivity activity = Robolectric.buildActivity(OnlineBatchSettingsActivity.class,
                new Intent().putExtra("PARAM_BATCH_CODE", "phy-crash")).setup().get();

        activity.findViewById(R.id.ll_reorder_tabs).performClick();
        Intent tabs = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatchTabsSettingsActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals("phy-crash", tabs.getStringExtra("PARAM_BATCH_CODE"));

        activity.findViewById(R.id.ll_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG);
        assertNotNull(course(501));
        confirm.requireView().findViewById(R.id.btn_positive).performClick();

        await(activity::isFinishing);
        assertEquals(70, shadowOf(activity).getResultCode());
        assertNull(course(501));
    }
}
