/*
 * Creates a batch from the form alone, reached in two ways. From the home screen, the add button
 * opens the form without extras, the saved batch is posted, and its result is handed back so the
 * home list shows it first. The deeplink router opens the same empty form when the stored premium
 * values make the tutor a pro tutor. Sign-in and the home activity are set up before each test.
 */
package co.valmera.app.ui.tutor.createbatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.edut.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Batches created from the form alone: from the home's add button and from the router. */
@RunWith(RobolectricTestRunner.class)
public class CreateBatchActivityTest extends AppTest {

    /**
     * Built after sign-in by openTheHome and used as the starting activity in both tests.
     */
    private HomeActivity home;

    @Before
    public void openTheHome() {
        // Signs in by mobile number against stub before the home is built, so the home loads that
        // account's batches.
        SignIn.mobile(app(), stub, "9876543210");
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup().get();
    }

    @Test
    public void aBatchAddedFromTheHomeIsListedThere() {
        // The list is captured before the add, so the later wait sees it grow on the same view.
        ListView rows = BatchDetailsActivityTest.homeRows(home);
        home.findViewById(R.id.fab_home).performClick();
        Intent intent = BatchDetailsActivityTest.started(home, CreateBatchActivity.class);
        // The add button passes no extras, so the form opens empty.
        assertNull(intent.getExtras());
        CreateBatchActivity create = Robolectric.buildActivity(CreateBatchActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.et_batch_name)).setText("Physics XII");
        ((EditText) create.findViewById(R.id.et_subject)).setText("Optics");
        create.findViewById(R.id.b_save).performClick();
        await(create::isFinishing);
        // stub.last returns the most recent request to the create path, and its JSON body carries
        // the typed subject.
        assertEquals("Optics", stub.last("/v2/batches/create/").json().get("subjectName").getAsString());
        // The form's result code is fed back to the home by hand as the answer to the same intent,
        // with no data; this is what makes the home refresh its list.
        shadowOf(home).receiveResult(intent, shadowOf(create).getResultCode(), null);
        // The home list grows to 5 rows, with the new batch first.
        await(() -> rows.getAdapter().getCount() == 5 && rows.getAdapter().getItem(0).toString().startsWith("Physics XII"));
    }

    @Test
    public void theRoutersCreateBatchOpensTheFormForAProTutor() {
        DataManager dataManager = app().getAppComponent().dataManager();
        // Premium type and status together mark the tutor as pro; the router only opens the form
        // for such a tutor.
        dataManager.setPremiumType("premium");
        dataManager.setPremiumStatus(1);
        DeeplinkModel createBatch = new DeeplinkModel();
        createBatch.setScreen("CREATE_BATCH");
        // The router is given the home as context, a deeplink whose screen is CREATE_BATCH, and
        // null as its third argument; it starts the form with no extras.
        DeeplinkRouter.INSTANCE.handleDeeplink(home, createBatch, null);
        assertNull(BatchDetailsActivityTest.started(home, CreateBatchActivity.class).getExtras());
    }
}
