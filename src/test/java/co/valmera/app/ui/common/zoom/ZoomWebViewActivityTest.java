/*
 * Loads the stub's meeting page into the Zoom screen's WebView, then calls the page's JavaScript
 * interface directly to reveal the paste button. The test pastes a link with spaces around it into
 * the dialog and confirms. It then checks that the screen finishes, that the trimmed link is
 * stored in zoomLinks under key "1", and that the profile endpoint was called.
 */
package co.valmera.app.ui.common.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The router's ZOOM_LIVE screen: the meeting page, and the link pasted on it saved for the user. */
@RunWith(RobolectricTestRunner.class)
public class ZoomWebViewActivityTest extends AppTest {

    @Test
    public void pastedLinkIsSaved() {
        // The token is set before setup, so it is already in place for every request the screen
        // makes.
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        String page = stub.baseUrl() + "pages/zoom";
        ZoomWebViewActivity activity = Robolectric.buildActivity(ZoomWebViewActivity.class,
                new Intent(app(), ZoomWebViewActivity.class).putExtra("PARAM_ZOOM_URL", page)).setup().get();
        WebView web = activity.findViewById(R.id.web_zoom);
        // Robolectric records loaded URLs without rendering them, so only the requested URL is
        // checked.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // what the page's script calls on the "mobile" interface
        ((ZoomWebViewActivity.ZoomJsInterface) shadowOf(web).getJavascriptInterface("mobile")).showFabButton("1");
        View fab = activity.findViewById(R.id.fab_paste_zoom_url);
        // The button's visibility is awaited rather than asserted at once.
        await(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by walking its decor view.
        EditText link = findEditText(dialog.getWindow().getDecorView());
        link.setText(" https://zoom.example/j/123456 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(activity::isFinishing);
        // The spaces around the pasted link are gone from the stored value.
        assertEquals("https://zoom.example/j/123456", stub.data.getAsJsonObject("zoomLinks").get("1").getAsString());
        assertTrue(stub.last("/v3/zoom/profile") != null);
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
