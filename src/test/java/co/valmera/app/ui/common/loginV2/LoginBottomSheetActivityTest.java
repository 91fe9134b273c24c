package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.edut.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login sheet as the router opens it: an e-mail gets an OTP from the stand-in, which signs its user in. */
@RunWith(RobolectricTestRunner.class)
public class LoginBottomSheetActivityTest extends AppTest {

    private LoginBottomSheetActivity openWithEmail(String email) {
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen("UTIL_LOGIN_REGISTRATION");
        model.setParamOne("level_1");
        model.setParamTwo(email);
        Intent intent = DeeplinkRouter.INSTANCE.resolveIntent(app(), model, null);
        LoginBottomSheetActivity sheet = Robolectric.buildActivity(LoginBottomSheetActivity.class, intent).setup().get();
        // the org's settings come, then (200 ms on) the credentials are filled in and sent, and the
        // OTP page asks the stand-in for an OTP
        await(() -> ((androidx.viewpager.widget.ViewPager) sheet.findViewById(R.id.view_pager)).getAdapter() != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> stub.data.has("lastOtp") && stub.data.getAsJsonObject("lastOtp").has("email")
                && email.equals(stub.data.getAsJsonObject("lastOtp").get("email").getAsString()));
        return sheet;
    }

    private void enterOtp(LoginBottomSheetActivity sheet, String otp) {
        ((EditText) sheet.findViewById(R.id.et_otp)).setText(otp);
        sheet.findViewById(R.id.ll_verify_otp).performClick();
    }

    @Test
    public void aStudentLogsInByEmailAndLandsOnTheStudentHome() {
        LoginBottomSheetActivity sheet = openWithEmail("ravi@valmera.example");
        enterOtp(sheet, stub.data.getAsJsonObject("lastOtp").get("otp").getAsString());

        await(() -> shadowOf(sheet).peekNextStartedActivity() != null
                && StudentHomeActivity.class.getName().equals(shadowOf(sheet).peekNextStartedActivity().getComponent().getClassName()));
    }

    @Test
    public void aWrongOtpShowsTheServersErrorAndAResendReachesTheStandIn() {
        LoginBottomSheetActivity sheet = openWithEmail("ravi@valmera.example");
        String otp = stub.data.getAsJsonObject("lastOtp").get("otp").getAsString();
        long session = stub.data.getAsJsonObject("lastOtp").get("sessionId").getAsLong();
        enterOtp(sheet, otp.equals("0000") ? "1111" : "0000");

        await(() -> "The OTP is wrong or has expired".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(sheet).getNextStartedActivity());
        // resend shows once its countdown has run out
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        sheet.findViewById(R.id.tv_resend_otp).performClick();
        await(() -> stub.data.getAsJsonObject("lastOtp").get("sessionId").getAsLong() != session);
        assertEquals("ravi@valmera.example", stub.data.getAsJsonObject("lastOtp").get("email").getAsString());
    }
}
