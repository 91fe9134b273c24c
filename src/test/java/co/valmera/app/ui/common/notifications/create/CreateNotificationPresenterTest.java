/*
 * Tests CreateNotificationPresenter against the stub's endpoints, using a hand-written
 * CreateNotificationView that records what the presenter reports. presenter() sets an access
 * token, builds the presenter from the app component's data manager and scheduler provider, and
 * attaches the recording screen, so it must be called before any request. Each test makes a
 * presenter call and waits for the matching screen field to be set. It then checks what the screen
 * received or the body the stub last got on the relevant path.
 */
package co.valmera.app.ui.common.notifications.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.sms.SmsCountDetailModel;
import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import io.reactivex.disposables.CompositeDisposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The create screen's calls: what a notification's SMS cost (the count the server gives for its
 * text, the charges the info sheet lists) and sending it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateNotificationPresenterTest extends AppTest {

    /** The create screen's part of the contract: what its calls report. */
    private static class Screen implements CreateNotificationView {
        /**
         * Each field stays null or false until the presenter calls back, so the tests wait on it
         * becoming set.
         */
        SmsCountDetailModel count;
        boolean sent;
        String error;

        @Override
        public void showSmsCount(SmsCountDetailModel smsCountDetailModel) {
            count = smsCountDetailModel;
        }

        @Override
        public void onNotificationSent() {
            sent = true;
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void onError(String message) {
            error = message;
        }
    }

    private final Screen screen = new Screen();

    private CreateNotificationPresenter<CreateNotificationView> presenter() {
        // The token is set before the presenter is built, so its requests go out with a session.
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        CreateNotificationPresenter<CreateNotificationView> presenter = new CreateNotificationPresenter<>(
                app().getAppComponent().dataManager(), app().getAppComponent().schedulerProvider(), new CompositeDisposable());
        presenter.onAttach(screen);
        return presenter;
    }

    @Test
    public void theCountOfTheTextIsShownWithItsCharges() {
        CreateNotificationPresenter<CreateNotificationView> presenter = presenter();
        // The 30-character sentence repeated seven times gives a 210-character text, which the
        // count below expects to take 2 SMS.
        String text = "Class tomorrow moves to 8 am. ".repeat(7);
        presenter.getSmsCount(text, "type_custom_notification");
        await(() -> screen.count != null);
        // The type is sent upper-cased: type_custom_notification goes out as
        // TYPE_CUSTOM_NOTIFICATION.
        assertEquals("TYPE_CUSTOM_NOTIFICATION", stub.last("/v3/utilities/sms_length").json().get("type").getAsString());
        assertEquals(2, screen.count.getSmsLength());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The sheet is built from the info messages in the count response and shown in a plain
        // host activity.
        SmsInfoBottomSheet sheet = SmsInfoBottomSheet.Companion.newInstance(screen.count.getInfoMessageList());
        sheet.show(host.getSupportFragmentManager(), null);
        // Waits for the sheet's view and for its list to hold all three rows. The second row,
        // index 1, must mention the count of 2 per recipient.
        await(() -> sheet.getView() != null && ((RecyclerView) sheet.getView().findViewById(R.id.info_rv)).getChildCount() == 3);
        TextView charge = (TextView) ((RecyclerView) sheet.getView().findViewById(R.id.info_rv)).getChildAt(1);
        assertTrue(charge.getText().toString(), charge.getText().toString().contains("2 SMS for each recipient"));
    }

    @Test
    public void aNotificationWithoutRecipientsIsRefusedWithTheReason() {
        CreateNotificationPresenter<CreateNotificationView> presenter = presenter();
        // An empty recipients string is expected to come back through onError with the reason
        // text.
        presenter.createNotification("{\"notificationText\":\"Exam on Monday\",\"notificationType\":\"Exam\",\"recipients\":\"\","
                + "\"deeplinkForEdit\":\"null\",\"scheduledAt\":\"\",\"sendSMS\":1}");
        await(() -> screen.error != null);
        assertEquals("Select at least one recipient", screen.error);

        // The same notification with one batch in batchIdArr and allBatches 0 is accepted, and
        // onNotificationSent sets sent.
        presenter.createNotification("{\"notificationText\":\"Exam on Monday\",\"notificationType\":\"Exam\",\"recipients\":\"1 Batch(s)\","
                + "\"batchIdArr\":[201],\"allBatches\":0,\"deeplinkForEdit\":\"null\",\"scheduledAt\":\"\",\"sendSMS\":1}");
        await(() -> screen.sent);
        // The last body the stub received on /v2/notifications carries the type given in the JSON.
        assertEquals("Exam", stub.last("/v2/notifications").json().get("notificationType").getAsString());
    }
}
