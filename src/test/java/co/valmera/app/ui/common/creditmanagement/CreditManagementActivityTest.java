/*
 * Checks that CreditManagementActivity shows available and used credit as "₹ " followed by the
 * amount. It then checks that the EMI schemes button starts EzCreditSchemesActivity. That intent
 * is built into a real activity so the first scheme row can be read.
 */
package co.valmera.app.ui.common.creditmanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditManagementActivityTest extends AppTest {

    /**
     * Reads a TextView's text by id, so each assertion compares plain strings.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCreditAndOpensTheSchemes() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        CreditManagementActivity credit = Robolectric.buildActivity(CreditManagementActivity.class).setup().get();
        // Non-empty available-credit text is taken as the load having finished, since the field
        // starts empty.
        await(() -> !text(credit, R.id.tvAvailableCredit).isEmpty());
        assertEquals("₹ 155000", text(credit, R.id.tvAvailableCredit));
        assertEquals("₹ 45000", text(credit, R.id.tvUsedCredit));

        credit.findViewById(R.id.btnEmiSchemes).performClick();
        // Robolectric records started activities instead of launching them, so the test takes the
        // recorded intent and builds the next screen itself.
        Intent started = shadowOf(credit).getNextStartedActivity();
        assertEquals(EzCreditSchemesActivity.class.getName(), started.getComponent().getClassName());
        EzCreditSchemesActivity schemes = Robolectric.buildActivity(EzCreditSchemesActivity.class, started).setup().get();
        RecyclerView list = schemes.findViewById(R.id.rvSchemes);
        // Both conditions are needed. The adapter count shows the schemes arrived, and a laid-out
        // child must exist before getChildAt(0) can be read.
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        assertEquals("3 EMIs, no cost", ((TextView) list.getChildAt(0).findViewById(R.id.tvInstallmentName)).getText().toString());
        // The effective tenure label carries the scheme's tenure after a fixed prefix, here 3 for
        // the three-EMI scheme.
        assertEquals("Effective Tenure: 3", ((TextView) list.getChildAt(0).findViewById(R.id.tvEffectiveTenure)).getText().toString());
        assertEquals("-", ((TextView) list.getChildAt(0).findViewById(R.id.tvProcessingFee)).getText().toString());
    }
}
