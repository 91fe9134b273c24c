/*
 * Tests SignUpViewModel's registration of a new student. setUp first calls
 * LoginV2ViewModel.sendOtp for the same number and waits for success, so the stub holds an OTP and
 * a session id for that number. Each test then submits a student registration with that session
 * through register, which waits until the view state leaves LOADING and returns it. The success
 * test checks the next step, the stored role and name, and the body the stub received. The refusal
 * test sends any OTP other than the one sent.
 */
package co.valmera.app.ui.common.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.Resource;
import co.valmera.app.ui.base.ResourceStatus;
import co.valmera.app.ui.common.loginV2.LoginV2ViewModel;
import co.valmera.app.utils.AppConstants;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Registration of a new number after its OTP, as SignUpActivityV2 submits it through SignUpViewModel.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpViewModelTest extends AppTest {

    private SignUpViewModel viewModel;
    private DataManager dataManager;
    private long sessionId;

    @Before
    public void setUp() {
        viewModel = app().getAppComponent().viewModelFactory().create(SignUpViewModel.class);
        dataManager = app().getAppComponent().dataManager();
        // the OTP the login sheet had sent to the new number
        LoginV2ViewModel login = app().getAppComponent().viewModelFactory().create(LoginV2ViewModel.class);
        // An observer that never detaches keeps this LiveData active while the await below polls
        // its value.
        login.getOtpLiveDataPublic().observeForever(r -> { });
        login.sendOtp("9000000002", "91", 101, 0, false);
        await(() -> login.getOtpLiveDataPublic().getValue().getStatus() == ResourceStatus.SUCCESS);
        // The session id ties the later registration to this OTP request, and register passes it
        // on unchanged.
        sessionId = login.getOtpLiveDataPublic().getValue().getData().getSessionId();
        viewModel.getViewState().observeForever(r -> { });
    }

    private Resource<SignUpNextStep> register(String otp) {
        viewModel.login(AppConstants.UserRole.STUDENT.getValue(), "Kiran Das", "91", "9000000002",
                "kiran@valmera.example", otp, sessionId);
        // The state returned is the first one that is not LOADING, so it can be a success or an
        // error; callers check its data either way.
        await(() -> viewModel.getViewState().getValue().getStatus() != ResourceStatus.LOADING);
        return viewModel.getViewState().getValue();
    }

    @Test
    public void aNewStudentIsRegisteredSignedInAndSentHome() {
        // The OTP is read from the stub's lastOtp entry, so the test never depends on a fixed
        // code.
        String otp = stub.data.getAsJsonObject("lastOtp").get("otp").getAsString();
        assertEquals(SignUpNextStep.OPEN_HOME, register(otp).getData());

        assertTrue(viewModel.isStudent());
        assertEquals("Kiran Das", dataManager.getUserName());
        JsonObject sent = stub.last("/v2/users/register").json();
        assertEquals("9000000002", sent.getAsJsonObject("contact").get("mobile").getAsString());
    }

    @Test
    public void anOtpTheServerRefusesSendsTheUserBackToVerify() {
        String otp = stub.data.getAsJsonObject("lastOtp").get("otp").getAsString();
        // Sending "1111" when the real OTP is "0000", and "0000" otherwise, guarantees a wrong
        // code whatever the stub generated. The next assertion checks that a refused OTP leaves no
        // student role stored.
        assertEquals(SignUpNextStep.OPEN_OTP, register(otp.equals("0000") ? "1111" : "0000").getData());
        assertFalse(viewModel.isStudent());
    }

    @Test
    public void anEmailIsCheckedForItsForm() {
        assertTrue(viewModel.isValidEmail("kiran@valmera.example"));
        // An address whose domain has no dot-separated suffix is refused.
        assertFalse(viewModel.isValidEmail("kiran@valmera"));
    }
}
