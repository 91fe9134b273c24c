/*
 * Exercises two screens that need no login. On the help screen, the step arrows expand and
 * collapse their info sections, and step one's section stays hidden while step two is open. The
 * share screen must stay open when given a coupon code and have its presenter attached to it.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.couponManagement.couponShare.CouponShare;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponHelpTest extends AppTest {

    @Test
    public void helpOpensAStepAndShareOpensForACoupon() {
        CouponHelp help = Robolectric.buildActivity(CouponHelp.class).setup().get();
        assertEquals(View.GONE, help.findViewById(R.id.ll_stepTwoInfo).getVisibility());

        // Opening step two shows both its info block and the up arrow that closes it again.
        help.findViewById(R.id.stepTwoArrowDown).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_stepTwoInfo).getVisibility());
        assertEquals(View.VISIBLE, help.findViewById(R.id.stepTwoArrowUp).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.ll_stepOneInfo).getVisibility());
        help.findViewById(R.id.stepTwoArrowUp).performClick();
        assertEquals(View.GONE, help.findViewById(R.id.ll_stepTwoInfo).getVisibility());

        Intent intent = new Intent(app(), CouponShare.class).putExtra("PARAM_COUPON_CODE", "WELCOME10");
        CouponShare share = Robolectric.buildActivity(CouponShare.class, intent).setup().get();
        assertFalse(share.isFinishing());
        // The cast to BasePresenter exposes getMvpView; equality with the activity shows the
        // presenter was attached to this instance during setup.
        assertEquals(share, ((co.valmera.app.ui.base.BasePresenter<?>) share.presenter).getMvpView());
    }
}
