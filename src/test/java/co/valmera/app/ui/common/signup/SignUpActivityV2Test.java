/*
 * Tests the sign-up form using intents built by intentFor, which sends an OTP through
 * LoginV2ViewModel and copies the session id and OTP the stub server recorded into the extras. One
 * test leaves those extras out and expects the screen to finish during setup. One submits a
 * malformed e-mail and expects an error, with no screen started and no user added. The last starts
 * from a login type and country list where the phone field is locked, and shows that choosing
 * another country makes it editable.
 */
package co.valmera.app.ui.common.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.signups.CountryResponse;
import co.valmera.app.testing.AppTest;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The sign-up form's rules: the extras it needs, an e-mail it refuses, and a locked phone that a new country frees. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityV2Test extends AppTest {

    /** The screen for a new number whose OTP the stand-in sent (session and OTP as the handler hands them on). */
    private SignUpActivityV2 open(String mobile) {
        return Robolectric.buildActivity(SignUpActivityV2.class, intentFor(mobile)).setup().get();
    }

    private Intent intentFor(String mobile) {
        co.valmera.app.ui.common.loginV2.LoginV2ViewModel viewModel =
                app().getAppComponent().viewModelFactory().create(co.valmera.app.ui.common.loginV2.LoginV2ViewModel.class);
        // The OTP is sent through the app's view model, so the server issues a real session for
        // this number; endsWith lets the wait accept a stored number that has a prefix in front of
        // it.
        viewModel.sendOtp(mobile, "91", 101, 0, false);
        await(() -> stub.data.has("lastOtp") && stub.data.getAsJsonObject("lastOtp").has("mobile")
                && stub.data.getAsJsonObject("lastOtp").get("mobile").getAsString().endsWith(mobile));
        JsonObject otp = stub.data.getAsJsonObject("lastOtp");
        UserBaseModel user = new UserBaseModel();
        user.setType(AppConstants.UserRole.STUDENT.getValue());
        // The session id and OTP come from the server's record, so the form gets the values issued
        // for this number.
        Intent intent = new Intent(app(), SignUpActivityV2.class)
                .putExtra("param_mobile_number_or_email", mobile).putExtra("param_login_type", 0)
                .putExtra("param_details", user).putExtra("param_country_code", "IN")
                .putExtra("param_session_id", otp.get("sessionId").getAsLong())
                .putExtra("param_otp_token", otp.get("otp").getAsString())
                .putExtra("param_is_email_required", 1);
        return intent;
    }

    @Test
    public void aScreenOpenedWithoutItsExtrasFinishesAtOnce() {
        // Only the number is given and the extras intentFor adds are missing, so the screen
        // finishes during setup.
        Intent intent = new Intent(app(), SignUpActivityV2.class).putExtra("param_mobile_number_or_email", "9000000002");
        SignUpActivityV2 screen = Robolectric.buildActivity(SignUpActivityV2.class, intent).setup().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anInvalidEmailIsRefusedAndNothingIsSent() {
        SignUpActivityV2 screen = open("9000000003");
        // The user count is taken before submitting, so the last check can show that nothing was
        // created.
        int users = stub.data.getAsJsonArray("users").size();
        ((EditText) screen.findViewById(R.id.et_name)).setText("Asha Rao");
        ((EditText) screen.findViewById(R.id.et_email)).setText("asha@");
        screen.findViewById(R.id.btn_submit).performClick();

        TextView error = screen.findViewById(R.id.tv_error_email);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The expected message is read from the string resource, so a change of wording does not
        // break the test.
        assertEquals(screen.getString(R.string.enter_valid_email), error.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(users, stub.data.getAsJsonArray("users").size());
    }

    @Test
    public void pickingACountryFreesTheLockedPhone() {
        UserBaseModel user = new UserBaseModel();
        user.setType(AppConstants.UserRole.STUDENT.getValue());
        user.setMobile("9000000004");
        ArrayList<CountryResponse> countries = new ArrayList<>();
        countries.add(new CountryResponse("India", null, "+91", "IN", false));
        countries.add(new CountryResponse("United Arab Emirates", null, "+971", "AE", false));
        // Login type 1 and a user whose mobile is already set replace the extras intentFor put in;
        // the country list supplies the picker's entries.
        Intent intent = intentFor("9000000004").putExtra("param_login_type", 1).putExtra("param_details", user)
                .putParcelableArrayListExtra("param_country", countries);
        SignUpActivityV2 screen = Robolectric.buildActivity(SignUpActivityV2.class, intent).setup().get();

        screen.findViewById(R.id.tv_country_code).performClick();
        // Idling the main looper lets the picker dialog show before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> rows = new ArrayList<>();
        // The rows are searched by text, and the found view's parent is taken as the ListView;
        // position 3 follows from the row order noted below.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(rows, "United Arab Emirates", View.FIND_VIEWS_WITH_TEXT);
        // the sheet's rows: I, India, U, United Arab Emirates
        shadowOf((ListView) rows.get(0).getParent()).performItemClick(3);

        EditText phone = screen.findViewById(R.id.et_phone);
        assertTrue(phone.isFocusable());
        // TYPE_NULL would mean the field takes no typed input, so any other input type shows that
        // it accepts typing again.
        assertNotEquals(InputType.TYPE_NULL, phone.getInputType());
        ((EditText) screen.findViewById(R.id.et_name)).setText("Ravi Kumar");
        phone.setText("501234567");
        // With a name and a nine-digit number for the newly chosen country, the submit button is
        // enabled.
        assertTrue(screen.findViewById(R.id.btn_submit).isEnabled());
    }
}
