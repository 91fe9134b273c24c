/*
 * Drives RevampOnBoardingActivity for a student, started with the role in param_type. Each click
 * on next moves the ViewPager one page, and the title shows the matching entry of the student text
 * array. On the fourth page, next is replaced by get started, which starts SignUpActivityV2
 * carrying the same role extra.
 */
package co.valmera.app.ui.common.signup.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.signup.SignUpActivityV2;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A student's onboarding: next pages through the texts; get started opens sign-up. */
@RunWith(RobolectricTestRunner.class)
public class RevampOnBoardingActivityTest extends AppTest {

    @Test
    public void aStudentPagesThroughAndGetsToSignUp() {
        Intent intent = new Intent(app(), RevampOnBoardingActivity.class).putExtra("param_type", co.valmera.app.utils.AppConstants.UserRole.STUDENT.getValue());
        RevampOnBoardingActivity screen = Robolectric.buildActivity(RevampOnBoardingActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        String[] titles = screen.getResources().getStringArray(R.array.onboarding_revamp_text_student);

        // The loop goes from page 0 to pages 1, 2 and 3, so it expects four pages with a title at
        // each index. The looper is idled after each click so the page change and title update
        // settle before they are checked.
        for (int page = 1; page < 4; page++) {
            screen.findViewById(R.id.next_button).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(titles[page], ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        }
        // next on the last page gives way to get started
        screen.findViewById(R.id.next_button).performClick();
        // No looper idle comes before these checks, so the button swap is expected to happen
        // within the click itself.
        assertEquals(View.GONE, screen.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.get_started_button).getVisibility());
        screen.findViewById(R.id.get_started_button).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignUpActivityV2.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison instead of matching a real
        // role value.
        assertEquals(co.valmera.app.utils.AppConstants.UserRole.STUDENT.getValue(), next.getIntExtra("param_type", -1));
    }
}
