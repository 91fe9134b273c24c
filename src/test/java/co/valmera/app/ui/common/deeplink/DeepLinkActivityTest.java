/*
 * Feeds DeepLinkActivity a VIEW intent for a batch link and reads the next activity it starts,
 * under three sign-in states: tutor, student and nobody signed in. The same link path leads to a
 * different screen depending on who is signed in. An optional trailing path segment picks the tab
 * to open.
 */
package co.valmera.app.ui.common.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A batch's VIEW link: the tutor's batch page, the student's, or the login landing when nobody is signed in. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest extends AppTest {

    /**
     * Robolectric records the started activity instead of launching it, so the recorded intent is
     * returned for checks. It would be null if DeepLinkActivity started nothing.
     */
    private Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aTutorGetsTheBatchPageAtTheLinksTab() {
        SignIn.mobile(app(), stub, "9876543210");
        // The trailing "notes" segment becomes the upper-case tab extra NOTES, alongside the batch
        // code taken from the path.
        Intent next = open("https://learnhub.example/app/batch/B1001/notes");

        assertEquals(BatchDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B1001", next.getStringExtra("PARAM_BATCH_CODE"));
        assertEquals("NOTES", next.getStringExtra("param_open_tab"));
    }

    @Test
    public void aStudentGetsTheStudentsBatchPage() {
        SignIn.mobile(app(), stub, "9812345678");
        // The same link without a tab segment, signed in with a student number, resolves to the
        // student's batch page.
        Intent next = open("https://learnhub.example/app/batch/B1001");

        assertEquals(StudentBatchDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B1001", next.getStringExtra("PARAM_BATCH_CODE"));
    }

    @Test
    public void nobodySignedInGetsTheLoginLanding() {
        // Without a sign-in only the target class is checked, since the link leads to the login
        // landing instead of a batch page.
        Intent next = open("https://learnhub.example/app/batch/B1001");
        assertEquals(LoginLandingActivity.class.getName(), next.getComponent().getClassName());
    }
}
