/*
 * Starts the OTP screen with a phone number and the retry, login-type and manual-OTP extras, then
 * waits for the verify button to become enabled. It then reads the OTP that the stub server
 * recorded for that number, enters it and verifies. The result must be RESULT_OK and carry that
 * OTP and the server's session id.
 */
package co.valmera.app.ui.common.otp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The sign-up sheet's number check: OtpActivity, started as SignUpBottomSheet starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpActivityTest extends AppTest {

    @Test
    public void theOtpSentToTheNumberIsReturnedWithItsSession() {
        Intent intent = new Intent(app(), OtpActivity.class)
                .putExtra("param_mobile_number_or_email", "9000000003")
                .putExtra("param_is_retry_via_call_enabled", 1)
                .putExtra("PARAM_LOGIN_TYPE", 0)
                .putExtra("param_manual_otp", 1);
        ActivityController<OtpActivity> controller = Robolectric.buildActivity(OtpActivity.class, intent).setup();
        OtpActivity activity = controller.get();
        Button verify = activity.findViewById(R.id.btnVerifyOtp);
        // Waiting on the button gives the send request time to reach the server, so lastOtp exists
        // before it is read.
        await(verify::isEnabled);

        String otp = stub.data.getAsJsonObject("lastOtp").get("otp").getAsString();
        // The number is checked first so that the OTP entered below is known to belong to this
        // request.
        assertEquals("9000000003", stub.data.getAsJsonObject("lastOtp").get("mobile").getAsString());
        ((EditText) activity.findViewById(R.id.etOtp)).setText(otp);
        verify.performClick();

        // No wait follows the click, so the result must already be set when performClick returns.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(otp, result.getStringExtra("param_otp_token"));
        // The default of 0 is returned only when the extra is missing, and that makes the
        // comparison fail.
        assertEquals(stub.data.getAsJsonObject("lastOtp").get("sessionId").getAsLong(), result.getLongExtra("param_session_id", 0));
    }
}
