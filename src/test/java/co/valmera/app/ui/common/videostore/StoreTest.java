package co.valmera.app.ui.common.videostore;

import android.view.View;

import co.valmera.app.testing.AppTest;

import org.junit.Before;

/** A store screen's test: the seeded tutor is logged in. */
public abstract class StoreTest extends AppTest {

    @Before
    public void logIn() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
    }

    /** Measures and lays out a view (a list in a dialog or after a change) so its rows exist. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }
}
