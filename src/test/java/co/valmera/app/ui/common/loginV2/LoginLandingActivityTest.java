package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login landing's guest login: a guest token from the stand-in, then the student home. */
@RunWith(RobolectricTestRunner.class)
public class LoginLandingActivityTest extends AppTest {

    @Test
    public void aGuestGetsAGuestTokenAndTheStudentHome() {
        Intent intent = new Intent(app(), LoginLandingActivity.class)
                .putExtra("param_login_type", 0).putExtra("param_to_show_alternate_options", 0)
                .putExtra("param_is_retry_via_call_enabled", 0).putExtra("param_is_mobile_verification_required", 0)
                .putExtra("param_is_parent_login_available", 1).putExtra("param_country_code", "IN")
                .putExtra("param_guest_login_enabled", 1);
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, intent).setup().get();

        // with no login kept on the device the landing offers the phone's numbers first
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", shadowOf(landing).getNextStartedActivity().getAction());
        landing.findViewById(R.id.tv_guest_login).performClick();

        await(() -> shadowOf(landing).peekNextStartedActivity() != null);
        Intent home = shadowOf(landing).getNextStartedActivity();
        assertEquals(StudentHomeActivity.class.getName(), home.getComponent().getClassName());
        String token = app().getAppComponent().dataManager().getAccessToken();
        assertEquals(token, stub.data.getAsJsonArray("sessions").get(stub.data.getAsJsonArray("sessions").size() - 1)
                .getAsJsonObject().get("token").getAsString());
    }
}
