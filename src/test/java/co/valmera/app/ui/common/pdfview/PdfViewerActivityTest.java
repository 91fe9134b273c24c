package co.valmera.app.ui.common.pdfview;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
public class PdfViewerActivityTest extends AppTest {

    @Test
    public void showsTheDocumentPageByPage() {
        // SCREEN_CONTENT
        PdfViewerActivity pdf = Robolectric.buildActivity(PdfViewerActivity.class, new Intent(app(), PdfViewerActivity.class)
                .putExtra("PARAM_DOC_URL", stub.baseUrl() + "router/files/syllabus.pdf").putExtra("PARAM_DOC_NAME", "Syllabus")).setup().get();
        TextView page = pdf.findViewById(R.id.tvPdfPage);
        await(() -> page.getText().length() > 0);
        assertEquals("Page 1 of 2", page.getText().toString());
        assertEquals("Syllabus", pdf.getTitle().toString());
        pdf.findViewById(R.id.btnPdfNext).performClick();
        assertEquals("Page 2 of 2", page.getText().toString());
        pdf.findViewById(R.id.btnPdfNext).performClick();
        assertEquals("Page 2 of 2", page.getText().toString());
        pdf.findViewById(R.id.btnPdfPrevious).performClick();
        assertEquals("Page 1 of 2", page.getText().toString());
    }
}
