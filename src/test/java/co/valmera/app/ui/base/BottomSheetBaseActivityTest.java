/*
 * Drives BottomSheetBaseActivity, which the deeplink router opens for utility screens, against the
 * ApiStub server. open builds the activity from a DeeplinkModel extra and idles the looper so the
 * sheet is shown. The sign-up sheet shows the org's student count. A known number verified there
 * removes the guest's device, stores the tutor's login and restarts at the launcher. A new number
 * goes through OTP, onboarding and sign-up to the student home. The restart sheet's button starts
 * the app over at KSplashActivity. Started intents are read and drained through Robolectric's
 * shadows, and each screen is built from the intent the previous one started.
 */
package co.valmera.app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.RestartBottomSheet;
import co.valmera.app.ui.common.loginV2.LoginActivityViewModel;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.loginV2.LoginV2ViewModel;
import co.valmera.app.ui.common.otp.OtpActivity;
import co.valmera.app.ui.common.signup.SignUpActivityV2;
import co.valmera.app.ui.common.signup.onboarding.RevampOnBoardingActivity;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.edut.R;
import co.valmera.stub.ApiStub;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The router's bottom sheets: the sign-up sheet with the org's student count and what a number verified
 * there does (a known one signs in, a new one registers), and the restart sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetBaseActivityTest extends AppTest {

    private BottomSheetBaseActivity open(String screen, String paramOne) {
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen(screen);
        model.setParamOne(paramOne);
        // The activity reads its deeplink from the DEEPLINK_MODEL extra.
        Intent intent = new Intent(app(), BottomSheetBaseActivity.class).putExtra("DEEPLINK_MODEL", model);
        BottomSheetBaseActivity activity = Robolectric.buildActivity(BottomSheetBaseActivity.class, intent).setup().get();
        // Idling lets work the activity posted during setup run, such as showing its sheet, before
        // the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theSignUpSheetShowsHowManyStudentsTheOrgHas() {
        // The sheet's data is loaded for a signed-in user, so the tutor's number signs in first.
        SignIn.mobile(app(), stub, "9876543210");
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen("UTIL_BOTTOMSHEET");
        model.setParamOne("SignUp");
        // The router maps this screen and parameter to BottomSheetBaseActivity.
        assertEquals(BottomSheetBaseActivity.class.getName(),
                DeeplinkRouter.INSTANCE.resolveIntent(app(), model, null).getComponent().getClassName());

        BottomSheetBaseActivity activity = open("UTIL_BOTTOMSHEET", "SignUp");
        TextView count = activity.findViewById(R.id.tv_subtitle2);
        // The count comes from the org data the ApiStub server holds.
        assertEquals("Trusted by 1 students", count.getText().toString());
    }

    @Test
    public void theRestartSheetStartsTheAppAgainAtTheLauncher() {
        // For UTIL_BROWSER this activity shows RestartBottomSheet.
        BottomSheetBaseActivity activity = open("UTIL_BROWSER", "https://learnhub.example/");
        // The sheet is found by the tag it was added under, its class name.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RestartBottomSheet.class.getName());
        // getDialog is not null here because open idled the looper until the sheet was shown.
        sheet.getDialog().findViewById(R.id.bt_restart).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KSplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNumberVerifiedOnTheSignUpSheetSignsTheGuestOutOfThisDeviceAndItsUserIn() {
        // The device first becomes a guest of org 101. The empty observer keeps the guest state
        // LiveData active so its value updates.
        LoginActivityViewModel guest = app().getAppComponent().viewModelFactory().create(LoginActivityViewModel.class);
        guest.getGuestLoginState().observeForever(r -> { });
        guest.loginAsGuest(101);
        await(() -> guest.getGuestLoginState().getValue().getStatus() == ResourceStatus.SUCCESS);
        DataManager dataManager = app().getAppComponent().dataManager();
        // commit writes the FCM token at once, so the app reads "dev-guest" as this device's
        // token.
        app().getSharedPreferences("valmera_pref", 0).edit().putString("fcm_token", "dev-guest").commit();
        JsonObject device = new JsonObject();
        // A device row for the guest with the same token is added, so the test can later see the
        // server mark it removed.
        device.addProperty("userId", dataManager.getUserId());
        device.addProperty("deviceToken", "dev-guest");
        // Held under the lock because the ApiStub server's thread reads devices.
        synchronized (ApiStub.LOCK) {
            stub.data.getAsJsonArray("devices").add(device);
        }
        BottomSheetBaseActivity activity = open("UTIL_BOTTOMSHEET", "SignUp");
        // the OTP screen hands back the tutor's number with the stand-in's OTP and its session
        LoginV2ViewModel login = app().getAppComponent().viewModelFactory().create(LoginV2ViewModel.class);
        // A separate LoginV2ViewModel asks the ApiStub server for an OTP, so a real code and
        // session id exist for the tutor's number.
        login.sendOtp("9876543210", "91", 101, 0, false);
        await(() -> stub.data.has("lastOtp") && stub.data.getAsJsonObject("lastOtp").has("mobile"));
        JsonObject otp = stub.data.getAsJsonObject("lastOtp");
        // Calls the sheet's OTP callback directly, with the number, the issued code and its
        // session.
        activity.onOtpVerified("9876543210", otp.get("otp").getAsString(), otp.get("sessionId").getAsLong());

        // Waits for all three outcomes together: the guest's device removed on the server, the
        // stored user now a tutor, and a new activity started.
        await(() -> device.has("removed") && dataManager.getUserType() == AppConstants.UserRole.TUTOR.getValue()
                && shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // After the switch of users, the app starts over at its launcher.
        assertEquals(KSplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aGuestRegistersANewNumberFromTheSignUpSheet() {
        // the launcher keeps the org's login settings and opens the landing, where the user goes on as a guest
        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).setup().get();
        // The launcher moves on only after loading the org's settings, so the test waits for its
        // first start.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Takes the landing's first started activity off the queue and discards it, so the guest
        // tap's start is the next one read.
        shadowOf(landing).getNextStartedActivity(); // the phone's numbers, declined
        landing.findViewById(R.id.tv_guest_login).performClick();
        await(() -> shadowOf(landing).peekNextStartedActivity() != null);
        // The guest lands on the student home.
        assertEquals(StudentHomeActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

        // the router's sign-up sheet: a new number, checked with an OTP
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen("UTIL_BOTTOMSHEET");
        model.setParamOne("signup");
        // The sheet is built from the intent the router resolves for this model.
        BottomSheetBaseActivity activity = Robolectric.buildActivity(BottomSheetBaseActivity.class,
                DeeplinkRouter.INSTANCE.resolveIntent(app(), model, null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_mobile)).setText("9000000008");
        activity.findViewById(R.id.bt_done).performClick();
        // Robolectric records a start for result in two queues. The for-result entry is kept to
        // deliver the answer later, and the plain entry is drained by the next check.
        ShadowActivity.IntentForResult otpRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OtpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, otpRequest.intent).setup().get();
        // The OTP screen's verify button is enabled only once it is ready, so the test waits
        // before typing the code and tapping.
        await(() -> otp.findViewById(R.id.btnVerifyOtp).isEnabled());
        ((EditText) otp.findViewById(R.id.etOtp)).setText(stub.data.getAsJsonObject("lastOtp").get("otp").getAsString());
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        // Passes the OTP screen's result code and intent back to the sheet, as the system does
        // when a screen started for result finishes.
        shadowOf(activity).receiveResult(otpRequest.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());

        // onboarding, then sign-up with every extra it reads
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent onboardingIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RevampOnBoardingActivity.class.getName(), onboardingIntent.getComponent().getClassName());
        RevampOnBoardingActivity onboarding = Robolectric.buildActivity(RevampOnBoardingActivity.class, onboardingIntent).setup().get();
        onboarding.findViewById(R.id.get_started_button).performClick();
        SignUpActivityV2 signUp = Robolectric.buildActivity(SignUpActivityV2.class, shadowOf(onboarding).getNextStartedActivity()).setup().get();
        // The sign-up screen stays open after setup, so the extras passed on through onboarding
        // were accepted.
        assertFalse(signUp.isFinishing());
        ((EditText) signUp.findViewById(R.id.et_name)).setText("Farah Khan");
        ((EditText) signUp.findViewById(R.id.et_email)).setText("farah@valmera.example");
        signUp.findViewById(R.id.btn_submit).performClick();

        await(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        // Registration ends on the student home, and the stored user type is student.
        assertEquals(StudentHomeActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppConstants.UserRole.STUDENT.getValue(), app().getAppComponent().dataManager().getUserType());
        // The register request carries the email under its contact object.
        assertEquals("farah@valmera.example", stub.last("/v2/users/register").json().getAsJsonObject("contact").get("email").getAsString());
    }
}
