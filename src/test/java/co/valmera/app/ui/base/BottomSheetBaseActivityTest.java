package co.valmera.app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.RestartBottomSheet;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The router's bottom sheets: the sign-up sheet with the org's student count, and the restart sheet. */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetBaseActivityTest extends AppTest {

    private BottomSheetBaseActivity open(String screen, String paramOne) {
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen(screen);
        model.setParamOne(paramOne);
        Intent intent = new Intent(app(), BottomSheetBaseActivity.class).putExtra("DEEPLINK_MODEL", model);
        BottomSheetBaseActivity activity = Robolectric.buildActivity(BottomSheetBaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theSignUpSheetShowsHowManyStudentsTheOrgHas() {
        SignIn.mobile(app(), stub, "9876543210");
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen("UTIL_BOTTOMSHEET");
        model.setParamOne("SignUp");
        assertEquals(BottomSheetBaseActivity.class.getName(),
                DeeplinkRouter.INSTANCE.resolveIntent(app(), model, null).getComponent().getClassName());

        BottomSheetBaseActivity activity = open("UTIL_BOTTOMSHEET", "SignUp");
        TextView count = activity.findViewById(R.id.tv_subtitle2);
        assertEquals("Trusted by 1 students", count.getText().toString());
    }

    @Test
    public void theRestartSheetStartsTheAppAgainAtTheLauncher() {
        BottomSheetBaseActivity activity = open("UTIL_BROWSER", "https://learnhub.example/");
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RestartBottomSheet.class.getName());
        sheet.getDialog().findViewById(R.id.bt_restart).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KSplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
