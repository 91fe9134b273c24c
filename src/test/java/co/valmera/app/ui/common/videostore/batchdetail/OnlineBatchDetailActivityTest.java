/*
 * Drives OnlineBatchDetailActivity for courses in the stub's data. It covers the page's three tabs
 * and content folders, and the owner's sheet options for publishing, featuring and deleting. It
 * also covers a student's purchase through the state picker and checkout, both unpaid and paid, a
 * link that selects a tab, and playing course videos in the JW and ExoPlayer screens. Helpers open
 * the page and wait for its name, read a tab's rows, open the info sheet and confirm dialogs, and
 * run a purchase up to the checkout's start. Changes are checked against the stub's live JSON.
 */
package co.valmera.app.ui.common.videostore.batchdetail;

import static co.valmera.app.ui.common.offline.OnlineExoPlayerActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.ui.common.jwplayer.JWPlayerActivity;
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService;
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity;
import co.valmera.app.ui.common.utils.ConfirmDialog2;
import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest;
import co.valmera.edut.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.gson.JsonObject;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A store course's page as the course listing opens it: its tabs, its owner's actions, buying. */
@RunWith(RobolectricTestRunner.class)
public class OnlineBatchDetailActivityTest extends StoreTest {

    /**
     * The page is ready once the header shows the given name, which means the course request has
     * come back and been bound.
     */
    private OnlineBatchDetailActivity open(int courseId, String name) {
        Intent intent = new Intent(app(), OnlineBatchDetailActivity.class)
                .putExtra("PARAM_COURSE_NAME", name).putExtra("PARAM_COURSE_ID", courseId);
        OnlineBatchDetailActivity activity = Robolectric.buildActivity(OnlineBatchDetailActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.tv_course_name) != null
                && name.contentEquals(((TextView) activity.findViewById(R.id.tv_course_name)).getText()));
        return activity;
    }

    private static RecyclerView rowsOf(ViewPager pager, int page) {
        // requireView throws unless the fragment returned for that page has a view, so callers
        // first select the page with setCurrentItem.
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).requireView().findViewById(R.id.rv_content);
    }

    private static String row(RecyclerView list, int index) {
        // Rows exist only after layout. Each row is cast to TextView, so an index past the bound
        // rows, or a row that is not text, fails here.
        layout(list);
        return ((TextView) list.getChildAt(index)).getText().toString();
    }

    private JsonObject metadata(int courseId) {
        // The course is read from the stub on every call, so polling it inside await sees the
        // updates the app posts.
        return course(courseId).getAsJsonObject("overview").getAsJsonObject("metadata");
    }

    @Test
    public void contentTabListsFoldersAndOpensOneAndUpdatesTabListsUpdates() {
        OnlineBatchDetailActivity activity = open(501, "Physics Crash Course");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // There are three tabs: index 1 is content and index 2 is updates.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("content", pager.getAdapter().getPageTitle(1).toString().toLowerCase());
        assertEquals("updates", pager.getAdapter().getPageTitle(2).toString().toLowerCase());

        pager.setCurrentItem(1);
        RecyclerView content = rowsOf(pager, 1);
        // The content tab has three rows. A folder row shows its name with its item count, so
        // "Mechanics (2)" is a folder of two items, which the opened folder confirms with a count
        // of 2.
        await(() -> content.getAdapter().getItemCount() == 3);
        assertEquals("Mechanics (2)", row(content, 0));
        assertEquals("Course introduction", row(content, 2));
        content.getChildAt(0).performClick();
        // Tapping a folder starts ContentActivity for a result, with the folder's id (5101 here)
        // as PARAM_FOLDER_ID.
        ShadowActivity.IntentForResult folder = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContentActivity.class.getName(), folder.intent.getComponent().getClassName());
        assertEquals(5101, folder.intent.getIntExtra("PARAM_FOLDER_ID", -1));

        // the folder opens on its own screen with its items
        ContentActivity opened = Robolectric.buildActivity(ContentActivity.class, folder.intent).setup().get();
        await(() -> opened.findViewById(R.id.rv_content) != null
                && ((RecyclerView) opened.findViewById(R.id.rv_content)).getAdapter().getItemCount() == 2);
        assertEquals("Friction", row(opened.findViewById(R.id.rv_content), 1));
        // The folder screen's toolbar title is the bare folder name, without the count.
        assertEquals("Mechanics", opened.getSupportActionBar().getTitle().toString());

        pager.setCurrentItem(2);
        RecyclerView updates = rowsOf(pager, 2);
        await(() -> updates.getAdapter().getItemCount() == 2);
        // startsWith is used because the row's text carries more after the update's title.
        assertTrue(row(updates, 0).startsWith("New: Friction"));
    }

    private static void option(OnlineBatchDetailActivity activity, int id) {
        activity.findViewById(R.id.iv_info).performClick();
        // the sheet's options take their actions when it shows
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Once the looper is idle, the latest dialog is the info sheet. The id picks an option: in
        // the owner test, tv_option_3 publishes, tv_option_5 features and tv_option_4 deletes.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(id).performClick();
    }

    private static void confirm() {
        // The positive button is tapped only once a ConfirmDialog2 is the latest dialog, so the
        // tap never lands on the sheet.
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    @Test
    public void ownerPublishesFeaturesAndDeletesTheCourse() {
        OnlineBatchDetailActivity activity = open(501, "Physics Crash Course");
        // The owner's actions are reachable only after iv_info becomes visible.
        await(() -> activity.findViewById(R.id.iv_info).getVisibility() == View.VISIBLE);

        option(activity, R.id.tv_option_3);
        confirm();
        // Publishing goes through a confirmation, after which the stub's metadata has isPublished
        // set to 1.
        await(() -> metadata(501).get("isPublished").getAsInt() == 1);

        option(activity, R.id.tv_option_5);
        // Featuring has no confirmation step; the stub's isFeatured becomes 1 straight after the
        // option is tapped.
        await(() -> metadata(501).get("isFeatured").getAsInt() == 1);

        option(activity, R.id.tv_option_4);
        confirm();
        // Deleting closes the page, and the course is gone from the stub's data.
        await(activity::isFinishing);
        assertNull(course(501));
    }

    /** A student taps buy, picks the first state (kept as the default when asked) and confirms. */
    private OnlineBatchDetailActivity buyWithAState(boolean keepAsDefault) {
        // The role is set before the page opens, so the page loads for a student buyer.
        asStudent();
        OnlineBatchDetailActivity activity = open(503, "Organic Chemistry Notes");
        View buy = activity.findViewById(R.id.btn_buy_course);
        await(() -> buy.getVisibility() == View.VISIBLE);
        buy.performClick();

        // no state picked yet: the buyer is asked for one
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_state) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_state).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView states = picker.findViewById(R.id.rv_country);
        layout(states);
        // Child 0 is the first state, which the purchase tests below see as Karnataka.
        states.getChildAt(0).performClick();
        ((android.widget.CheckBox) picker.findViewById(R.id.cb_set_def)).setChecked(keepAsDefault);
        // Confirming the picker with a state starts the checkout for a result. The await that
        // follows lets checkout() take that intent.
        picker.findViewById(R.id.btn_bottom).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return activity;
    }

    @Test
    public void studentsPurchaseGoesToTheCheckoutWhichAnswersUnpaid() {
        OnlineBatchDetailActivity activity = buyWithAState(false);
        Intent pay = checkout(activity);
        assertEquals("Karnataka", pay.getStringExtra("PARAM_STATE"));
        JsonObject order = stub.data.getAsJsonArray("storeOrders").get(0).getAsJsonObject();
        assertEquals(order.get("orderId").getAsString(), pay.getStringExtra("PARAM_ID"));
        // The stub's order for course 503 carries an amount of 500.
        assertEquals(500, order.get("amount").getAsLong());

        assertEquals("CREATED", order.get("status").getAsString());
        assertNull(stub.last("/v2/course/purchase"));
        assertEquals(0, stub.data.getAsJsonArray("storePurchases").size());
        // An unpaid answer leaves the course page open, unlike the paid case, which finishes it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPaidCheckoutRecordsThePurchaseAndKeepsTheStateAsTheDefault() {
        OnlineBatchDetailActivity activity = buyWithAState(true);
        // This replaces the unpaid priming from the Before method. It must run before checkout()
        // builds the pay screen so that the checkout answers paid with pay_503.
        com.razorpay.Checkout.answerNextPaid("pay_503");
        checkout(activity);

        // A paid answer finishes the page and posts a purchase carrying the payment id and the
        // picked state.
        await(activity::isFinishing);
        JsonObject purchase = stub.last("/v2/course/purchase").json();
        assertEquals("pay_503", purchase.get("paymentTransactionId").getAsString());
        assertEquals("Karnataka", purchase.get("state").getAsString());
        assertEquals(503, stub.data.getAsJsonArray("storePurchases").get(0).getAsJsonObject().get("courseId").getAsInt());
        // The box was checked in the picker, so the state is kept as the default in the data
        // manager.
        assertEquals("Karnataka", app().getAppComponent().dataManager().getOverviewStates().getName());
        // the course opens again, bought
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertTrue(reopened.getBooleanExtra("PARAM_COURSE_PURCHASED", false));
    }

    @Test
    public void linkOpensTheCourseOnTheTabItNames() {
        // The link is opened as a tutor, with the role set directly rather than through asStudent.
        app().getAppComponent().dataManager().setUserType(co.valmera.app.utils.AppConstants.UserRole.TUTOR.getValue());
        // The link's last path segment names the tab, here update, and the page must open on its
        // updates tab.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://store.example/app/course/501/update"))
                .setClass(app(), OnlineBatchDetailActivity.class);
        OnlineBatchDetailActivity activity = Robolectric.buildActivity(OnlineBatchDetailActivity.class, link).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        assertEquals("updates", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString().toLowerCase());
    }

    /** The content item's detail, opened from a content list's row, with its play button tapped. */
    private static Intent playFrom(androidx.fragment.app.FragmentActivity host, RecyclerView list, int row, Class<?> player) {
        // The helper waits until the list has more than row items, then lays it out so that the
        // row's view exists.
        await(() -> list.getAdapter().getItemCount() > row);
        layout(list);
        list.getChildAt(row).performClick();
        // From the course page, a row starts ContentActivity, which is built here. From a
        // ContentActivity, the item's detail shows in that same host.
        androidx.fragment.app.FragmentActivity detail = host instanceof OnlineBatchDetailActivity
                ? Robolectric.buildActivity(ContentActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get() : host;
        java.util.function.Supplier<View> button = () -> {
            // The fragment is looked up by tag on every poll, because it may not be added or have
            // a view yet; the supplier gives null until then.
            androidx.fragment.app.Fragment shown = detail.getSupportFragmentManager().findFragmentByTag("ContentFragment");
            return shown == null || shown.getView() == null ? null : shown.requireView().findViewById(R.id.btn_play_content);
        };
        await(() -> button.get() != null && button.get().getVisibility() == View.VISIBLE);
        button.get().performClick();
        // The helper returns the intent that the play tap started for the given player class.
        return BatchDetailsActivityTest.started(detail, player);
    }

    @Test
    public void aCourseVideoPlaysFromTheContentTabAndItsViewReachesTheServer() {
        asStudent();
        OnlineBatchDetailActivity activity = open(501, "Physics Crash Course");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // Row 2 of the content tab is the item that plays in the JW player screen.
        Intent video = playFrom(activity, rowsOf(pager, 1), 2, JWPlayerActivity.class);
        ActivityController<JWPlayerActivity> jw = Robolectric.buildActivity(JWPlayerActivity.class, video).setup();
        JWPlayerView player = jw.get().findViewById(R.id.jwplayer);
        // Playback must reach the a_2.PLAYING state with a position of 3 or more before the screen
        // is torn down.
        play(() -> player.getState() == a_2.PLAYING && player.getPosition() >= 3);
        // Pausing, stopping and destroying the screen starts SubscriberUpdateService, and the next
        // line takes that service's intent.
        jw.pause().stop().destroy();
        Intent service = shadowOf(app()).getNextStartedService();
        // Robolectric does not run started services on its own, so the service is built and given
        // a start command here to send its records.
        Robolectric.buildService(SubscriberUpdateService.class, service).create().startCommand(0, 1);
        com.google.gson.JsonArray sent = stub.data.getAsJsonArray("subscriberActivities");
        // The test waits until the newest record the stub stored is a view.
        play(() -> sent.size() > 0 && sent.get(sent.size() - 1).getAsJsonObject().get("activityType").getAsString().equals("view"));
        JsonObject view = sent.get(sent.size() - 1).getAsJsonObject();
        // The view record names content 5114 in course 501 and carries a duration of at least
        // 2000.
        assertEquals(5114, view.get("contentId").getAsInt());
        assertEquals(501, view.get("courseId").getAsInt());
        assertTrue(view.get("duration").getAsLong() >= 2000);
        // the watch time left goes down on the item
        JsonObject intro = course(501).getAsJsonObject("content").getAsJsonArray("contents").get(3).getAsJsonObject();
        // After the view is recorded, the watch time left on the course's content item at index 3
        // must fall below 600000.
        play(() -> intro.get("videoDurationAvailable").getAsLong() < 600000);

        // a second item, in a folder: its url plays in the ExoPlayer, sampled, as the course is not bought
        RecyclerView content = rowsOf(pager, 1);
        // Row 0 is the Mechanics folder. Tapping it starts ContentActivity, which is built on the
        // next line.
        layout(content);
        content.getChildAt(0).performClick();
        ContentActivity folder = Robolectric.buildActivity(ContentActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        await(() -> folder.findViewById(R.id.rv_content) != null);
        Intent second = playFrom(folder, folder.findViewById(R.id.rv_content), 0, OnlineExoPlayerActivity.class);
        // The ExoPlayer intent carries sampling enabled and the content model of item 5111.
        assertTrue(second.getBooleanExtra("PARAM_SAMPLING_ENABLED", false));
        OnlineExoPlayerActivity exo = Robolectric.buildActivity(OnlineExoPlayerActivity.class, second).setup().get();
        Player exoPlayer = ((PlayerView) exo.findViewById(R.id.player_view)).getPlayer();
        // Playback must be ready and past 500 ms of position.
        play(() -> exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getCurrentPosition() > 500);
        assertEquals(5111, ((co.valmera.app.data.model.videostore.content.ContentBaseModel) second.getSerializableExtra("PARAM_CONTENT")).getId().intValue());
    }
}
