/*
 * Checks that the about-us web view loads the given page URL with the stored access token as an
 * extra request header. It then sends that same request with a plain HttpURLConnection and checks
 * that the stub answers it with the signed-in user's greeting.
 */
package co.valmera.app.ui.common.aboutus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page of the stand-in opened in the app with the user's token. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest extends AppTest {

    @Test
    public void pageIsOpenedWithTheUsersToken() throws Exception {
        // Set before the activity is built, so the page load that setup() triggers already carries
        // the token.
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        String page = stub.baseUrl() + "pages/about";
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class,
                CommonWebViewActivity.Companion.createIntent(app(), page)).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        // Robolectric's WebView fetches nothing itself, so its shadow is asked which URL and
        // headers it was last given.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("tok-asha", headers.get("x-access-token"));

        // the page the web view asks for, with those headers
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Copies every header the web view was given, not just the token, so this request matches
        // the view's exactly and is the only real network round trip in the test.
        headers.forEach(connection::setRequestProperty);
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Welcome, Asha Rao."));
        }
    }
}
