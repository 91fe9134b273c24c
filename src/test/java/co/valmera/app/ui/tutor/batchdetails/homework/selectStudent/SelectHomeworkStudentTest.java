/*
 * Checks the approve flow of SelectHomeworkStudentActivity end to end for homework 301. The
 * activity loads the submitted students, the test selects all of them, unticks one, confirms in
 * the bottom sheet, and then reads the approval record the stub stored. The steps share one
 * activity and one list, so each click acts on the selection left by the one before it and the
 * order cannot change.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.selectStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectHomeworkStudentTest extends AppTest {

    @Test
    public void approvesAllSubmittedStudentsButTheOneUnselected() {
        DataManager dataManager = app().getAppComponent().dataManager();
        // The token is set before the activity is built, so the activity's first list request
        // already carries it.
        dataManager.setAccessToken("tok-asha");
        Intent intent = new Intent().putExtra("EXTRA_HOMEWORK_ID", 301).putExtra("EXTRA_IS_APPROVE", true)
                .putExtra("EXTRA_TOTAL_STUDENTS_COUNT", 4);
        SelectHomeworkStudentActivity activity = Robolectric.buildActivity(SelectHomeworkStudentActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_select_students);
        // The list must fill before anything is clicked. With approve mode on, the student request
        // is expected to filter by status submitted.
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("submitted", stub.last("/v3/homework/301/students").query("status"));

        activity.findViewById(R.id.tvSelectUnselectAll).performClick();
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        CheckBox second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_selection);
        assertTrue(second.isChecked());
        // After select-all, unticking the row at position 1 leaves two of the three rows selected.
        // That is why exactly two ids appear in the saved approval.
        second.performClick();
        activity.findViewById(R.id.btnDone).performClick();

        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_apply).performClick();

        await(activity::isFinishing);
        JsonObject approval = stub.data.getAsJsonArray("homeworkApprovals").get(0).getAsJsonObject();
        assertEquals("[21,25]", approval.get("studentIds").toString());
        // The record saved through the sheet's apply button carries sendSMS as 0.
        assertEquals(0, approval.get("sendSMS").getAsInt());
    }
}
