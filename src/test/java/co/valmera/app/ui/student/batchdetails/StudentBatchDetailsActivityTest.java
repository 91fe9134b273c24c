package co.valmera.app.ui.student.batchdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity;
import co.valmera.edut.R;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudentBatchDetailsActivityTest extends AppTest {

    @Test
    public void showsTheBatchWithItsTabsInOrderAndItsHomework() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // SCREEN_BATCH_DETAILS for a student
        StudentBatchDetailsActivity batch = Robolectric.buildActivity(StudentBatchDetailsActivity.class,
                new Intent(app(), StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "PHY11")).setup().get();
        TabLayout tabs = batch.findViewById(R.id.tlStudentBatchTabs);
        await(() -> tabs.getTabCount() > 0);
        assertEquals("Physics XI", batch.getTitle().toString());
        assertEquals(4, tabs.getTabCount());
        assertEquals("Students", tabs.getTabAt(0).getText().toString());
        assertEquals("Tests", tabs.getTabAt(1).getText().toString());
        assertEquals("Resources", tabs.getTabAt(2).getText().toString());
        assertEquals("Homework", tabs.getTabAt(3).getText().toString());
        tabs.getTabAt(3).select();

        ListView homework = batch.findViewById(R.id.lvStudentBatchTab);
        await(() -> homework.getAdapter() != null);
        assertEquals("Vectors worksheet · Pending", homework.getAdapter().getItem(0));
        shadowOf(homework).performItemClick(0);
        Intent opened = shadowOf(batch).getNextStartedActivity();
        assertEquals(StudentHomeworkDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(41, opened.getIntExtra("PARAM_HOMEWORK_ID", 0));
        assertEquals(1, opened.getIntExtra("PARAM_BATCH_ID", 0));
    }

    @Test
    public void theTabTheLinkNamesOpensFirst() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        StudentBatchDetailsActivity batch = Robolectric.buildActivity(StudentBatchDetailsActivity.class,
                new Intent(app(), StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "PHY11").putExtra("param_open_tab", "tests")).setup().get();
        TabLayout tabs = batch.findViewById(R.id.tlStudentBatchTabs);
        await(() -> tabs.getTabCount() == 4);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertNull(((ListView) batch.findViewById(R.id.lvStudentBatchTab)).getAdapter());
        assertNull(stub.last("/v3/student/homeworks/1"));
    }
}
