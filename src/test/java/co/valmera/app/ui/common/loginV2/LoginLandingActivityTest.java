/*
 * Covers the two ways out of the login landing: a guest login, and a new mobile number that is
 * verified and then registered. The guest test builds the landing from explicit extras, taps the
 * guest link, and checks the token the data manager holds against the newest session the stub
 * recorded. It then builds the returned student home to check its tabs. The registration test
 * instead lets the splash derive the landing's intent from the stub's org settings. It follows the
 * intent chain through the sheet, onboarding and sign-up, building each activity from the intent
 * its predecessor started, and reads the new account back from the stub's users array.
 */
package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.signup.SignUpActivityV2;
import co.valmera.app.ui.common.signup.onboarding.RevampOnBoardingActivity;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login landing: a guest token and the guest's home; a new number registered from the landing's input row. */
@RunWith(RobolectricTestRunner.class)
public class LoginLandingActivityTest extends AppTest {

    @Test
    public void aGuestGetsAGuestTokenAndTheStudentHome() {
        // Sets every landing extra by hand, with guest login enabled, instead of deriving them
        // from the org's settings through the splash as the second test does.
        Intent intent = new Intent(app(), LoginLandingActivity.class)
                .putExtra("param_login_type", 0).putExtra("param_to_show_alternate_options", 0)
                .putExtra("param_is_retry_via_call_enabled", 0).putExtra("param_is_mobile_verification_required", 0)
                .putExtra("param_is_parent_login_available", 1).putExtra("param_country_code", "IN")
                .putExtra("param_guest_login_enabled", 1);
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, intent).setup().get();

        // with no login kept on the device the landing offers the phone's numbers first
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", shadowOf(landing).getNextStartedActivity().getAction());
        // The picker intent was already taken off the queue by getNextStartedActivity above. The
        // next started activity the wait sees is therefore the one this guest tap causes.
        landing.findViewById(R.id.tv_guest_login).performClick();

        await(() -> shadowOf(landing).peekNextStartedActivity() != null);
        Intent home = shadowOf(landing).getNextStartedActivity();
        assertEquals(StudentHomeActivity.class.getName(), home.getComponent().getClassName());
        // The token the app now holds must equal the token of the last entry in the stub's
        // sessions array, which is the session this guest login created.
        String token = app().getAppComponent().dataManager().getAccessToken();
        assertEquals(token, stub.data.getAsJsonArray("sessions").get(stub.data.getAsJsonArray("sessions").size() - 1)
                .getAsJsonObject().get("token").getAsString());

