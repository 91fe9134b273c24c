/*
 * Base class for the store-screen Robolectric tests. Before each test it sets the access token and
 * primes Checkout so that the next checkout answers unpaid. Its helpers read a course from the
 * stub's live data, switch the user to a student with a saved org, drive a started checkout screen
 * to its result, and lay out views so their rows exist. Subclasses call asStudent before they open
 * a screen. They call checkout only after the activity has started CommonOnlinePayActivity for a
 * result.
 */
package co.valmera.app.ui.common.videostore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.utils.AppConstants;

import com.razorpay.Checkout;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** A store screen's test: the seeded tutor is logged in. */
public abstract class StoreTest extends AppTest {

    @Before
    public void logIn() {
        // Every screen reads this token through the data manager, so it is set before any activity
        // is built.
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // Passing null primes the next checkout as unpaid. A test that needs a paid answer calls
        // answerNextPaid with a payment id after this has run.
        Checkout.answerNextPaid(null);
    }

    /** The stand-in's store course of the id, or null once it is gone. */
    protected com.google.gson.JsonObject course(int id) {
        // This is a linear scan by id over the stub's live array, so a deletion made during a test
        // shows up as null on the next call. For example, course(501) after the course is deleted
        // returns null.
        for (com.google.gson.JsonElement e : stub.data.getAsJsonArray("storeCourses")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The app's user is a student (the buyer of the store's courses). */
    protected void asStudent() {
        app().getAppComponent().dataManager().setUserType(AppConstants.UserRole.STUDENT.getValue());
        // the org saved at login, which the checkout's notes carry
        app().getAppComponent().dataManager().setOrganizationDetailsJson("{\"id\":101,\"code\":\"valmera\"}");
    }

    /**
     * Runs the checkout screen the activity started, as the phone would, and hands its result
     * back; returns the intent the checkout was opened with.
     */
    protected android.content.Intent checkout(Activity activity) {
        // getNextStartedActivityForResult takes the intent off the shadow's queue, so callers
        // first await its start with peekNextStartedActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommonOnlinePayActivity.class.getName(), started.intent.getComponent().getClassName());
        // setup runs create, start and resume, which starts the payment flow with the caller's
        // intent.
        CommonOnlinePayActivity pay = Robolectric.buildActivity(CommonOnlinePayActivity.class, started.intent).setup().get();
        // The result code and result intent are read only after the checkout finishes itself.
        await(pay::isFinishing);
        // This hands the checkout's result back to the caller's onActivityResult, as the system
        // would when the screen closes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        return started.intent;
    }

    /** Measures and lays out a view (a list in a dialog or after a change) so its rows exist. */
    protected static void layout(View view) {
        // The width is exactly 1080 px and the height at most 1920 px, so a list binds only the
        // rows that fit. Indexes past those rows give null from getChildAt.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Laying out at the measured height makes a RecyclerView bind its child views, so
        // getChildAt returns them.
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }
}
