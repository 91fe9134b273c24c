/*
 * Robolectric tests of DeeplinkRouter. The model helper builds a router code with its first two
 * params. resolveIntent maps a code to the intent of the screen it names, and handleDeeplink
 * carries out utility codes directly. The batch test signs in by phone before resolving. The
 * login-landing test runs with no sign-in and no params, and its code resolves to the login
 * landing instead of its own screen.
 */
package co.valmera.app.utils;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The router's codes: a screen with its extras, a UTIL action, and a code that needs what is missing. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkRouterTest extends AppTest {

    /** A router code with its first params, as a push or a home's button carries it. */
    public static DeeplinkModel model(String screen, String one, String two) {
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen(screen);
        model.setParamOne(one);
        model.setParamTwo(two);
        return model;
    }

    @Test
    public void aTutorsBatchLinkOpensTheBatchPageAtItsTab() {
        SignIn.mobile(app(), stub, "9876543210");
        // The first param becomes the batch code extra and the second becomes the tab to open.
        Intent intent = DeeplinkRouter.INSTANCE.resolveIntent(app(), model("SCREEN_BATCH_DETAILS", "B1001", "NOTES"), null);

        assertEquals(BatchDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("B1001", intent.getStringExtra("PARAM_BATCH_CODE"));
        assertEquals("NOTES", intent.getStringExtra("param_open_tab"));
        // A code with no params still resolves straight to its screen.
        assertEquals(CouponListing.class.getName(),
                DeeplinkRouter.INSTANCE.resolveIntent(app(), model("COUPON_LIST", null, null), null).getComponent().getClassName());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        // A UTIL_ code performs an action instead of yielding a screen; this one works without any
        // sign-in.
        DeeplinkRouter.INSTANCE.handleDeeplink(app(), model("UTIL_COPY", "BATCH-CODE-42", null), null);

        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BATCH-CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aCodeWithoutWhatItNeedsOpensTheLoginLanding() {
        // With nothing signed in and no params, this code gets the login landing as its intent.
        Intent intent = DeeplinkRouter.INSTANCE.resolveIntent(app(), model("COUPON_OVERVIEW", null, null), null);
        assertEquals(LoginLandingActivity.class.getName(), intent.getComponent().getClassName());
    }
}
