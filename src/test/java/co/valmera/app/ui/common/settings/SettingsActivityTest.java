/*
 * Seeds the SMS, e-mail and notification settings in DataManager, opens the settings screen and
 * checks that its switches show them. It then turns SMS off and e-mail on and saves. Finally it
 * checks the body sent to /users/settings, and that a fresh screen shows the saved values.
 */
package co.valmera.app.ui.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTest {

    @Test
    public void changedSettingsAreSavedAndShownAgain() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        // Each setting is an int, 1 for on and 0 for off, as the switches and the request body
        // below show.
        dataManager.setSmsSetting(1);
        dataManager.setEmailSetting(0);
        dataManager.setNotificationSetting(1);
        // SCREEN_SETTINGS
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app(), SettingsActivity.class)).setup().get();
        assertTrue(((Switch) settings.findViewById(R.id.swSmsSetting)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.swEmailSetting)).isChecked());
        ((Switch) settings.findViewById(R.id.swSmsSetting)).setChecked(false);
        ((Switch) settings.findViewById(R.id.swEmailSetting)).setChecked(true);
        settings.findViewById(R.id.btnSaveSettings).performClick();

        // The save does not finish within the click, so the local e-mail setting turning 1 is
        // awaited as the sign that it has finished.
        await(() -> dataManager.getEmailSetting() == 1);
        JsonObject saved = stub.last("/users/settings").json();
        assertEquals(0, saved.get("sms").getAsInt());
        assertEquals(1, saved.get("emails").getAsInt());
        // A second activity reads the settings again, which shows they were stored and not only
        // held by the first screen's switches; notification was never changed and stays on.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.swSmsSetting)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.swEmailSetting)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.swNotificationSetting)).isChecked());
    }
}
