/*
 * Launches KSplashActivity and reads the activity it starts from its shadow. The first two tests
 * wait until an intent is queued. They check that the org's login settings in the stub data become
 * extras on LoginLandingActivity, and that the landing still opens when those settings are
 * removed. The third signs in by mobile first and then builds the landing from the splash's
 * intent, which goes on to HomeActivity.
 */
package co.valmera.app.ui.common.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher: the org's login settings from the stand-in go to the login landing; a signed-in user goes on home. */
@RunWith(RobolectricTestRunner.class)
public class KSplashActivityTest extends AppTest {

    @Test
    public void theOrgsLoginSettingsOpenTheLoginLanding() {
        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).setup().get();
        // peek leaves the intent queued, so the getNextStartedActivity call that follows still
        // receives it.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent landing = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), landing.getComponent().getClassName());
        // the seed org: login by e-mail, alternate option shown, guest login on
        assertEquals(1, landing.getIntExtra("param_login_type", -1));
        assertEquals(1, landing.getIntExtra("param_to_show_alternate_options", -1));
        assertEquals(1, landing.getIntExtra("param_guest_login_enabled", -1));
        assertEquals("IN", landing.getStringExtra("param_country_code"));
    }

    @Test
    public void anOrgWithoutLoginSettingsStillOpensTheLoginLanding() {
        // the stand-in then answers the settings with no data
        stub.data.getAsJsonArray("orgs").forEach(org -> org.getAsJsonObject().remove("loginSettings"));
        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent landing = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), landing.getComponent().getClassName());
        // This is 0 here, against 1 in the first test, which shows the login type comes from the
        // removed settings.
        assertEquals(0, landing.getIntExtra("param_login_type", -1));
    }

    @Test
    public void aSignedInTutorGoesOnToTheTutorHome() {
        SignIn.mobile(app(), stub, "9876543210");
        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).setup().get();
        // Moves the main looper's clock forward 1600 ms so work posted with a delay runs. With no
        // await here, the start must fall within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent landing = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), landing.getComponent().getClassName());

        // The landing is built from the splash's own intent. For the signed-in tutor it starts
        // HomeActivity during setup, with no further input.
        LoginLandingActivity activity = Robolectric.buildActivity(LoginLandingActivity.class, landing).setup().get();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
