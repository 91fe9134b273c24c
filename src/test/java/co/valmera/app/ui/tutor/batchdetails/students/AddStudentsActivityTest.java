package co.valmera.app.ui.tutor.batchdetails.students;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddStudentsActivityTest extends AppTest {

    public static class Host extends BaseActivity {
    }

    @Test
    public void studentAddedJoinsTheBatchAndIsListedNext() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        Intent intent = new Intent(app(), AddStudentsActivity.class).putExtra("PARAM_BATCH_ID", 501)
                .putExtra("PARAM_BATCH_CODE", "PHY11").putExtra("param_add_type", 4);
        AddStudentsActivity screen = Robolectric.buildActivity(AddStudentsActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText("Nisha Pal");
        ((EditText) screen.findViewById(R.id.et_mobile)).setText("9876543210");
        screen.findViewById(R.id.btn_add_row).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getParcelableArrayListExtra("param_added_students").size());

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        StudentsFragment list = StudentsFragment.Companion.newInstance("Join", "PHY11", 501, 1, false, "current", null, false, false, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        RecyclerView students = list.requireView().findViewById(R.id.rv_students);
        await(() -> students.getAdapter().getItemCount() == 2);
    }
}
