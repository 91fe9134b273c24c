/*
 * Checks two homework screens against the stub. The first opens the tutor's StudentHwActivity for
 * one student and reads the two homework rows with their states. The second writes a small PDF
 * into the cache directory, opens StudentHomeworkDetailActivity for homework 41 and hands that
 * file back as the picker's result. The completion shows in the header, the hidden action button,
 * the one attachment row and the URL sent to /v2/homeworks/complete/41.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity;
import co.valmera.edut.R;

import droidninja.filepicker.FilePickerConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StudentHomeworkDetailActivityTest extends AppTest {

    @Test
    public void listsTheStudentsHomeworkWithItsStatus() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // ASSIGNMENT_STATUS for a tutor
        StudentHwActivity homework = Robolectric.buildActivity(StudentHwActivity.class, new Intent(app(), StudentHwActivity.class)
                .putExtra("PARAM_HW_ID", 42).putExtra("PARAM_BATCH_ID", 1).putExtra("PARAM_STUDENT_HW_ID", 1)).setup().get();
        ListView list = homework.findViewById(R.id.lvRouterItems);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Vectors worksheet · Pending", list.getAdapter().getItem(0));
        assertEquals("Projectile motion · Submitted", list.getAdapter().getItem(1));
    }

    @Test
    public void homeworkIsSubmittedWithAnAttachment() throws IOException {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setUserId(1);
        // The file sits in the app's own cache directory, so the app can read it from the file URI
        // returned by the picker result.
        File answer = new File(app().getCacheDir(), "vectors.pdf");
        try (FileOutputStream out = new FileOutputStream(answer)) {
            out.write("%PDF-1.4 answers".getBytes());
        }
        // ASSIGNMENT_STATUS for a student
        StudentHomeworkDetailActivity detail = Robolectric.buildActivity(StudentHomeworkDetailActivity.class,
                new Intent(app(), StudentHomeworkDetailActivity.class).putExtra("PARAM_HOMEWORK_ID", 41).putExtra("PARAM_BATCH_ID", 1)).setup().get();
        TextView header = detail.findViewById(R.id.tvRouterHeader);
        await(() -> header.getText().length() > 0);
        // The header joins title, description and state with newlines, and is read only once it
        // has any text.
        assertEquals("Vectors worksheet\nSolve questions 1 to 10.\nPending", header.getText().toString());

        detail.findViewById(R.id.btnRouterAction).performClick();
        // Robolectric runs no picker, so the intent it was started with is answered directly with
        // RESULT_OK and the URI list under FilePickerConst.KEY_SELECTED_DOCS.
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(answer));
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS, files));

        await(() -> header.getText().toString().endsWith("Submitted"));
        assertEquals(View.GONE, detail.findViewById(R.id.btnRouterAction).getVisibility());
        ListView attachments = detail.findViewById(R.id.lvRouterItems);
        assertEquals(1, attachments.getAdapter().getCount());
        String url = stub.last("/v2/homeworks/complete/41").json().getAsJsonArray("attachments").get(0).getAsString();
        // The attachment sent is a URL under the stub's uploads/ path, not the local file URI, so
        // the upload happens before the completion request.
        assertTrue(url.startsWith(stub.baseUrl() + "uploads/"));
    }
}
