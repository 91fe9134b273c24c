/*
 * Helpers that reach a screen the way a user would: by tapping a tutor home toolbar button that
 * the org configures in the ApiStub server's data, or by tapping a push that opens
 * NotificationLandingActivity. Each returns the intent the tap started, for the caller to assert
 * on or build.
 */
package co.valmera.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.common.deeplink.NotificationLandingActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;
import co.valmera.stub.ApiStub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

/** The ways into a screen from the homes: a toolbar button the org gives, a push tap. */
public final class HomeButtons {

    private HomeButtons() {
    }

    /** The signed-in tutor's home: taps the toolbar button whose deeplink names screen; the intent it starts. */
    public static Intent tutorToolbar(ValmeraApplication app, ApiStub stub, String screen) {
        // the buttons shown are those with an icon, in the org's order
        int index = -1, shown = 0;
        synchronized (ApiStub.LOCK) {
            // The tutor's toolbar items sit under homeTabs, keyed by the tutor role's value as a
            // string.
            for (JsonElement e : stub.data.getAsJsonObject("homeTabs").getAsJsonObject(String.valueOf(AppConstants.UserRole.TUTOR.getValue()))
                    .getAsJsonArray("toolbarItems")) {
                JsonObject item = e.getAsJsonObject();
                // Take items A (with icon), B (no icon) and C (with icon), looking for C's screen:
                // B is skipped, so index becomes 1 and shown ends at 2. The screen must name a
                // shown item, or index stays -1 and there is no child to tap.
                if (item.get("iconUrl").getAsString().isEmpty()) continue;
                if (screen.equals(item.getAsJsonObject("deeplink").get("screen").getAsString())) index = shown;
                shown++;
            }
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ViewGroup icons = home.findViewById(R.id.dynamic_icon);
        // The lambda needs an effectively final copy of shown.
        int count = shown;
        // The buttons appear once the home has loaded the org's items, so the test waits until all
        // of them exist.
        AppTest.await(() -> icons.getChildCount() == count);
        // Drains the queue of started activities, so the next one read is the tap's alone.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens the home opened on its own
        }
        // Children are in the same order as the shown items, so index picks the matching button.
        icons.getChildAt(index).findViewById(R.id.toolbarImage).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** A push whose deeplink names screen (and paramOne), tapped; the intent it starts. */
    public static Intent pushTap(ValmeraApplication app, String screen, String paramOne) {
        // The deeplink travels as a JSON string inside the payload, and the payload as a JSON
        // string in the extra param_json_object. paramOne is left out when it is null.
        JsonObject deeplink = new JsonObject();
        deeplink.addProperty("screen", screen);
        if (paramOne != null) deeplink.addProperty("paramOne", paramOne);
        JsonObject payload = new JsonObject();
        payload.addProperty("type", "GENERAL");
        payload.addProperty("deeplink", deeplink.toString());
        Intent tap = new Intent(app, NotificationLandingActivity.class).putExtra("param_json_object", payload.toString());
        NotificationLandingActivity landing = Robolectric.buildActivity(NotificationLandingActivity.class, tap).setup().get();
        // This is the first activity the landing started, or null if it started none.
        return shadowOf(landing).getNextStartedActivity();
    }
}
