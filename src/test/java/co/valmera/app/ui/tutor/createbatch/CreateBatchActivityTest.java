package co.valmera.app.ui.tutor.createbatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Batches created and edited from the batch page, which hands its BatchList. */
@RunWith(RobolectricTestRunner.class)
public class CreateBatchActivityTest extends AppTest {

    private Intent fromBatchPage(Class<?> screen) {
        BatchList batch = new BatchList();
        batch.setBatchId(7);
        batch.setBatchCode("BATCH7");
        batch.setName("Physics XI");
        return new Intent(app(), screen).putExtra("param_batch_details", batch);
    }

    @Test
    public void createdBatchIsListedWithTheTutorsBatches() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        CreateBatchActivity screen = Robolectric.buildActivity(CreateBatchActivity.class, fromBatchPage(CreateBatchActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.et_batch_name)).setText("Physics XI B");
        screen.findViewById(R.id.b_save).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        CreateMessageActivity batches = Robolectric.buildActivity(CreateMessageActivity.class).setup().get();
        await(() -> batches.findViewById(R.id.tv_pick_batches).isEnabled());
        batches.findViewById(R.id.tv_pick_batches).performClick();
        assertEquals(3, shadowOf(batches).getNextStartedActivityForResult().intent.getParcelableArrayListExtra("extra_selectable_items").size());
    }

    @Test
    public void batchPageBatchIsRenamed() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        UpdateBatchActivity screen = Robolectric.buildActivity(UpdateBatchActivity.class, fromBatchPage(UpdateBatchActivity.class)).setup().get();
        EditText name = screen.findViewById(R.id.et_batch_name);
        assertEquals("Physics XI", name.getText().toString());
        name.setText("Physics XI (2027)");
        screen.findViewById(R.id.b_save).performClick();
        await(screen::isFinishing);
        assertEquals(12311, shadowOf(screen).getResultCode());
        assertEquals("Physics XI (2027)", stub.last("/v2/batches/BATCH7/edit").json().get("name").getAsString());
    }
}
