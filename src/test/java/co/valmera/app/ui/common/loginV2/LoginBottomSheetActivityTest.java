/*
 * Opens LoginBottomSheetActivity from an intent that DeeplinkRouter resolves for a login link,
 * then signs in with the OTP found in stub.data. openWith waits for the org settings and for the
 * OTP request, then for the resend countdown. enterOtp types a code and taps verify. assertHome
 * waits for the home activity of the signed-in role. The tests cover sign-in by mobile and by
 * e-mail, an OTP read from a retrieved SMS, and a wrong OTP followed by a resend.
 */
package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.edut.R;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login sheet as the router opens it: a number or e-mail gets an OTP from the stand-in, which signs its user in at their home. */
@RunWith(RobolectricTestRunner.class)
public class LoginBottomSheetActivityTest extends AppTest {

    /** The sheet for an e-mail, or for a mobile number when the org logs in by mobile (login type 0). */
    private LoginBottomSheetActivity openWith(String credential, String key) {
        // Mobile login is turned on by setting loginType 0 in the first org's settings before the
        // sheet opens.
        if (key.equals("mobile")) {
            stub.data.getAsJsonArray("orgs").get(0).getAsJsonObject().getAsJsonObject("loginSettings").addProperty("loginType", 0);
        }
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen("UTIL_LOGIN_REGISTRATION");
        model.setParamOne("level_1");
        model.setParamTwo(credential);
        // Building the intent through the router opens the sheet as a link would, with the
        // credential as its second parameter.
        Intent intent = DeeplinkRouter.INSTANCE.resolveIntent(app(), model, null);
        LoginBottomSheetActivity sheet = Robolectric.buildActivity(LoginBottomSheetActivity.class, intent).setup().get();
        // the org's settings come, then (200 ms on) the credentials are filled in and sent, and the
        // OTP page asks the stand-in for an OTP
        await(() -> ((androidx.viewpager.widget.ViewPager) sheet.findViewById(R.id.view_pager)).getAdapter() != null);
        // Moves the main looper 300 ms on, past the 200 ms delay before the credentials are sent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // endsWith lets a value that carries a prefix before the credential still match.
        await(() -> stub.data.has("lastOtp") && stub.data.getAsJsonObject("lastOtp").has(key)
                && stub.data.getAsJsonObject("lastOtp").get(key).getAsString().endsWith(credential));
        // the sheet has the OTP's session once its resend countdown runs
        TextView timer = sheet.findViewById(R.id.tv_resend_timer);
        // Each check of the condition idles the main looper another 500 ms, so the countdown text
        // can appear between checks.
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return timer.getText().toString().startsWith("Resend code in");
        });
        return sheet;
    }

    private void enterOtp(LoginBottomSheetActivity sheet, String otp) {
        ((EditText) sheet.findViewById(R.id.et_otp)).setText(otp);
        sheet.findViewById(R.id.ll_verify_otp).performClick();
    }

    private void assertHome(LoginBottomSheetActivity sheet, Class<?> home) {
        // Peeks instead of taking the intent, so it stays queued while each check compares its
        // class name.
        await(() -> shadowOf(sheet).peekNextStartedActivity() != null
                && home.getName().equals(shadowOf(sheet).peekNextStartedActivity().getComponent().getClassName()));
    }

    @Test
    public void aTutorLogsInByMobileAndLandsOnTheTutorHome() {
        LoginBottomSheetActivity sheet = openWith("9876543210", "mobile");
        // Enters the OTP that was last issued, so verification succeeds.
        enterOtp(sheet, stub.data.getAsJsonObject("lastOtp").get("otp").getAsString());
        assertHome(sheet, HomeActivity.class);
    }

    @Test
    public void theOtpSmsIsReadAndVerified() {
        LoginBottomSheetActivity sheet = openWith("9876543210", "mobile");
        String otp = stub.data.getAsJsonObject("lastOtp").get("otp").getAsString();
        // as Play services, which holds the permission the receiver asks of its sender
        shadowOf(app()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // The broadcast is limited to the app's package and carries a success status and an SMS
        // message with the OTP after "<#> ".
        app().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app().getPackageName())
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> " + otp + " is your login code.\nFA+9qCX9VSu"));
        // No OTP is typed; the home starts from the SMS alone.
        assertHome(sheet, HomeActivity.class);
    }

    @Test
    public void aParentLogsInByEmailAndLandsOnTheParentHome() {
        LoginBottomSheetActivity sheet = openWith("meena@valmera.example", "email");
        enterOtp(sheet, stub.data.getAsJsonObject("lastOtp").get("otp").getAsString());
        assertHome(sheet, ParentHomeActivity.class);
    }

    @Test
    public void aStudentLogsInByEmailAndLandsOnTheStudentHome() {
        LoginBottomSheetActivity sheet = openWith("ravi@valmera.example", "email");
        enterOtp(sheet, stub.data.getAsJsonObject("lastOtp").get("otp").getAsString());

        assertHome(sheet, StudentHomeActivity.class);
    }

    @Test
    public void aWrongOtpShowsTheServersErrorAndAResendReachesTheStandIn() {
        LoginBottomSheetActivity sheet = openWith("ravi@valmera.example", "email");
        String otp = stub.data.getAsJsonObject("lastOtp").get("otp").getAsString();
        long session = stub.data.getAsJsonObject("lastOtp").get("sessionId").getAsLong();
        // Picks "1111" when the real OTP is "0000", so the entered code always differs from it.
        enterOtp(sheet, otp.equals("0000") ? "1111" : "0000");

        await(() -> "The OTP is wrong or has expired".equals(ShadowToast.getTextOfLatestToast()));
        // Taking the next started activity gives null: the wrong code opened no home.
        assertNull(shadowOf(sheet).getNextStartedActivity());
        // resend shows once its countdown has run out
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        sheet.findViewById(R.id.tv_resend_otp).performClick();
        // A resend issues a new session, so the session id changes.
        await(() -> stub.data.getAsJsonObject("lastOtp").get("sessionId").getAsLong() != session);
        // The resend goes to the same e-mail the sheet was opened with.
        assertEquals("ravi@valmera.example", stub.data.getAsJsonObject("lastOtp").get("email").getAsString());
    }
}
