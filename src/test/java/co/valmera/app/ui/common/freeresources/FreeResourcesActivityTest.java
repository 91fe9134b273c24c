/*
 * Opens FreeResourcesActivity in Robolectric and checks the first page of material and where a
 * click leads. The first test launches it with no folder and clicks a PDF row. The second builds
 * the intent through the activity's start method, from an ordinary activity, with a video id. It
 * then expects the screen to open that item without any click.
 */
package co.valmera.app.ui.common.freeresources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.pdfview.PdfViewerActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeResourcesActivityTest extends AppTest {

    private static String item(ListView list, int i) {
        // The adapter's items are the row names, so String.valueOf gives each row's text.
        return String.valueOf(list.getAdapter().getItem(i));
    }

    @Test
    public void showsTheMaterialAndOpensAPdf() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // SCREEN_MATERIAL
        FreeResourcesActivity material = Robolectric.buildActivity(FreeResourcesActivity.class,
                new Intent(app(), FreeResourcesActivity.class)).setup().get();
        ListView list = material.findViewById(R.id.lvRouterItems);
        // The adapter is only set in show, so a non-null adapter means the response has been
        // displayed.
        await(() -> list.getAdapter() != null);
        // Five rows: the folders and the resources together.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Physics notes", item(list, 1));
        assertEquals("Syllabus", item(list, 3));
        assertEquals("Total (5)", ((TextView) material.findViewById(R.id.tvRouterHeader)).getText().toString());

        // Row 3, the Syllabus entry, is a PDF, so the click must start PdfViewerActivity with its
        // url.
        shadowOf(list).performItemClick(3);
        Intent started = shadowOf(material).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(stub.baseUrl() + "router/files/syllabus.pdf", started.getStringExtra("PARAM_DOC_URL"));
    }

    @Test
    public void aLinksVideoOpensOnceTheMaterialIsShown() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The started intent is taken from the plain activity and used to launch the screen, as
        // the home would.
        FreeResourcesActivity.start(home, "videos", "1");
        Intent link = shadowOf(home).getNextStartedActivity();
        FreeResourcesActivity material = Robolectric.buildActivity(FreeResourcesActivity.class, link).setup().get();
        // No click is made; the video id in the intent makes show click the matching row itself.
        await(() -> shadowOf(material).peekNextStartedActivity() != null);
        Intent started = shadowOf(material).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(stub.baseUrl() + "router/files/syllabus.pdf", started.getStringExtra("PARAM_DOC_URL"));
    }
}
