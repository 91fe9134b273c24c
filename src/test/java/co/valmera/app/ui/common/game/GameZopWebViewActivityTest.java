/*
 * Loads a page from the stub's base url into GameZopWebViewActivity's WebView, then feeds the
 * WebView's client a url from another host. The client must claim that url by returning true and
 * start an ACTION_VIEW intent for it. The WebView must stay on the games page.
 */
package co.valmera.app.ui.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The router's UTIL_GAME_WEBVIEW screen: the games page, a link off it handed to the system. */
@RunWith(RobolectricTestRunner.class)
public class GameZopWebViewActivityTest extends AppTest {

    @Test
    public void gamesPageLoadsAndOutsideLinkGoesToTheSystem() {
        // The page url is built from the stub's base url, so the activity is given a url the test
        // itself controls.
        String page = stub.baseUrl() + "pages/games";
        GameZopWebViewActivity activity = Robolectric.buildActivity(GameZopWebViewActivity.class,
                new Intent(app(), GameZopWebViewActivity.class).putExtra(GameZopWebViewActivity.EXT_GAME_URL, page)).setup().get();
        WebView web = activity.findViewById(R.id.webViewGameZop);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        String outside = "https://puzzles.example.org/sudoku";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(outside));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Robolectric's package manager resolves no handler for an intent unless told, so a
        // browser activity is registered for this exact ACTION_VIEW intent.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(view, browser);

        // The test calls the client directly, as the WebView would during navigation. Returning
        // true means the WebView does not load the url itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(outside, started.getDataString());
        // The last loaded url is still the games page, which shows the outside link never loaded
        // in the WebView.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }
}
