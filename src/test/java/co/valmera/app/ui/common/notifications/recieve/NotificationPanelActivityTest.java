/*
 * Tests the notification panel for a student and for a premium tutor, using three extra
 * notifications added to the stub before each test. The open helper checks that the intent from a
 * home button or a push names this activity, then builds it. The page helper moves the pager to a
 * tab and finds that tab's list fragment by its type. Both page and list return null until the
 * fragment has a view, so callers poll them with await. Read state is checked in the stub's readBy
 * arrays, which change when notifications are opened or marked read.
 */
package co.valmera.app.ui.common.notifications.recieve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.HomeButtons;
import co.valmera.app.testing.SignIn;
import co.valmera.edut.R;
import co.valmera.stub.ApiStub;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationPanelActivityTest extends AppTest {

    /**
     * Set by open and read by page, so every helper needs open to have run first in the same test.
     */
    private NotificationPanelActivity activity;

    @Before
    public void addNotifications() {
        // one more for Asha from the institute, one she sent and one she scheduled
        synchronized (ApiStub.LOCK) {
            JsonArray notifications = stub.data.getAsJsonArray("notifications");
            // Notification 2 comes from sender 0 and goes only to receiver 1.
            notifications.add(JsonParser.parseString("{\"id\": 2, \"senderId\": 0, \"tutorName\": \"Valmera Institute\", \"type\": \"Holiday\","
                    + " \"message\": \"No classes on Friday.\", \"receivers\": [1], \"readBy\": [], \"scheduledAt\": \"\","
                    + " \"createdAt\": \"2026-12-02T09:00:00.000Z\", \"notificationDate\": \"2026-12-02T09:00:00.000Z\", \"sendSMS\": 0}"));
            // Notification 3 comes from sender 1, has an empty scheduledAt and so counts as sent.
            notifications.add(JsonParser.parseString("{\"id\": 3, \"senderId\": 1, \"tutorName\": \"Asha Rao\", \"type\": \"Test\","
                    + " \"message\": \"Test on Monday.\", \"receivers\": [2, 3], \"readBy\": [], \"scheduledAt\": \"\", \"recipients\": \"1 Batch(s)\","
                    + " \"createdAt\": \"2026-12-03T09:00:00.000Z\", \"notificationDate\": \"2026-12-03T09:00:00.000Z\", \"sendSMS\": 0}"));
            // Notification 4 comes from sender 1 with a future scheduledAt and so counts as
            // scheduled.
            notifications.add(JsonParser.parseString("{\"id\": 4, \"senderId\": 1, \"tutorName\": \"Asha Rao\", \"type\": \"Results\","
                    + " \"message\": \"Results come out soon.\", \"receivers\": [2, 3], \"readBy\": [], \"scheduledAt\": \"2030-01-10T09:00:00.000Z\","
                    + " \"recipients\": \"1 Batch(s)\", \"createdAt\": \"2026-12-03T09:00:00.000Z\", \"notificationDate\": \"2030-01-10T09:00:00.000Z\", \"sendSMS\": 0}"));
        }
    }

    /** The screen the intent (from a home's button or a push) names, opened. */
    private void open(Intent intent) {
        // Fails fast if the home button or push resolves to any other screen.
        assertEquals(NotificationPanelActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(NotificationPanelActivity.class, intent).setup().get();
    }

    /** The view of the pager's page at index, once it is made. */
    private View page(int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager_notifications);
        // Moving to the page makes the pager create its fragment, which the lookup below depends
        // on.
        pager.setCurrentItem(index);
        // Fragments are matched by type, with index 0, 1 and 2 standing for RECEIVED, SENT and
        // SCHEDULED, so any other index throws an ArrayIndexOutOfBoundsException.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NotificationListFragment && f.getView() != null
                        && new String[]{"RECEIVED", "SENT", "SCHEDULED"}[index].equals(((NotificationListFragment) f).getType()))
                .findFirst().orElse(null);
        return fragment == null ? null : fragment.getView();
    }

    private RecyclerView list(int index) {
        View page = page(index);
        return page == null ? null : page.findViewById(R.id.rv_notification);
    }

    /**
     * Without an explicit measure and layout at 1080 by 1920 the RecyclerView has no child views,
     * so getChildAt(0) would return null.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Returns the readBy array of the stub record with that id, or null when no record has it.
     */
    private JsonArray readBy(int id) {
        for (JsonElement e : stub.data.getAsJsonArray("notifications")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().getAsJsonArray("readBy");
        }
        return null;
    }

    @Test
    public void aStudentsPushOpensTheirReceivedNotificationsAlone() {
        SignIn.mobile(app(), stub, "9812345678");
        open(HomeButtons.pushTap(app(), "SCREEN_NOTIFICATIONS", null));

        // A student sees no tabs, only the received list.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout_notification).getVisibility());
        // the welcome and the test Asha sent; not the one she scheduled
        await(() -> list(0) != null && list(0).getAdapter().getItemCount() == 2);
    }

    @Test
    public void showsReceivedSentAndScheduledNotificationsAndMarksThemRead() {
        SignIn.mobile(app(), stub, "9876543210");
        // The premium type is set after signing in and before opening, so the tutor's three tabs
        // are built.
        app().getAppComponent().dataManager().setPremiumType("premium");
        open(HomeButtons.tutorToolbar(app(), stub, "SCREEN_NOTIFICATIONS"));
        TabLayout tabs = activity.findViewById(R.id.tab_layout_notification);
        assertEquals(3, tabs.getTabCount());
        await(() -> list(0) != null && list(0).getAdapter().getItemCount() == 2);
        RecyclerView received = list(0);
        TextView count = page(0).findViewById(R.id.text_notification_count);
        // Both received notifications start unread.
        assertEquals("2 new notification(s)", count.getText().toString());

        // the newest first: opening it marks it read
        layOut(received);
        received.getChildAt(0).performClick();
        // Opening a notification marks it read in the stub, so its readBy grows from 0 to 1.
        await(() -> readBy(2).size() == 1);
        // the list is asked for again a second after the tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> "1 new notification(s)".equals(count.getText().toString()));
        // Mark as read covers the remaining unread one, notification 1.
        page(0).findViewById(R.id.text_mark_as_read).performClick();
        await(() -> readBy(1).size() == 1);

        // sent and scheduled: a header and the one notification each
        await(() -> list(1) != null && list(1).getAdapter().getItemCount() == 2);
        await(() -> list(2) != null && list(2).getAdapter().getItemCount() == 2);
        // The scheduled tab's title carries its count.
        assertEquals("SCHEDULED(1)", tabs.getTabAt(2).getText().toString());
    }
}
