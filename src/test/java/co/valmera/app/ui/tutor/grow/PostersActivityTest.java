/*
 * Opens the posters screen, clicks the first of its two posters and builds EditPosterActivity from
 * the started intent. The poster is then edited through the EditPosterBottomSheet fragment. The
 * tests check three things: that saved organization and number values reach the poster's text
 * views, that sharing renders image.png and downloading with storage permission shows the
 * completion toast, and that editing still works for a poster without title3 and after recreate().
 */
package co.valmera.app.ui.tutor.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The posters the router's SCREEN_MARKETING_COLLATERAL lists; one edited and downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class PostersActivityTest extends AppTest {

    /** The tutor's posters, and the first one opened in the editor. */
    private EditPosterActivity openFirstPoster() {
        // Only the activity is returned. Tests that need to recreate the editor use
        // firstPosterEditor for its controller.
        return firstPosterEditor().get();
    }

    private ActivityController<EditPosterActivity> firstPosterEditor() {
        // The token is set before the posters screen is built, and the list is awaited until both
        // posters are laid out as children.
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        PostersActivity posters = Robolectric.buildActivity(PostersActivity.class, new Intent(app(), PostersActivity.class)).setup().get();
        RecyclerView list = posters.findViewById(R.id.postersRecyclerView);
        await(() -> list.getChildCount() == 2);

        // Clicking the image opens the editor. Robolectric records the started intent, which is
        // then used to build the editor.
        list.getChildAt(0).findViewById(R.id.iv_poster).performClick();
        Intent edit = shadowOf(posters).getNextStartedActivity();
        return Robolectric.buildActivity(EditPosterActivity.class, edit).setup();
    }

    private DialogFragment editSheet(EditPosterActivity editor) {
        editor.findViewById(R.id.ll_edit).performClick();
        // The sheet fragment commits asynchronously, so the test waits for its tag before using
        // it.
        await(() -> editor.getSupportFragmentManager().findFragmentByTag("EditPosterBottomSheet") != null);
        return (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("EditPosterBottomSheet");
    }

    @Test
    public void posterIsEditedAndSaved() {
        EditPosterActivity editor = openFirstPoster();
        // Before any edit, the heading shows the poster's own text.
        assertEquals("Admissions open", ((TextView) editor.findViewById(R.id.tv_heading_with_logo)).getText().toString());

        DialogFragment sheet = editSheet(editor);
        ((EditText) sheet.requireView().findViewById(R.id.enter_org)).setText("Valmera Academy");
        ((EditText) sheet.requireView().findViewById(R.id.enter_whatsapp)).setText("9988776655");
        sheet.requireView().findViewById(R.id.btn_save).performClick();
        // Saving copies the entered organization and number into the poster's text views.
        assertEquals("Valmera Academy", ((TextView) editor.findViewById(R.id.tv_orgName_with_logo)).getText().toString());
        assertEquals("9988776655", ((TextView) editor.findViewById(R.id.tv_whatsapp_with_logo)).getText().toString());

        editor.findViewById(R.id.ll_share_whatsapp).performClick();
        // Sharing renders the poster into image.png in the cache directory before the share sheet
        // appears.
        assertTrue(new File(editor.getCacheDir(), "image.png").length() > 0);
        await(() -> editor.getSupportFragmentManager().findFragmentByTag("DownloadAndShareBottomSheet") != null);
        DialogFragment share = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DownloadAndShareBottomSheet");
        // The storage permission is granted before Download is clicked, so the download runs and
        // shows download_completed.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.requireView().findViewById(R.id.download).performClick();
        assertEquals(editor.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void posterWithoutAThirdTitleIsSaved() {
        // title3 is removed from the first poster in stub.data before the screen loads, so the
        // editor gets a poster that lacks that field.
        stub.data.getAsJsonArray("posters").get(0).getAsJsonObject().remove("title3");
        EditPosterActivity editor = openFirstPoster();
        DialogFragment sheet = editSheet(editor);
        ((EditText) sheet.requireView().findViewById(R.id.enter_org)).setText("Valmera Academy");
        sheet.requireView().findViewById(R.id.btn_save).performClick();
        // After saving, the sheet is dismissed even though the poster has no title3.
        await(() -> editor.getSupportFragmentManager().findFragmentByTag("EditPosterBottomSheet") == null);
        assertEquals("Admissions open", ((TextView) editor.findViewById(R.id.tv_heading_with_logo)).getText().toString());
        assertEquals("Valmera Academy", ((TextView) editor.findViewById(R.id.tv_orgName_with_logo)).getText().toString());
    }

    @Test
    public void editSheetOpenOnARotationIsClosedAndOpensAgain() {
        ActivityController<EditPosterActivity> controller = firstPosterEditor();
        editSheet(controller.get());
        // recreate() destroys the activity and builds a new one; controller.get() then returns the
        // new instance.
        controller.recreate();
        EditPosterActivity editor = controller.get();
        // The open sheet does not survive the rebuild, and a new one opens normally on the new
        // activity.
        await(() -> editor.getSupportFragmentManager().findFragmentByTag("EditPosterBottomSheet") == null);
        DialogFragment sheet = editSheet(editor);
        ((EditText) sheet.requireView().findViewById(R.id.enter_org)).setText("Valmera Academy");
        sheet.requireView().findViewById(R.id.btn_save).performClick();
        assertEquals("Valmera Academy", ((TextView) editor.findViewById(R.id.tv_orgName_with_logo)).getText().toString());
    }
}
