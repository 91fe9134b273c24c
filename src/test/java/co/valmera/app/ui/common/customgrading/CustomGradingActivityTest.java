/*
 * Signs in as a tutor and opens the grade-band screen from the intent that the tutor toolbar
 * button produces. Before any test edits a field, it waits until band A's minimum shows 85.
 * Editing one band's limit updates the neighbouring band's opposite limit on screen. Done saves
 * and closes the screen, after which save reads back the bands stored under key "1".
 */
package co.valmera.app.ui.common.customgrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.HomeButtons;
import co.valmera.app.testing.SignIn;
import co.valmera.edut.R;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The tutor's grade bands: loaded, one band's limits changed and saved, and a band refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class CustomGradingActivityTest extends AppTest {

    private CustomGradingActivity activity;

    @Before
    public void openGrades() {
        // the tutor's home: the org's grade bands button
        SignIn.mobile(app(), stub, "9876543210");
        // The toolbar helper returns the intent the home button would start, so the test confirms
        // its target before building the activity from it.
        Intent grades = HomeButtons.tutorToolbar(app(), stub, "SCREEN_CUSTOM_GRADING");
        assertEquals(CustomGradingActivity.class.getName(), grades.getComponent().getClassName());
        activity = Robolectric.buildActivity(CustomGradingActivity.class, grades).setup().get();
        // Waiting for a loaded value ensures the later edits land on fields that already hold the
        // loaded bands.
        await(() -> field(R.id.layout_grade_a, R.id.et_min).getText().toString().equals("85"));
    }

    /**
     * Looks up a field inside one band's layout, because every band reuses the same et_min and
     * et_max ids.
     */
    private EditText field(int grade, int field) {
        return activity.findViewById(grade).findViewById(field);
    }

    /** Done, and the bands the stand-in kept for the tutor once the screen closes. */
    private JsonObject save() {
        activity.findViewById(R.id.btn_done).performClick();
        // The screen finishing is taken as the save having completed before the stored bands are
        // read.
        await(activity::isFinishing);
        return stub.data.getAsJsonObject("gradingSettings").getAsJsonObject("1");
    }

    @Test
    public void changedBandIsSaved() {
        field(R.id.layout_grade_e, R.id.et_min).setText("45");
        // Setting E's minimum to 45 immediately sets F's maximum to 45, so adjacent bands share
        // one boundary.
        assertEquals("45", field(R.id.layout_grade_f, R.id.et_max).getText().toString());
        JsonObject saved = save();
        assertEquals(45, saved.getAsJsonObject("E").get("min").getAsInt());
        assertEquals(45, saved.getAsJsonObject("F").get("max").getAsInt());
        // A's minimum keeps its loaded 85, so only the edited boundary moves.
        assertEquals(85, saved.getAsJsonObject("A").get("min").getAsInt());
    }

    @Test
    public void raisedTopBandKeepsTheLowerBands() {
        field(R.id.layout_grade_a, R.id.et_min).setText("90");
        // Raising A's minimum to 90 moves B's maximum to 90 on screen before anything is saved.
        assertEquals("90", field(R.id.layout_grade_b, R.id.et_max).getText().toString());
        JsonObject saved = save();
        // The lower bands keep their loaded limits, F's maximum at 40 and C's minimum at 60, so a
        // change at the top does not cascade downward.
        assertEquals(40, saved.getAsJsonObject("F").get("max").getAsInt());
        assertEquals(60, saved.getAsJsonObject("C").get("min").getAsInt());
        assertEquals(90, saved.getAsJsonObject("B").get("max").getAsInt());
        assertEquals(90, saved.getAsJsonObject("A").get("min").getAsInt());
    }

    @Test
    public void minimumAboveMaximumIsRefused() {
        // C's loaded minimum is 60, as the previous test shows, so a maximum of 55 leaves the
        // minimum above the maximum.
        field(R.id.layout_grade_c, R.id.et_max).setText("55");
        activity.findViewById(R.id.btn_done).performClick();

        // Asserted straight after the click with no wait, so the refusal toast appears
        // synchronously.
        assertEquals("Min value can't be greater than Max", ShadowToast.getTextOfLatestToast());
        // No update request was recorded and the screen stays open, so the refusal stops the save
        // before any request is sent.
        assertEquals(null, stub.last("/v2/batches/tests/grades/update/stats"));
        assertFalse(activity.isFinishing());
    }
}
