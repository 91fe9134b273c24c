/*
 * Gives the home screens their shared views, tabs and events. setupBaseViews must run after the
 * layout activity_home is set and before setupBaseListeners, which uses fab_home. A subclass may
 * put its pager adapter in either tabPagerAdapter or viewPagerAdapter; pages picks whichever is
 * set, so title updates and profile refreshes work either way. setupBaseListeners subscribes to
 * app-wide socket events, moves each one to the main thread and passes it through onSocketEvent to
 * onGlobalSocketEvent; onDestroy disposes that subscription. Each notification handler starts
 * exactly one screen.
 */
package co.valmera.app.ui.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.ui.common.userprofile.UserProfileFragment;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.signups.SignUpsActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;
import io.reactivex.disposables.Disposable;

/**
 * The home screens' activity (tutor and student): the layout activity_home with its drawer,
 * toolbar icons, pager of tabs, bottom bar and add button, the chat events the app pushes, and the
 * screens the home's notifications open.
 */
public abstract class BaseHomeActivity extends BaseActivity {

    protected DrawerLayout drawer_layout;
    protected ViewGroup dynamicIcon;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected BottomNavigationView bottomNavigationView;
    protected FloatingActionButton fab_home;
    /** The pager's adapter (the student home calls it viewPagerAdapter). */
    protected TabPagerAdapter tabPagerAdapter;
    protected TabPagerAdapter viewPagerAdapter;

    /**
     * Set by setupBaseListeners and null until then, so onDestroy checks it before disposing.
     */
    private Disposable socketEvents;

    /** Finds the home's views (after setContentView(R.layout.activity_home)). */
    protected void setupBaseViews() {
        // Every id must exist in the layout, since later steps use fab_home and the bottom bar
        // without a null check.
        drawer_layout = findViewById(R.id.drawer_layout);
        dynamicIcon = findViewById(R.id.dynamic_icon);
        viewPager = findViewById(R.id.view_pager_home);
        tabLayout = findViewById(R.id.tab_layout_home);
        bottomNavigationView = findViewById(R.id.bottom_navigation_home);
        fab_home = findViewById(R.id.fab_home);
        setSupportActionBar(findViewById(R.id.toolbar_home));
    }

    /** The add button goes to the current tab; chat events the app pushes reach onSocketEvent. */
    protected void setupBaseListeners() {
        fab_home.setOnClickListener(v -> onAddButtonClicked());
        // runOnUiThread brings each GlobalSocketEvent to the main thread, whichever thread the bus
        // emits on; events of other types are ignored.
        socketEvents = ((ValmeraApplication) getApplication()).getSocketEventBus().toObservable()
                .subscribe(event -> {
                    if (event instanceof GlobalSocketEvent) runOnUiThread(() -> onSocketEvent((GlobalSocketEvent) event));
                }, error -> { });
    }

    /** The student home's name for setupBaseViews and setupBaseListeners together. */
    protected void initViews() {
        setupBaseViews();
        // The order matters: the listener step uses the fab_home that the first step finds.
        setupBaseListeners();
    }

    public Context getActivityContext() {
        return this;
    }

    public void onAddButtonClicked() {
        onAddClicked();
    }

    public void onAddClicked() {
    }

    /** An event the server pushed to the whole app (e.g. a chat message). */
    public void onSocketEvent(GlobalSocketEvent event) {
        onGlobalSocketEvent(event);
    }

    public void onGlobalSocketEvent(GlobalSocketEvent event) {
    }

    /** The position of the tab of screen in tabs, or -1. */
    protected int getTabIndex(String screen, List<BottomTabs> tabs) {
        // A null list gives -1; screen must not be null, since equals is called on it. Example: a
        // screen matching the third tab gives 2.
        if (tabs == null) return -1;
        for (int i = 0; i < tabs.size(); i++) {
            if (screen.equals(tabs.get(i).getScreen())) return i;
        }
        return -1;
    }

    /**
     * The NEW badge on the bottom items of the tabs flagged new. Each menu.add rebuilds the item
     * views (reused in another order), so this runs once the menu is complete.
     */
    protected void showNewBadges(List<BottomTabs> tabs) {
        // The bottom bar's first child is its menu view, whose item children follow the menu
        // order; tabs must have at least as many entries as the menu, matched index for index.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            // Example: with three menu items and only the second tab flagged YES, one badge view
            // is added, to item 1.
            if (tabs.get(i).isNew() == AppConstants.YesNo.YES.getValue()) {
                ((BottomNavigationItemView) menuView.getChildAt(i))
                        .addView(LayoutInflater.from(this).inflate(R.layout.view_new_badge, menuView, false));
            }
        }
    }

    private TabPagerAdapter pages() {
        // Whichever field the subclass filled; tabPagerAdapter wins when both are set, and the
        // result is null when neither is.
        return tabPagerAdapter != null ? tabPagerAdapter : viewPagerAdapter;
    }

    /** The toolbar shows the current tab's title. */
    protected void onTabChanged() {
        TabPagerAdapter adapter = pages();
        // Skipped when there is no adapter or action bar, or when the current item lies past the
        // adapter's count, e.g. item 3 with 3 pages.
        if (adapter != null && getSupportActionBar() != null && viewPager.getCurrentItem() < adapter.getCount()) {
            getSupportActionBar().setTitle(adapter.getPageTitle(viewPager.getCurrentItem()));
        }
    }

    protected void updateToolbar() {
        onTabChanged();
    }

    /** The chats tab was opened (the chats list itself marks what was read). */
    protected void onChatsTabSelected() {
    }

    /** The profile tab loads the user again (after the profile was edited). */
    protected void refreshProfile() {
        TabPagerAdapter adapter = pages();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every position is checked; only a UserProfileFragment already added to the activity
            // reloads, and all other pages are left alone.
            Fragment fragment = adapter.getItem(i);
            if (fragment instanceof UserProfileFragment && fragment.isAdded()) ((UserProfileFragment) fragment).loadData();
        }
    }

    protected void refreshUser() {
        refreshProfile();
    }

    protected void handleSmsReminder() {
        startActivity(new Intent(this, SmsRechargeActivity.class));
    }

    protected void handleFeesPaidOnline() {
        startActivity(new Intent(this, PaymentsActivity.class));
    }

    protected void handleNewSignUp() {
        startActivity(new Intent(this, SignUpsActivity.class));
    }

    /** The student's payments: the payments tab of their profile. */
    protected void openOfflinePayments() {
        // The tab name payments goes in EXTRA_TAB_NAME, for the profile screen to open on that
        // tab.
        startActivity(new Intent(this, UserProfileActivity.class).putExtra(UserProfileActivity.EXTRA_TAB_NAME, "payments"));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops socket events from reaching the destroyed screen; a home that never set
        // up its listeners has nothing to dispose.
        if (socketEvents != null) socketEvents.dispose();
        super.onDestroy();
    }
}
