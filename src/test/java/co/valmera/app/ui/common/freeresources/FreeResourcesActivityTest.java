package co.valmera.app.ui.common.freeresources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import co.valmera.app.testing.AppTest;
import java.io.File;
import co.valmera.app.ui.common.pdfview.PdfViewerActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FreeResourcesActivityTest extends AppTest {

    private static String item(ListView list, int i) {
        return String.valueOf(list.getAdapter().getItem(i));
    }

    @Test
    public void showsTheMaterialAndOpensAPdf() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // SCREEN_MATERIAL
        FreeResourcesActivity material = Robolectric.buildActivity(FreeResourcesActivity.class,
                new Intent(app(), FreeResourcesActivity.class)).setup().get();
        ListView list = material.findViewById(R.id.lvRouterItems);
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Physics notes", item(list, 0));
        assertEquals("Syllabus", item(list, 1));
        assertEquals("Total (3)", ((TextView) material.findViewById(R.id.tvRouterHeader)).getText().toString());

        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(material).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(stub.baseUrl() + "router/files/syllabus.pdf", started.getStringExtra("PARAM_DOC_URL"));

        // Robolectric has no PDF renderer (pdfium): the screen fetches the document and says it cannot show it
        PdfViewerActivity pdf = Robolectric.buildActivity(PdfViewerActivity.class, started).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This document cannot be shown", ShadowToast.getTextOfLatestToast());
        assertEquals("Syllabus", pdf.getTitle().toString());
        assertTrue(new String(readAll(new File(pdf.getCacheDir(), "document.pdf"))).startsWith("%PDF-1.4"));
    }

    private static byte[] readAll(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
