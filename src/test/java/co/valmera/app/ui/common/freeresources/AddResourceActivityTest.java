/*
 * Adds a link resource to a batch through AddResourceActivity, then checks that it appears in that
 * batch's StudyMaterialFragment. Save first refuses text that is not a URL and keeps the screen
 * open. It then accepts a proper URL, finishing with RESULT_OK and returning shareability data.
 * The fragment is then hosted in NewFolderActivityTest.Host, where it loads the batch's resources
 * and is expected to list the new link as the fifth row.
 */
package co.valmera.app.ui.common.freeresources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddResourceActivityTest extends AppTest {

    @Test
    public void linkAddedToTheBatchIsListedWithItsResources() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        BatchBaseModel batch = new BatchBaseModel();
        batch.setBatchCode("PHY11");
        // The intent marks this as a batch resource rather than a free one, placed at parent
        // folder 0 of batch PHY11.
        Intent intent = new Intent(app(), AddResourceActivity.class).putExtra("param_batch_details", batch)
                .putExtra("PARAM_FREE_RESOURCE", false).putExtra("PARENT_FOLDER_ID", 0);
        AddResourceActivity screen = Robolectric.buildActivity(AddResourceActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_title)).setText("Lenses notes");
        ((EditText) screen.findViewById(R.id.et_url)).setText("not a link");
        screen.findViewById(R.id.btn_save).performClick();
        // Asserted straight after the click with no wait, so an invalid URL is refused on the spot
        // and the screen stays open.
        assertEquals(false, screen.isFinishing());
        ((EditText) screen.findViewById(R.id.et_url)).setText("https://notes.valmera.example/lenses");
        screen.findViewById(R.id.btn_save).performClick();
        // The screen finishing is taken as the save having gone through before the result is
        // checked.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result intent carries shareability data for the caller to use.
        assertNotNull(shadowOf(screen).getResultIntent().getParcelableExtra("SHAREABILITY_DIALOG_DATA"));

        NewFolderActivityTest.Host host = Robolectric.buildActivity(NewFolderActivityTest.Host.class).setup().get();
        BatchList list = new BatchList();
        list.setBatchCode("PHY11");
        StudyMaterialFragment tab = StudyMaterialFragment.Companion.newInstance(list, null, false, 0);
        // commitNow attaches the fragment synchronously, so requireView is valid on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView rows = tab.requireView().findViewById(R.id.rv_list);
        // Five rows: the new link is expected last, at position 4, after the four resources
        // already listed.
        await(() -> rows.getAdapter().getItemCount() == 5);
        // A tall layout is forced so a view holder for position 4 is bound and
        // findViewHolderForAdapterPosition does not return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals("Lenses notes", ((TextView) rows.findViewHolderForAdapterPosition(4).itemView).getText().toString());
    }
}
