/*
 * Opens the student list of coupon WELCOME10 in editable mode and waits for its two students and
 * the matching count heading. It then triggers the edit option and checks that it starts student
 * selection in edit mode for the same code.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CouponStudentDetailsTest extends AppTest {

    @Test
    public void listsTheCouponsStudentsAndEditOpensTheirSelection() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        Intent intent = new Intent(app(), CouponStudentDetails.class)
                .putExtra("PARAM_COUPON_CODE", "WELCOME10")
                .putExtra("PARAM_IS_EDITABLE", true);
        CouponStudentDetails activity = Robolectric.buildActivity(CouponStudentDetails.class, intent).setup().get();
        RecyclerView students = activity.findViewById(R.id.recyclerView);

        await(() -> students.getAdapter().getItemCount() == 2);
        // The heading repeats the number of loaded students: 2 gives "STUDENT LIST (2)".
        assertEquals("STUDENT LIST (2)", ((TextView) activity.findViewById(R.id.selectedCount)).getText().toString());

        // A RoboMenuItem with the option_1 id is passed straight to onOptionsItemSelected, so no
        // menu needs to be inflated or shown.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_1));
        // The start happens synchronously inside the handler, so the intent is read without
        // waiting.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponStudentSelection.class.getName(), started.getComponent().getClassName());
        // PARAM_COUPON_COURSE_EDIT set to true is what puts the selection screen into edit mode;
        // together with the code it replaces the new-coupon bundle.
        assertTrue(started.getBooleanExtra("PARAM_COUPON_COURSE_EDIT", false));
        assertEquals("WELCOME10", started.getStringExtra("PARAM_COUPON_CODE"));
    }
}
