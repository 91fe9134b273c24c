/*
 * Exercises LoginV2ViewModel directly, with no screen. sendOtp observes the view model's OTP
 * LiveData, calls sendOtp or retryOtp, and returns the session id from the latest successful
 * emission. verify calls verifyOtp with that session and waits for a result that is no longer
 * loading. A test must send before it verifies, because both the session id and the OTP read from
 * the stub's lastOtp come from the send. Errors are not read from the result itself but from the
 * base view model's actions stream, which setUp collects for the whole test.
 */
package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.login_signup_otp.GenerateOtp;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.BaseViewModel;
import co.valmera.app.ui.base.Resource;
import co.valmera.app.ui.base.ResourceStatus;
import co.valmera.app.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The OTP login as the login sheet runs it through LoginV2ViewModel, against the stand-in's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginV2ViewModelTest extends AppTest {

    private LoginV2ViewModel viewModel;
    private DataManager dataManager;
    /**
     * Collects every action the base view model posts, in order. The wrong-OTP test reads its last
     * element for the error message.
     */
    private final List<BaseViewModel.Companion.Action> actions = new ArrayList<>();

    @Before
    public void setUp() {
        viewModel = app().getAppComponent().viewModelFactory().create(LoginV2ViewModel.class);
        dataManager = app().getAppComponent().dataManager();
        viewModel.getBase().getActionsLiveData().observeForever(actions::add);
    }

    /** Sends (or resends) an OTP to the number and returns the session the stand-in opened. */
    private long sendOtp(String mobile, boolean retryByCall) {
        List<Resource<GenerateOtp.GenerateOtpResponse>> results = new ArrayList<>();
        // The observer is attached before the call so no emission from this request is missed.
        viewModel.getOtpLiveDataPublic().observeForever(results::add);
        // A retry passes true as the last argument and a first send passes false; the other
        // arguments are the same.
        if (retryByCall) viewModel.retryOtp(mobile, "91", 101, 0, true);
        else viewModel.sendOtp(mobile, "91", 101, 0, false);
        // Waits on the newest emission only, since earlier ones may be loading states.
        await(() -> results.get(results.size() - 1).getStatus() == ResourceStatus.SUCCESS);
        return results.get(results.size() - 1).getData().getSessionId();
    }

    private Resource<LoginResult> verify(String mobile, String otp, long sessionId) {
        LiveData<Resource<LoginResult>> result = viewModel.verifyOtp(mobile, otp, 0, sessionId, 101);
        // An observer is attached so the returned LiveData is active and its value gets set; the
        // callback itself has nothing to do.
        result.observeForever(r -> { });
        // Returns as soon as the status leaves LOADING, so the caller may get either SUCCESS or
        // ERROR.
        await(() -> result.getValue().getStatus() != ResourceStatus.LOADING);
        return result.getValue();
    }

    private String lastOtp() {
        return stub.data.getAsJsonObject("lastOtp").get("otp").getAsString();
    }

    @Test
    public void aTutorSignsInWithTheOtpSentToTheirNumber() {
        long sessionId = sendOtp("9876543210", false);
        Resource<LoginResult> result = verify("9876543210", lastOtp(), sessionId);

        assertEquals(ResourceStatus.SUCCESS, result.getStatus());
        String token = ((LoginResult.AccessToken) result.getData()).getAccessToken();
        assertEquals(token, dataManager.getAccessToken());
        assertTrue(viewModel.isLoggedIn());
        assertEquals(AppConstants.UserRole.TUTOR.getValue(), dataManager.getUserType());
    }

    @Test
    public void aWrongOtpFailsWithTheServersMessageAndSignsNobodyIn() {
        long sessionId = sendOtp("9876543210", false);
        // 0000, or 1111 when 0000 is the real code, so the code sent is always wrong.
        String wrong = lastOtp().equals("0000") ? "1111" : "0000";
        Resource<LoginResult> result = verify("9876543210", wrong, sessionId);

        assertEquals(ResourceStatus.ERROR, result.getStatus());
        // The message comes from the actions stream, not from the result. The last action must be
        // an ErrorMessage or the cast fails.
        BaseViewModel.Companion.Action last = actions.get(actions.size() - 1);
        assertEquals("The OTP is wrong or has expired", ((BaseViewModel.Companion.Action.ErrorMessage) last).getMsg());
        assertFalse(viewModel.isLoggedIn());
    }

    @Test
    public void aResendByCallReachesTheStandInAndItsOtpSignsAStudentIn() {
        long first = sendOtp("9812345678", false);
        // The retry by call must open a new session, and the stub records its channel as "call"
        // under via.
        long second = sendOtp("9812345678", true);

        assertEquals("call", stub.data.getAsJsonObject("lastOtp").get("via").getAsString());
        assertNotEquals(first, second);
        Resource<LoginResult> result = verify("9812345678", lastOtp(), second);
        assertTrue(result.getData() instanceof LoginResult.AccessToken);
        assertEquals(AppConstants.UserRole.STUDENT.getValue(), dataManager.getUserType());
    }

    @Test
    public void aNewNumberIsSentToRegistrationWithTheCountriesOnOffer() {
        long sessionId = sendOtp("9000000001", false);
        Resource<LoginResult> result = verify("9000000001", lastOtp(), sessionId);

        // A number with no account yields a RegistrationResult instead of a token. Its data
        // carries the entered number, the same session and the countries on offer, and nobody is
        // signed in.
        RegistrationData data = ((LoginResult.RegistrationResult) result.getData()).getRegistrationData();
        assertEquals("9000000001", data.getEnteredMobileNumberOrEmail());
        assertEquals(sessionId, data.getSessionId());
        assertEquals("IN", data.getCountryResponse().get(0).getCourtryCode());
        assertFalse(viewModel.isLoggedIn());
    }
}
