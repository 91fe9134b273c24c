/*
 * Robolectric tests of AttachmentDownloader against the stub's file server. The listener stores
 * whatever path or message it receives in two fields, and each test starts one download and waits
 * for one of those fields to be set. A file that exists lands in a folder named after the batch
 * code, under the attachment's display name. It holds the served text and then counts as
 * downloaded. A missing file reports the HTTP status instead.
 */
package co.valmera.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.download.FileDownloadListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachmentDownloaderTest extends AppTest {

    /**
     * Null until the download ends in that outcome; each field is set only by its callback.
     */
    private String completed;
    private String failed;

    private final FileDownloadListener listener = new FileDownloadListener() {
        @Override
        public void onDownloadComplete(String path) {
            completed = path;
        }

        @Override
        public void onDownloadFailed(String message) {
            failed = message;
        }
    };

    private String url(String path) {
        return stub.baseUrl().replace("127.0.0.1", "localhost") + path;
    }

    @Test
    public void attachmentIsDownloadedIntoTheBatchFolder() throws Exception {
        Attachment attachment = new Attachment(5, url("files/notes/chapter1.txt"), "Chapter 1.txt");

        AttachmentDownloader.INSTANCE.downloadAttachment(app(), attachment, "BATCH7", listener);

        await(() -> completed != null);
        // The saved path ends with the app's folder, then the batch code, then the attachment's
        // name with its space kept.
        assertTrue(completed, completed.endsWith("Valmera/BATCH7/Chapter 1.txt"));
        assertEquals("Chapter 1: Kinematics. Distance, displacement, speed and velocity.",
                new String(Files.readAllBytes(new File(completed).toPath()), StandardCharsets.UTF_8));
        assertTrue(AttachmentDownloader.INSTANCE.isAttachmentDownloaded(app(), attachment, "BATCH7"));
    }

    @Test
    public void missingFileReportsFailure() {
        Attachment attachment = new Attachment(6, url("files/notes/chapter9.txt"), "Chapter 9.txt");

        AttachmentDownloader.INSTANCE.downloadAttachment(app(), attachment, "BATCH7", listener);

        await(() -> failed != null);
        // The failure message is just the status of the failed response.
        assertEquals("HTTP 404", failed);
    }
}
