/*
 * Sends the INSTALL_REFERRER broadcast to the app's own package and follows it through. The
 * receiver starts UtmUpdateService, which the test then creates and starts by hand. The referrer
 * string must then appear as the utm of the single entry in the stub's utmReferrers list.
 */
package co.valmera.app.ui.common.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The install referrer: the INSTALL_REFERRER broadcast's referrer reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class UtmReceiverTest extends AppTest {

    @Test
    public void referrerIsSent() {
        // setPackage restricts delivery to this app's receivers. The referrer extra is passed
        // through as the whole query-style string.
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName())
                .putExtra("referrer", "utm_source=google&utm_medium=cpc");
        app().sendBroadcast(broadcast);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(UtmUpdateService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service without running it, so the test creates it
        // and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(UtmUpdateService.class, started).create().startCommand(0, 1);

        // The upload runs in the background, so the test waits for exactly one stored referrer
        // before reading it.
        await(() -> stub.data.getAsJsonArray("utmReferrers").size() == 1);
        assertEquals("utm_source=google&utm_medium=cpc",
                stub.data.getAsJsonArray("utmReferrers").get(0).getAsJsonObject().get("utm").getAsString());
    }
}