        // the guest's home: a student's tabs without those that need an account
        StudentHomeActivity studentHome = Robolectric.buildActivity(StudentHomeActivity.class, home).setup().get();
        BottomNavigationView bar = studentHome.findViewById(R.id.bottom_navigation_home);
        // The bottom bar's menu is polled until it has exactly two items, and their order is then
        // checked: Home first, Store second.
        await(() -> bar.getMenu().size() == 2);
        assertEquals("Home", bar.getMenu().getItem(0).getTitle().toString());
        assertEquals("Store", bar.getMenu().getItem(1).getTitle().toString());
    }

    @Test
    public void aNewNumberIsRegisteredFromTheLandingAndLandsOnItsHome() {
        // an org that logs in by mobile, with e-mail as the link beside it
        JsonObject settings = stub.data.getAsJsonArray("orgs").get(0).getAsJsonObject().getAsJsonObject("loginSettings");
        // Both settings are written before the splash is built, because the splash is what turns
        // them into the landing's intent. Changing them later would not reach this landing.
        settings.addProperty("loginType", 0);
        settings.addProperty("toShowAlternateOption", 0);
        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The landing is started with the intent the splash started, so its extras come from the
        // edited settings and not from the test.
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(landing).getNextStartedActivity(); // the phone's numbers, declined

        Spanned subtitle = (Spanned) ((TextView) landing.findViewById(R.id.tv_subtitle)).getText();
        // Takes the first clickable span in the subtitle and checks the exact text it covers. The
        // link must therefore exist and cover exactly that phrase.
        ClickableSpan link = subtitle.getSpans(0, subtitle.length(), ClickableSpan.class)[0];
        assertEquals("Use e-mail instead", subtitle.subSequence(subtitle.getSpanStart(link), subtitle.getSpanEnd(link)).toString());
        // the input row is the tap target, and opens the login sheet
        View row = landing.findViewById(R.id.ll_input);
        // performClick would succeed even on a row with no height, so the height is checked first
        // to show the row is a real tap target.
        assertTrue(row.getHeight() > 0);
        row.performClick();
        Intent sheetIntent = shadowOf(landing).getNextStartedActivity();
        assertEquals(LoginBottomSheetActivity.class.getName(), sheetIntent.getComponent().getClassName());

        LoginBottomSheetActivity sheet = Robolectric.buildActivity(LoginBottomSheetActivity.class, sheetIntent).setup().get();
        // Advances 300 ms, as openWith in the sheet test does, so the sheet's delayed start-up
        // steps have run before the number is typed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((EditText) sheet.findViewById(R.id.et_input)).setText("9000000007");
        sheet.findViewById(R.id.btn_proceed).performClick();
        // Only checks that an OTP for a mobile was recorded; the number itself is checked later on
        // the registered user.
        await(() -> stub.data.has("lastOtp") && stub.data.getAsJsonObject("lastOtp").has("mobile"));
        TextView timer = sheet.findViewById(R.id.tv_resend_timer);
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return timer.getText().toString().startsWith("Resend code in");
        });
        ((EditText) sheet.findViewById(R.id.et_otp)).setText(stub.data.getAsJsonObject("lastOtp").get("otp").getAsString());
        sheet.findViewById(R.id.ll_verify_otp).performClick();

        // a new number: onboarding first, then the sign-up form with what the stand-in offered
        await(() -> shadowOf(sheet).peekNextStartedActivity() != null);
        // A number with no account leads to onboarding rather than to a home; the sign-up form
        // comes after it.
        Intent onboardingIntent = shadowOf(sheet).getNextStartedActivity();
        assertEquals(RevampOnBoardingActivity.class.getName(), onboardingIntent.getComponent().getClassName());
        RevampOnBoardingActivity onboarding = Robolectric.buildActivity(RevampOnBoardingActivity.class, onboardingIntent).setup().get();
        // Skip and then get-started are both tapped. The sign-up intent is whatever onboarding
        // started after them.
        onboarding.findViewById(R.id.skip_button).performClick();
        onboarding.findViewById(R.id.get_started_button).performClick();
        Intent signUpIntent = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(SignUpActivityV2.class.getName(), signUpIntent.getComponent().getClassName());

        SignUpActivityV2 signUp = Robolectric.buildActivity(SignUpActivityV2.class, signUpIntent).setup().get();
        ((EditText) signUp.findViewById(R.id.et_name)).setText("Kavya Iyer");
        ((EditText) signUp.findViewById(R.id.et_email)).setText("kavya@valmera.example");
        signUp.findViewById(R.id.btn_submit).performClick();

        await(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(StudentHomeActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        // The newest entry of the stub's users array is the account this sign-up just created.
        JsonObject registered = stub.data.getAsJsonArray("users").get(stub.data.getAsJsonArray("users").size() - 1).getAsJsonObject();
        assertEquals("Kavya Iyer", registered.get("name").getAsString());
        assertEquals("kavya@valmera.example", registered.get("email").getAsString());
        // The mobile is stored with 91 in front of the ten digits typed into the sheet, so
        // 9000000007 is expected as 919000000007.
        assertEquals("919000000007", registered.get("mobile").getAsString());
        assertEquals(AppConstants.UserRole.STUDENT.getValue(), registered.get("type").getAsInt());
    }
}
