/*
 * Creates a folder for a batch through NewFolderActivity, then checks that StudyMaterialFragment,
 * hosted in a bare activity, lists it. The folder screen gets the batch code as
 * PARAM_BATCH_RESOURCE and must finish with RESULT_OK before the fragment is built. So the
 * fragment's list loads only after the save has completed.
 */
package co.valmera.app.ui.common.freeresources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewFolderActivityTest extends AppTest {

    /**
     * Empty BaseActivity subclass that gives the fragment an activity to attach to. It adds
     * nothing to BaseActivity.
     */
    public static class Host extends BaseActivity {
    }

    @Test
    public void batchFolderCreatedIsListedWithTheBatchsResources() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        Intent intent = new Intent(app(), NewFolderActivity.class).putExtra("PARAM_TYPE", 3)
                .putExtra("PARAM_PARENT_FOLDER", 0).putExtra("PARAM_BATCH_RESOURCE", "PHY11");
        NewFolderActivity screen = Robolectric.buildActivity(NewFolderActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_folder_name)).setText("Optics");
        screen.findViewById(R.id.btn_save).performClick();
        // The save finishes asynchronously, so the test waits for the screen to finish before it
        // reads the result code.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BatchList batch = new BatchList();
        batch.setBatchCode("PHY11");
        StudyMaterialFragment tab = StudyMaterialFragment.Companion.newInstance(batch, null, false, 0);
        // commitNow attaches the fragment at once, so requireView below has a view to return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.requireView().findViewById(R.id.rv_list);
        await(() -> list.getAdapter().getItemCount() == 5);
        // A RecyclerView creates no view holders until it is measured and laid out, and without
        // this findViewHolderForAdapterPosition would return null. The 2000-pixel height leaves
        // room for all five rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("Optics", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
    }
}
