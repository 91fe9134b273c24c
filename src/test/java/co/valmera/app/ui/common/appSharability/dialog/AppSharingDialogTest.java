/*
 * Shows the share card dialog over a minimal host activity. It checks that the title comes from
 * the sharing data and that the share button starts a chooser wrapping a send intent whose text is
 * the data's share message.
 */
package co.valmera.app.ui.common.appSharability.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.appSharability.AppSharabilityActivity;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSharingDialogTest extends AppTest {

    /**
     * Satisfies both the BaseActivity type and the AppSharabilityActivity interface that the
     * dialog's factory receives; returning null here means the dialog runs with no organization
     * details.
     */
    public static class Host extends BaseActivity implements AppSharabilityActivity {
        @Override
        public OrganizationDetails getOrganizationDetails() {
            return null;
        }
    }

    @Test
    public void shareCardSharesItsTextThroughTheShareSheet() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The fifth argument is what the title view shows and the seventh is the text put into the
        // send intent; the other arguments are null or are not checked.
        AppSharingData data = new AppSharingData(null, null, null, null, "Projectile motion", "Physics XI",
                "Watch Projectile motion on Valmera", null, null, null, null, null);
        // The host is passed twice, once in its role as the activity and once as the
        // AppSharabilityActivity.
        AppSharingDialog dialog = AppSharingDialog.Companion.create(host, data, host);
        dialog.show();
        assertEquals("Projectile motion", ((TextView) dialog.findViewById(R.id.tv_share_title)).getText().toString());
        dialog.findViewById(R.id.btn_share).performClick();
        // Sharing goes through a chooser, so the started activity is the chooser and the real send
        // intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch Projectile motion on Valmera", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
