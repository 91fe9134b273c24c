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
 * What a notification's SMS cost: the count the server gives for its text, and the charges the
 * info sheet lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCostTest extends AppTest {

    /** The create screen's part of the contract: what the count call reports. */
    private static class Screen implements CreateNotificationView {
        SmsCountDetailModel count;

        @Override
        public void showSmsCount(SmsCountDetailModel smsCountDetailModel) {
            count = smsCountDetailModel;
        }

        @Override
        public void onNotificationSent() {
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showMessage(String message) {
        }

        @Override
        public void onError(String message) {
        }

        @Override
        public void showRefreshing() {
        }

        @Override
        public void hideRefreshing() {
        }
    }

    @Test
    public void theCountOfTheTextIsShownWithItsCharges() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        CreateNotificationPresenter<CreateNotificationView> presenter = new CreateNotificationPresenter<>(
                app().getAppComponent().dataManager(), app().getAppComponent().schedulerProvider(), new CompositeDisposable());
        Screen screen = new Screen();
        presenter.onAttach(screen);
        String text = "Class tomorrow moves to 8 am. ".repeat(7);
        presenter.getSmsCount(text, "type_custom_notification");
        await(() -> screen.count != null);
        assertEquals("TYPE_CUSTOM_NOTIFICATION", stub.last("/v3/utilities/sms_length").json().get("type").getAsString());
        assertEquals(2, screen.count.getSmsLength());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SmsInfoBottomSheet sheet = SmsInfoBottomSheet.Companion.newInstance(screen.count.getInfoMessageList());
        sheet.show(host.getSupportFragmentManager(), null);
        await(() -> sheet.getView() != null && ((RecyclerView) sheet.getView().findViewById(R.id.info_rv)).getChildCount() == 3);
        TextView charge = (TextView) ((RecyclerView) sheet.getView().findViewById(R.id.info_rv)).getChildAt(1);
        assertTrue(charge.getText().toString(), charge.getText().toString().contains("2 SMS for each recipient"));
    }
}
