/*
 * Checks the peer challenge web screen in two steps: it loads the URL passed in PARAM_URL, and a
 * call from the page to its "mobile" JavaScript bridge starts a batch test. When the page reports
 * an attempt, the app must send the appear request for that test id and then open
 * InstructionsActivity with the same id.
 */
package co.valmera.app.ui.student.peerchallenge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeerChallengeWebViewActivityTest extends AppTest {

    @Test
    public void thePagesAttemptOpensTheTestsLink() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        PeerChallengeWebViewActivity screen = Robolectric.buildActivity(PeerChallengeWebViewActivity.class,
                new Intent(app(), PeerChallengeWebViewActivity.class)
                        .putExtra("PARAM_URL", stub.baseUrl() + "/pages/peer").putExtra("PARAM_TITLE", "Peer challenge")).setup().get();
        WebView page = screen.findViewById(R.id.wvPeerChallenge);
        assertEquals(stub.baseUrl() + "/pages/peer", shadowOf(page).getLastLoadedUrl());

        // the page's "attempt" of a batch test, through its bridge
        PeerChallengeWebViewActivity.JsBridge bridge = (PeerChallengeWebViewActivity.JsBridge) shadowOf(page).getJavascriptInterface("mobile");
        // The bridge takes the page's JSON as a plain string. The batchTestId 7001 must turn up in
        // both the appear path and the started intent's PARAM_TEST_ID.
        bridge.attemptTestCallback("{\"batchTestId\": 7001}");
        // The request and the navigation both finish asynchronously, so the test waits for both
        // together. The peek leaves the intent in the queue, so getNextStartedActivity can still
        // take it on the next line.
        await(() -> stub.last("/students/tests/7001/appear") != null && shadowOf(screen).peekNextStartedActivity() != null);
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(7001, test.getIntExtra("PARAM_TEST_ID", 0));
    }
}
