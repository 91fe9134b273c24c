/*
 * Robolectric tests for the peer challenge WebView screen. It loads PARAM_URL and exposes a
 * JavaScript bridge named "mobile". The bridge's attemptTestCallback requests the test's
 * appearance and then opens its instructions, or shows a toast when that fails. A deep link
 * carries the page address base64-encoded in its third path segment. The token placeholder is
 * replaced, and the bridge added, only when that address is on the app's own host.
 */
package co.valmera.app.ui.student.peerchallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeerChallengeWebViewActivityTest extends AppTest {

    @Before
    public void logIn() {
        // Every test runs with this token; it is what replaces {hash} in the link test.
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
    }

    @Test
    public void thePagesAttemptOpensTheTestsLink() {
        PeerChallengeWebViewActivity screen = openPage();
        WebView page = screen.findViewById(R.id.wvPeerChallenge);
        // The URL from PARAM_URL is loaded exactly as passed.
        assertEquals(stub.baseUrl() + "/pages/peer", shadowOf(page).getLastLoadedUrl());

        // the page's "attempt" of a batch test, through its bridge
        bridge(screen).attemptTestCallback("{\"batchTestId\": 7001}");
        // The bridge call is asynchronous, so the test waits for both the appear request and the
        // started screen.
        await(() -> stub.last("/students/tests/7001/appear") != null && shadowOf(screen).peekNextStartedActivity() != null);
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), test.getComponent().getClassName());
        // The test id passed to the instructions screen is the batchTestId from the page's JSON.
        assertEquals(7001, test.getIntExtra("PARAM_TEST_ID", 0));
    }

    @Test
    public void aTestLinkThatFailsIsShown() {
        // An id the stub answers with a failure shows "Test not found" and opens nothing.
        bridge(openPage()).attemptTestCallback("{\"batchTestId\": 7999}");
        await(() -> "Test not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLinksAddressGetsTheTokenAndTheBridgeOnlyOnTheAppsHost() {
        // Only this test sets the logged-in mode; the others leave it unset.
        app().getAppComponent().dataManager().setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN);
        // On a foreign host the address loads unchanged, with {hash} left in place, and no
        // "mobile" bridge is added.
        WebView elsewhere = openLink("https://pages.elsewhere.example/peer?token={hash}");
        assertEquals("https://pages.elsewhere.example/peer?token={hash}", shadowOf(elsewhere).getLastLoadedUrl());
        assertNull(shadowOf(elsewhere).getJavascriptInterface("mobile"));

        // On the stub's own host {hash} becomes the access token and the bridge is present.
        WebView own = openLink(stub.baseUrl() + "pages/peer?token={hash}");
        assertEquals(stub.baseUrl() + "pages/peer?token=tok-asha", shadowOf(own).getLastLoadedUrl());
        assertNotNull(shadowOf(own).getJavascriptInterface("mobile"));
    }

    private PeerChallengeWebViewActivity openPage() {
        return Robolectric.buildActivity(PeerChallengeWebViewActivity.class, new Intent(app(), PeerChallengeWebViewActivity.class)
                .putExtra("PARAM_URL", stub.baseUrl() + "/pages/peer").putExtra("PARAM_TITLE", "Peer challenge")).setup().get();
    }

    private static PeerChallengeWebViewActivity.JsBridge bridge(PeerChallengeWebViewActivity screen) {
        // The bridge is read back from the shadow by its registered name; the cast fails if
        // another type is registered.
        return (PeerChallengeWebViewActivity.JsBridge) shadowOf((WebView) screen.findViewById(R.id.wvPeerChallenge)).getJavascriptInterface("mobile");
    }

    /** The screen opened by a link whose third segment carries the address, encoded. */
    private WebView openLink(String address) {
        // Segments: "peer", "challenge", the encoded address, then a title, so the address is the
        // third segment; NO_WRAP keeps the base64 text free of line breaks.
        Uri link = new Uri.Builder().scheme("https").authority("learnhub.example").appendPath("peer").appendPath("challenge")
                .appendPath(Base64.encodeToString(address.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).appendPath("Peer").build();
        // A VIEW intent carries the link, and setClass points it at the screen, so no intent
        // resolution is needed.
        return Robolectric.buildActivity(PeerChallengeWebViewActivity.class, new Intent(Intent.ACTION_VIEW, link)
                .setClass(app(), PeerChallengeWebViewActivity.class)).setup().get().findViewById(R.id.wvPeerChallenge);
    }
}
