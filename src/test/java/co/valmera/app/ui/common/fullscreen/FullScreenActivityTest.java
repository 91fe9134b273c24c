/*
 * Opens FullScreenActivity with the exact intent DeeplinkRouter resolves for a UTIL_FULL_SCREEN
 * model, then taps the banner image. The model's paramTwo holds a comma-separated deeplink. Three
 * parts make the tap start CategoryListingActivity; two parts make it start nothing.
 */
package co.valmera.app.ui.common.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.videostore.categoryListing.CategoryListingActivity;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest extends AppTest {

    /** The banner as the router's UTIL_FULL_SCREEN code opens it. */
    private FullScreenActivity open(String paramTwo) {
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen("UTIL_FULL_SCREEN");
        model.setParamTwo(paramTwo);
        // Building the screen through resolveIntent makes its extras the router's own, so a change
        // on either side shows up here.
        return Robolectric.buildActivity(FullScreenActivity.class, DeeplinkRouter.INSTANCE.resolveIntent(app(), model, null)).setup().get();
    }

    @Test
    public void theBannersTapFollowsItsDeeplink() {
        // Only this test stores an access token; the two-part case runs without one.
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        FullScreenActivity banner = open("SCREEN_CATEGORY_LISTING,1,Science");
        // full screen: no title bar above the banner
        assertNull(banner.getSupportActionBar());
        banner.findViewById(R.id.iv_fs_background).performClick();
        // Robolectric records started activities instead of launching them, so the tap's target is
        // read from that record.
        Intent next = shadowOf(banner).getNextStartedActivity();
        assertEquals(CategoryListingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aDeeplinkOfTwoPartsLeavesTheTapWithNowhereToGo() {
        FullScreenActivity banner = open("SCREEN_CATEGORY_LISTING,1");
        banner.findViewById(R.id.iv_fs_background).performClick();
        // getNextStartedActivity returns null when nothing was started, which is the expected
        // outcome for the two-part deeplink.
        assertNull(shadowOf(banner).getNextStartedActivity());
    }
}
