/*
 * Checks two web screens. DynamicScreenActivity should load the URL from EXTRA_PARAM_ONE and take
 * its title from EXTRA_PARAM_TWO. For a signed-in tutor, a UTIL_WEBVIEW_V2 deeplink resolved by
 * DeeplinkRouter should give an intent that FreeLiveWebViewActivity opens in a WebView. Both
 * checks read the loaded URL from Robolectric's WebView shadow, which records it.
 */
package co.valmera.app.ui.common.dynamicscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.freeLiveWebview.FreeLiveWebViewActivity;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.DeeplinkRouterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTest {

    /**
     * Relies on the WebView being the first child of the content frame. Any other view there would
     * make the cast fail.
     */
    private static WebView web(android.app.Activity activity) {
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void dynamicScreenShowsTheNamedPage() {
        // SCREEN_DYNAMIC
        DynamicScreenActivity page = Robolectric.buildActivity(DynamicScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DynamicScreenActivity.class)
                        .putExtra("EXTRA_PARAM_ONE", "https://valmera.example/offers").putExtra("EXTRA_PARAM_TWO", "Offers")).setup().get();
        assertEquals("https://valmera.example/offers", shadowOf(web(page)).getLastLoadedUrl());
        assertEquals("Offers", page.getTitle().toString());
    }

    @Test
    public void freeLiveClassOpensInAWebView() {
        // UTIL_WEBVIEW_V2, for the tutor
        SignIn.mobile(app(), stub, "9876543210");
        // The signed-in number is a tutor's, and the resolved intent is expected to carry
        // PARAM_IS_TUTOR true.
        Intent intent = DeeplinkRouter.INSTANCE.resolveIntent(app(), DeeplinkRouterTest.model("UTIL_WEBVIEW_V2", "https://valmera.example/live/7", null), null);
        assertTrue(intent.getBooleanExtra("PARAM_IS_TUTOR", false));
        FreeLiveWebViewActivity live = Robolectric.buildActivity(FreeLiveWebViewActivity.class, intent).setup().get();
        // The URL from the deeplink reaches the WebView unchanged.
        assertEquals("https://valmera.example/live/7", shadowOf(web(live)).getLastLoadedUrl());
    }
}
