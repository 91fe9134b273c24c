/*
 * Builds WebTestActivity with only a PARAM_URL extra and checks that its WebView loaded exactly
 * that URL.
 */
package co.valmera.app.ui.student.testdetails.givetest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import co.valmera.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The peer challenge's web test, started as PeerChallengeWebViewActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTestActivityTest extends AppTest {

    @Test
    public void theTestsPageOpensInTheWebView() {
        // The path is added to baseUrl with no slash of its own, so the assertion compares the
        // string exactly as it was built.
        String url = stub.baseUrl() + "tests/peer/41";
        Intent intent = new Intent(app(), WebTestActivity.class).putExtra("PARAM_URL", url);
        WebTestActivity activity = Robolectric.buildActivity(WebTestActivity.class, intent).setup().get();

        // The WebView is taken as the first child of the content frame, not looked up by a layout
        // id, so the activity must set it as its content view.
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
