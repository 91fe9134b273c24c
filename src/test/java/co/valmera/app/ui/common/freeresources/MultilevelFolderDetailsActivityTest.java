/*
 * Creates a folder named Friction under parent folder 301 of batch PHY11 through
 * NewFolderActivity. It then opens MultilevelFolderDetailsActivity on folder 301 and checks that
 * the new folder is its only row. Clicking that row starts the next level with the subfolder's
 * name and the same batch, so folders nest one level deeper. The creation has to finish first,
 * because the details screen lists what the stub stored.
 */
package co.valmera.app.ui.common.freeresources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultilevelFolderDetailsActivityTest extends AppTest {

    @Test
    public void folderListsItsSubfolderWhichOpensInTurn() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // PARAM_PARENT_FOLDER matches the PARAM_ID opened later, which is what places the new
        // folder inside the folder being viewed.
        Intent create = new Intent(app(), NewFolderActivity.class).putExtra("PARAM_TYPE", 3)
                .putExtra("PARAM_PARENT_FOLDER", 301).putExtra("PARAM_BATCH_RESOURCE", "PHY11");
        NewFolderActivity newFolder = Robolectric.buildActivity(NewFolderActivity.class, create).setup().get();
        ((EditText) newFolder.findViewById(R.id.et_folder_name)).setText("Friction");
        newFolder.findViewById(R.id.btn_save).performClick();
        // The screen finishing is taken as the folder having been saved before the details screen
        // loads.
        await(newFolder::isFinishing);

        BatchBaseModel batch = new BatchBaseModel();
        batch.setBatchCode("PHY11");
        Intent open = new Intent(app(), MultilevelFolderDetailsActivity.class).putExtra("PARAM_FOLDER_NAME", "Mechanics")
                .putExtra("PARAM_ID", 301).putExtra("param_batch_details", batch).putExtra("PARAM_FREE_RESOURCE", false);
        MultilevelFolderDetailsActivity screen = Robolectric.buildActivity(MultilevelFolderDetailsActivity.class, open).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv_list);
        // Exactly one row means folder 301 holds only the folder just created.
        await(() -> rows.getAdapter().getItemCount() == 1);
        // Layout is forced so that a holder exists for position 0 before its view is read and
        // clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1000);
        assertEquals("Friction", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("Friction", next.getStringExtra("PARAM_FOLDER_NAME"));
        // The batch reaches the next level as a parcelable extra, and its code survives the round
        // trip.
        assertEquals("PHY11", ((BatchBaseModel) next.getParcelableExtra("param_batch_details")).getBatchCode());
    }
}
