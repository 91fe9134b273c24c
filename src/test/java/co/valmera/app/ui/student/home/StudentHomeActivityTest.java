/*
 * Checks the student home's bottom-bar tabs and two things it opens at start. The first test
 * passes OPEN_BATCH_REQUEST CHE12, reads the batches, reports and store tabs, then confirms the
 * input dialog the home showed for that code and finds the join request in stub.data. The second
 * puts a home survey into stub.data before the home is built and scans the started activities for
 * SMSurveyActivity. It then builds that screen from the captured intent and checks that it shows
 * the fragment held in ValmeraApplication.feedbackFragment.
 */
package co.valmera.app.ui.student.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity;
import co.valmera.app.ui.common.utils.InputDialogFragment;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.surveymonkey.surveymonkeyandroidsdk.a.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudentHomeActivityTest extends AppTest {

    /**
     * Same lookup as in ParentHomeActivityTest: the adapter of a tab fragment's lvItems list, used
     * only after getView() is non-null because requireView throws before that.
     */
    private static ListAdapter rows(Fragment tab) {
        return ((ListView) tab.requireView().findViewById(R.id.lvItems)).getAdapter();
    }

    @Test
    public void theStudentsTabsShowTheirDataAndABatchIsJoinedByItsCode() {
        app().getAppComponent().dataManager().setAccessToken("tok-ravi");
        StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(app(), StudentHomeActivity.class).putExtra("OPEN_BATCH_REQUEST", "CHE12")).setup().get();
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation_home);
        await(() -> bar.getMenu().size() == 5);
        TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager_home)).getAdapter();

        // Each bar item brings forward the page read next: batches at index 1, reports at 2, store
        // at 3.
        bar.setSelectedItemId(AppConstants.TabScreen.BATCHES.getValue());
        Fragment batches = tabs.getItem(1);
        await(() -> batches.getView() != null && rows(batches) != null && rows(batches).getCount() == 1);
        assertEquals("Physics XI", rows(batches).getItem(0));

        bar.setSelectedItemId(AppConstants.TabScreen.REPORTS.getValue());
        Fragment reports = tabs.getItem(2);
        await(() -> reports.getView() != null && rows(reports) != null && rows(reports).getCount() == 2);
        assertEquals("Batches: 1", rows(reports).getItem(0));
        assertEquals("Classes a week: 7", rows(reports).getItem(1));

        bar.setSelectedItemId(AppConstants.TabScreen.STORE.getValue());
        Fragment store = tabs.getItem(3);
        await(() -> store.getView() != null && rows(store) != null && rows(store).getCount() == 2);
        assertEquals("Science", rows(store).getItem(0));

        // the join request the link brought: the code as entered goes to the stand-in
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(InputDialogFragment.TAG);
        dialog.requireView().findViewById(R.id.btn_input_positive).performClick();
        // The request path carries the code in lower case, che12, though the intent gave CHE12.
        await(() -> stub.last("/students/batches/che12/requests") != null);
        // stub.data is read under ApiStub.LOCK, the same lock the test holds when adding to it,
        // because the app's requests change it too.
        synchronized (co.valmera.stub.ApiStub.LOCK) {
            assertTrue(stub.data.getAsJsonArray("homeBatches").get(1).getAsJsonObject().getAsJsonArray("requests").toString().contains("21"));
        }
    }

    @Test
    public void theSurveyTheOrgNamesForTheHomeIsShownWhenItsCollectorIsOpen() {
        app().getAppComponent().dataManager().setAccessToken("tok-ravi");
        JsonObject survey = new JsonObject();
        survey.addProperty("type", 0);
        survey.addProperty("surveyHash", "HOME-FEEDBACK");
        synchronized (co.valmera.stub.ApiStub.LOCK) {
            stub.data.getAsJsonObject("homeSurveys").add("HOME", survey);
        }
        c.answerNextOpen("HOME-FEEDBACK");
        StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class, new Intent(app(), StudentHomeActivity.class)).setup().get();
        Intent[] opened = new Intent[1];
        await(() -> {
            // Each round drains every started activity and keeps only an SMSurveyActivity intent,
            // so other activities the home starts do not hide it.
            for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
                if (next.getComponent() != null && SMSurveyActivity.class.getName().equals(next.getComponent().getClassName())) opened[0] = next;
            }
            return opened[0] != null;
        });
        assertEquals("HOME-FEEDBACK", opened[0].getStringExtra("PARAM_SURVEY_MONKEY_HASH"));

        // the survey screen shows the fragment the home built for the named survey
        SMSurveyActivity screen = Robolectric.buildActivity(SMSurveyActivity.class, opened[0]).setup().get();
        // assertSame requires the very fragment object held in
        // ValmeraApplication.feedbackFragment, not an equal one.
        assertSame(ValmeraApplication.feedbackFragment, screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
