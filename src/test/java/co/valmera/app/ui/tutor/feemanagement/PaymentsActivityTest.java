/*
 * Tests the fee payments screen under Robolectric: the batch filter, recording a payment on the
 * fee record screen, and opening the tab named in the intent. Each test starts from the paid tab
 * opened in setup, with two rows and a ₹ 7000 total. The tall screen qualifier lets every row be
 * laid out at once. That is why the helpers can count children and read rows with getChildAt by
 * position.
 */
package co.valmera.app.ui.tutor.feemanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity;
import co.valmera.edut.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The fee payments screen as the router's SCREEN_PAYMENTS opens it, and recording a payment from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class PaymentsActivityTest extends AppTest {

    /**
     * Set in setup and used by the helpers. The last test replaces it with a screen opened on
     * another tab.
     */
    private PaymentsActivity payments;

    @Before
    public void openPaidTab() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        Intent intent = new Intent(app(), PaymentsActivity.class).putExtra("EXTRA_TAB_NAME", "paid");
        payments = Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
        // The total is checked apart from the rows because it is filled in separately from the
        // list.
        awaitRows(2);
        await(() -> text(payments, R.id.tvTotalAmount).equals("₹ 7000"));
    }

    /**
     * The count is checked on both the laid-out children and the adapter. This makes sure each
     * row's views exist before a test reads them with paymentRow.
     */
    private void awaitRows(int count) {
        RecyclerView list = payments.findViewById(R.id.rvPayments);
        await(() -> list.getChildCount() == count && list.getAdapter().getItemCount() == count);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A child index matches an adapter position only while no row has scrolled off the screen.
     */
    private View paymentRow(int position) {
        return ((RecyclerView) payments.findViewById(R.id.rvPayments)).getChildAt(position);
    }

    @Test
    public void batchFilterNarrowsThePayments() {
        RecyclerView batches = payments.findViewById(R.id.rvBatchFilter);
        await(() -> batches.getChildCount() == 2);
        View physics = batches.getChildAt(0);
        assertEquals("Physics XI", text(physics, R.id.tv_batch_name));
        physics.findViewById(R.id.cb_batch).performClick();
        // The count label changes as soon as the box is ticked, before the filter is applied.
        assertEquals("1 batch selected", text(payments, R.id.tvSelectedCount));
        payments.findViewById(R.id.btnApplyFilter).performClick();

        // After the filter, only the Physics XI payment is left. The total falls from ₹ 7000 to ₹
        // 4000.
        awaitRows(1);
        assertEquals("Ravi Kumar", text(paymentRow(0), R.id.tvStudentName));
        await(() -> text(payments, R.id.tvTotalAmount).equals("₹ 4000"));
        // The ticked batch goes to the server as its id, here "1", in batchIds.
        assertEquals("1", stub.last("/fees/transactions").query("batchIds"));
    }

    @Test
    public void recordedPaymentIsThenListed() {
        payments.findViewById(R.id.btnRecordPayment).performClick();
        // The record button starts the next screen for a result. The intent is kept so that result
        // can be handed back later.
        ShadowActivity.IntentForResult started = shadowOf(payments).getNextStartedActivityForResult();
        FeeRecordActivity record = Robolectric.buildActivity(FeeRecordActivity.class, started.intent).setup().get();
        RecyclerView batches = record.findViewById(R.id.rvBatches);
        await(() -> batches.getChildCount() == 2);
        // Tapping the first batch's row selects it. The student list is then loaded for that batch
        // only.
        batches.getChildAt(0).findViewById(R.id.rl_selected).performClick();
        record.findViewById(R.id.btnShowStudents).performClick();
        ListView students = record.findViewById(R.id.lvStudents);
        await(() -> students.getAdapter() != null && students.getAdapter().getCount() == 2);
        // Students are shown as "name (batch)". Row 1 is checked as the payer.
        assertEquals("Meera Iyer (Physics XI)", students.getAdapter().getItem(1));
        students.setItemChecked(1, true);
        ((EditText) record.findViewById(R.id.etAmount)).setText("2500");
        record.findViewById(R.id.btnSave).performClick();
        await(record::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());

        // Robolectric does not pass the result back on its own, so the test delivers it here. That
        // makes the payments screen reload.
        shadowOf(payments).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The new payment is listed first, at position 0.
        awaitRows(3);
        assertEquals("Meera Iyer", text(paymentRow(0), R.id.tvStudentName));
        assertEquals("Physics XI", text(paymentRow(0), R.id.tvBatchName));
        assertEquals("₹ 2500", text(paymentRow(0), R.id.tvAmount));
        // The total grows by the recorded amount: 7000 + 2500 = 9500.
        await(() -> text(payments, R.id.tvTotalAmount).equals("₹ 9500"));
    }

    @Test
    public void tabNamedByTheLinkOpensFirst() {
        // The tab name is capitalized here, but the tab at position 1 is still chosen. The request
        // is sent with the lowercase type "unpaid".
        Intent intent = new Intent(app(), PaymentsActivity.class).putExtra("EXTRA_TAB_NAME", "Unpaid");
        payments = Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
        awaitRows(2);
        assertEquals(1, ((com.google.android.material.tabs.TabLayout) payments.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals("unpaid", stub.last("/fees/transactions").query("type"));
        // what is still due on fees past their due date
        await(() -> text(payments, R.id.tvTotalAmount).equals("₹ 6000"));
        assertEquals("Kabir Shah", text(paymentRow(0), R.id.tvStudentName));
    }
}
