/*
 * Signs in, opens the material screen through DeeplinkRouter, clicks the Syllabus row, and builds
 * the PDF viewer from the intent that click started. While the viewer runs, RxJava's global error
 * handler is swapped for one that collects errors into a list. The test then checks that the error
 * came from PdfRenderer within the viewer's open method, and that the bytes cached as document.pdf
 * equal the served file.
 */
package co.valmera.app.ui.common.pdfview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.edut.R;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A PDF of the free material, opened from its list. This host's PdfRenderer can't open a file
 * (README): the test shows the screen's own code handing the PDF it fetched to the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest extends AppTest {

    @Test
    public void thePdfOfTheMaterialIsFetchedAndHandedToTheRenderer() throws Exception {
        SignIn.mobile(app(), stub, "9876543210");
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen("SCREEN_MATERIAL");
        FreeResourcesActivity material = Robolectric.buildActivity(FreeResourcesActivity.class,
                DeeplinkRouter.INSTANCE.resolveIntent(app(), model, null)).setup().get();
        ListView list = material.findViewById(R.id.lvRouterItems);
        await(() -> list.getAdapter() != null);
        // Row 3 is checked by name before it is clicked, so a reordered list fails here rather
        // than in the viewer.
        assertEquals("Syllabus", String.valueOf(list.getAdapter().getItem(3)));
        shadowOf(list).performItemClick(3);

        List<Throwable> failed = new ArrayList<>();
        // The handler is global, so the previous one is kept and restored in the finally block to
        // avoid leaking into other tests.
        Consumer<? super Throwable> handler = RxJavaPlugins.getErrorHandler();
        // Errors that RxJava cannot deliver to a subscriber go to this handler, so they land in
        // the list instead of failing on the thread that raised them.
        RxJavaPlugins.setErrorHandler(failed::add);
        try {
            PdfViewerActivity pdf = Robolectric.buildActivity(PdfViewerActivity.class, shadowOf(material).getNextStartedActivity()).setup().get();
            await(() -> !failed.isEmpty());
            assertEquals("Syllabus", pdf.getTitle().toString());
            // The handler receives the error wrapped, so its cause is the one raised in the
            // viewer.
            Throwable error = failed.get(0).getCause();
            assertTrue(String.valueOf(error), error instanceof NoSuchMethodError);
            assertTrue(Arrays.stream(error.getStackTrace()).anyMatch(f -> f.getClassName().equals("android.graphics.pdf.PdfRenderer")));
            assertTrue(Arrays.stream(error.getStackTrace()).anyMatch(f -> f.getClassName().equals(PdfViewerActivity.class.getName()) && f.getMethodName().equals("open")));
            // The served file is kept as base64 text in the stub data; decoding it gives the bytes
            // the viewer should have written.
            byte[] served = Base64.getDecoder().decode(stub.data.getAsJsonObject("routerFiles").get("syllabus.pdf").getAsString());
            // Matching bytes show that the fetch and the save both finished before the renderer
            // was called.
            assertArrayEquals(served, Files.readAllBytes(new File(pdf.getCacheDir(), "document.pdf").toPath()));
        } finally {
            RxJavaPlugins.setErrorHandler(handler);
        }
    }
}
