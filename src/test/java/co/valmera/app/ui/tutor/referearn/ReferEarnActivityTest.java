/*
 * Robolectric test of the refer-and-earn screen. Once the referral details load, it checks the
 * exact header card text. It then taps the action button and unwraps the chooser to check the
 * share text, which must carry the referral link.
 */
package co.valmera.app.ui.tutor.referearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferEarnActivityTest extends AppTest {

    @Test
    public void showsTheReferralCardAndSharesIt() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // SCREEN_REFER
        ReferEarnActivity refer = Robolectric.buildActivity(ReferEarnActivity.class, new Intent(app(), ReferEarnActivity.class)).setup().get();
        TextView card = refer.findViewById(R.id.tvRouterHeader);
        // The card is filled only after the details arrive, so the test waits for any text before
        // comparing the exact wording.
        await(() -> card.getText().length() > 0);
        assertEquals("Invite your friends\n\nGet 1 month free for every friend who joins.", card.getText().toString());

        refer.findViewById(R.id.btnRouterAction).performClick();
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        // The started activity is a chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me on the app: https://valmera.example/r/ASHA11", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
