/*
 * Signs a user in by mobile number in two steps on one LoginV2ViewModel. sendOtp must succeed
 * first, because its response carries the session id that verifyOtp needs. The OTP itself comes
 * from the ApiStub server's data. Each step waits through AppTest.await until its LiveData's
 * latest status is SUCCESS.
 */
package co.valmera.app.testing;

import androidx.lifecycle.LiveData;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.login_signup_otp.GenerateOtp;
import co.valmera.app.ui.base.Resource;
import co.valmera.app.ui.base.ResourceStatus;
import co.valmera.app.ui.common.loginV2.LoginResult;
import co.valmera.app.ui.common.loginV2.LoginV2ViewModel;
import co.valmera.stub.ApiStub;

import java.util.ArrayList;
import java.util.List;

/** Signs a seeded user in through the app's own OTP login (LoginV2ViewModel) against the stand-in. */
public final class SignIn {

    private SignIn() {
    }

    /** The user of this mobile number (10 digits) is signed in when this returns. */
    public static void mobile(ValmeraApplication app, ApiStub stub, String mobile) {
        LoginV2ViewModel viewModel = app.getAppComponent().viewModelFactory().create(LoginV2ViewModel.class);
        List<Resource<GenerateOtp.GenerateOtpResponse>> sent = new ArrayList<>();
        // Every emission is kept, and only the latest one is checked, so earlier statuses do not
        // count.
        viewModel.getOtpLiveDataPublic().observeForever(sent::add);
        viewModel.sendOtp(mobile, "91", 101, 0, false);
        // The wait ends on success only; a failure is left to time out.
        AppTest.await(() -> !sent.isEmpty() && sent.get(sent.size() - 1).getStatus() == ResourceStatus.SUCCESS);
        long sessionId = sent.get(sent.size() - 1).getData().getSessionId();
        // The code the ApiStub server issued for the request just made.
        String otp = stub.data.getAsJsonObject("lastOtp").get("otp").getAsString();
        LiveData<Resource<LoginResult>> result = viewModel.verifyOtp(mobile, otp, 0, sessionId, 101);
        // An empty observer makes the LiveData active, without which one that computes on
        // activation would never get a value for getValue to return.
        result.observeForever(r -> { });
        AppTest.await(() -> result.getValue() != null && result.getValue().getStatus() == ResourceStatus.SUCCESS);
    }
}
