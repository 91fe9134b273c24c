/*
 * Hosts the student home screen: a view pager of tab fragments driven by a bottom navigation menu,
 * both built from the tab list the presenter hands to setupTabs. Notification and deeplink extras
 * on the launching intent are turned into a pending tab and batch code, which are then used when
 * the batches fragment is created and by selectPendingTab after the pager is attached. Page
 * changes swap tab icons, hide badges, refresh the chats and timetable tabs and load each
 * fragment's data lazily. Lifecycle callbacks post trigger events to the application's messaging
 * handler. The activity also builds survey parameters and launches a survey, shows the batch code
 * dialog and maps batch lookup result codes to navigation.
 */
package co.valmera.app.ui.student.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.analytics.AnalyticsManager;
import co.valmera.app.data.analytics.AnalyticsTracker2;
import co.valmera.app.data.analytics.events.EventTracker;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.PlaceholderFragment;
import co.valmera.app.ui.common.appSharability.AppSharingListener;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.appSharability.data.CleverTapEventData;
import co.valmera.app.ui.common.appSharability.dialog.AppSharingDialog;
import co.valmera.app.ui.common.chatV2.options.CategoryActivity;
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity;
import co.valmera.app.ui.common.home.HomeFragment;
import co.valmera.app.ui.common.store.StoreFragment;
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity;
import co.valmera.app.ui.common.userprofile.UserProfileFragment;
import co.valmera.app.ui.common.userprofile.batches.BatchesTabFragment;
import co.valmera.app.ui.common.userprofile.section.InfoTabFragment;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.common.utils.InputDialogFragment;
import co.valmera.app.ui.common.utils.InputListener;
import co.valmera.app.ui.common.videostore.VideoStoreFragment;
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment;
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment;
import co.valmera.app.ui.student.home.batcheslist.BatchesFragment;
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment;
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment;
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment;
import co.valmera.app.ui.tutor.home.HomePresenter;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.ui.tutor.home.ShowChatUnread;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.LogUtils;
import co.valmera.app.utils.events.SocketTriggerEvent;
import co.valmera.edut.R;

import com.google.android.material.badge.BadgeDrawable;
import com.google.gson.Gson;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import permission.model.Permission;

public class StudentHomeActivity extends BaseHomeActivity implements AppSharingListener, UserProfileFragment.OnFragmentInteractionListener, BatchesTabFragment.Listener, InfoTabFragment.Listener, BatchesFragment.Listener, ChatsListFragment.ChatsListListener, ShowChatUnread, TimeTableFragment.Listener {

    /**
     * batchCode and pendingTabScreen come from the launching intent, through
     * handleNotificationIntent or handleResultCode. They are passed to BatchesFragment.newInstance
     * only when setupTabs creates that fragment, so they must be set before then to reach it.
     * pendingTabScreen also names the tab that selectPendingTab jumps to.
     */
    private String batchCode, pendingTabScreen;
    /**
     * Handed to ChatsListFragment.newInstance when setupTabs has to create the chats tab.
     */
    private DbMessage pendingChatMessage;
    /**
     * Tab list in pager order. For the first five entries, menu item positions match list
     * positions, which is what showTabBadge and setTabBadgeVisible rely on.
     */
    private ArrayList<BottomTabs> bottomTabs;
    /**
     * Position of the last page reported by onPageSelected. It is read there to reset that tab's
     * icon before being overwritten, and by onGlobalSocketEvent to skip the badge on the visible
     * tab.
     */
    private int currentTabIndex = 0;

    @Inject
    HomePresenter<ShowChatUnread> presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before setupInjection, because ButterKnife binds views from it.
        // Injection has to come before presenter.init(), since the presenter field is filled by
        // the component. Deeplink extras are handled last, once the presenter is attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupInjection();
        initViews();
        presenter.init();
        handleDeeplinkExtras();
    }

    private void handleDeeplinkExtras() {
        // OPEN_BATCH_REQUEST opens the batch code dialog with its value prefilled. Any exception
        // is logged rather than thrown.
        if (getIntent().hasExtra("OPEN_BATCH_REQUEST")) {
            try {
                System.out.println(getIntent().getStringExtra("OPEN_BATCH_REQUEST"));
                showBatchCodeDialog(getIntent().getStringExtra("OPEN_BATCH_REQUEST"));
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        String activityName = getIntent().getStringExtra("PARAM_ACTIVITY_NAME");
        // The comparison ignores case, and a null activity name is skipped. The tab name and video
        // id extras go to FreeResourcesActivity as they are, even when null.
        if (activityName != null && activityName.equalsIgnoreCase("SCREEN_MATERIAL")) {
            FreeResourcesActivity.start(this, getIntent().getStringExtra("PARAM_TAB_NAME"), getIntent().getStringExtra("PARAM_VIDEO_ID"));
        }
    }

    private void setupInjection() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        // Attaches this activity as the presenter's view, so later presenter callbacks such as
        // setupTabs, showSurvey and handleResultCode can reach it.
        presenter.onAttach(this);
    }

    @Override
    public void setupTabs(ArrayList<BottomTabs> bottomTabs, FixedModel fixedModel) {
        this.bottomTabs = bottomTabs;

        viewPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        Menu menu = bottomNavigationView.getMenu();
        for (BottomTabs bottomTab : bottomTabs) {
            // The fragment manager may already hold a fragment for this pager position after
            // recreation. That fragment is reused so its state survives, and a new one is created
            // only when the lookup returns null. The position comes from indexOf, which returns
            // the first equal entry.
            Fragment fragment = TabPagerAdapter.findFragment(getSupportFragmentManager(), viewPager.getId(), bottomTabs.indexOf(bottomTab));
            if (fragment == null) {
                switch (bottomTab.getScreen()) {
                    case "SCREEN_CHATS":
                            fragment = ChatsListFragment.newInstance(pendingChatMessage);
                        break;
                    case "SCREEN_HOME":
                        fragment = HomeFragment.Companion.newInstance(bottomTab.getQuery(), fixedModel, false);
                        break;
                    case "SCREEN_TIMETABLE":
                            fragment = TimeTableFragment.newInstance();
                        break;
                    case "SCREEN_BATCHES":
                            fragment = BatchesFragment.newInstance(batchCode, pendingTabScreen);
                        break;
                    case "SCREEN_STORE":
                        fragment = StoreFragment.Companion.newInstance(bottomTab.getQuery(), false);
                        break;
                    case "SCREEN_REPORTS":
                            fragment = StudentDashboardFragment.newInstance();
                        break;
                    case "SCREEN_PROFILE":
                            // The profile tab is keyed to the logged-in user's id taken from the
                            // presenter, so a user must be available when this runs.
                            fragment = UserProfileFragment.Companion.newInstance(getPresenter().getLoggedInUser().getId(), "");
                        break;
                    case "SCREEN_STORE_OLD":
                            fragment = VideoStoreFragment.Companion.newInstance("");
                        break;
                    default:
                        // An unknown screen value still gets a page, so pager positions stay
                        // aligned with bottomTabs.
                        fragment = new PlaceholderFragment();
                        break;
                }
            }

            // The screen string is the page key. onTabItemSelected later maps a menu item back to
            // its page with getPositionOf and this name.
            viewPagerAdapter.addFragment(fragment, bottomTab.getScreen());
            // The menu item id is the TabScreen value for the screen, which lets onTabItemSelected
            // and loadTabIcon find the item again. The first item added gets the selected icon,
            // because it is the page shown at start. Every later item gets the plain icon.
            if (menu.size() < 5) {
                menu.add(0, AppConstants.TabScreen.getInstance(bottomTab.getScreen()).getValue(), 0, bottomTab.getName()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                loadTabIcon(menu.size() == 1 ? bottomTab.getSelectedImageUrl() : bottomTab.getImageUrl(), AppConstants.TabScreen.getInstance(bottomTab.getScreen()).getValue());

                // Highlighted tabs get a visible green badge right away, placed at the menu
                // position that matches their list index.
                if (ViewUtils.isTrue(bottomTab.isHighlighted())) {
                    showTabBadge(bottomTab);
                }
            }
        }
        showNewBadges(bottomTabs);

        viewPager.setAdapter(viewPagerAdapter);
        // The offscreen limit equals the page count, so every tab fragment is kept alive. This
        // lets refreshTabFragments and the casts in onPageSelected reach pages that are not
        // visible.
        viewPager.setOffscreenPageLimit(viewPagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager();

        // The floating button is hidden when the opening page is home, store, old store or
        // profile. Other pages keep whatever state it already had.
        if (this.bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_HOME")
                || this.bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE")
                || this.bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE_OLD")
                || this.bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_PROFILE"))
            fab_home.hide();

        try {
            // Only the visible page is loaded here. The other pages load when they are first
            // selected, in onPageSelected. The cast to BaseFragment and the load sit inside the
            // try, so a failure is logged and does not break setup.
            BaseFragment fragment = (BaseFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment != null && fragment.isAdded())
                fragment.loadData();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    private void showTabBadge(BottomTabs bottomTabs) {
        // The badge goes on the menu item whose position equals this tab's index in bottomTabs.
        int index = this.bottomTabs.indexOf(bottomTabs);
        Menu menu = bottomNavigationView.getMenu();
        MenuItem menuItem = menu.getItem(index);

        BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(menuItem.getItemId());
        badgeDrawable.setVisible(true);

        badgeDrawable.setBackgroundColor(Color.GREEN);
    }

    /**
     * Shows or hides the badge at a menu position. The badge is created if it is missing, and it
     * is coloured green either way.
     */
    private void setTabBadgeVisible(int position, boolean visible) {
        Menu menu = bottomNavigationView.getMenu();
        MenuItem menuItem = menu.getItem(position);
        BadgeDrawable chatsTabBadge = bottomNavigationView.getOrCreateBadge(menuItem.getItemId());
        chatsTabBadge.setVisible(visible);

        chatsTabBadge.setBackgroundColor(Color.GREEN);
    }

    @Override
    public void openCategoryScreen() {
        // The application-wide flag is cleared before the activity starts. Repeated calls
        // therefore open CategoryActivity once, until something sets the flag back to true.
        if (((ValmeraApplication) getApplication()).enabledFlag) {
            ((ValmeraApplication) getApplication()).enabledFlag = false;
            startActivity(new Intent(getActivityContext(), CategoryActivity.class));
        }
    }

    @Override
    public void shareApp(AppSharingData appSharingData) {
        // The milestone id is copied into the event data of the sharing payload, and the payload
        // is handed to the dialog with this activity as listener.
        appSharingData.setCleverTapEventData(new CleverTapEventData(appSharingData.getMilestoneId(), null));
        AppSharingDialog.Companion.newInstance(this, appSharingData,
                this).show();
    }

    public void setupViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentTabIndex still holds the page being left at this point, so its icon is
                // reset to the plain image before the index moves on. Swapping these two lines
                // would reset the wrong tab.
                loadTabIcon(bottomTabs.get(currentTabIndex).getImageUrl(),
                        AppConstants.TabScreen.getInstance(bottomTabs.get(currentTabIndex).getScreen()).getValue());

                currentTabIndex = position;

                // Each page change refreshes the chats and timetable pages, whichever page was
                // chosen.
                refreshTabFragments();
                updateToolbar();
                BaseFragment fragment = (BaseFragment) viewPagerAdapter.getItem(position);

                // Only a HomeFragment page skips trigger event 5. All other pages post it to the
                // application's handler.
                boolean isFragmentHomeOrStore = fragment instanceof HomeFragment;
                if (!isFragmentHomeOrStore) {
                    ((ValmeraApplication) getActivityContext().getApplicationContext()).getCloudMessagingHandlerPrimary().post(new SocketTriggerEvent(5));
                }
                // Selecting a page clears its badge, but only if the page has a menu item. Pages
                // past the fifth have none.
                if (currentTabIndex < bottomNavigationView.getMenu().size())
                    setTabBadgeVisible(currentTabIndex, false);
                if (fragment instanceof BatchesFragment) {
                    ((BatchesFragment) fragment).onTabSelected();
                    fab_home.show();
                } else if (fragment instanceof ChatsListFragment) {
                    ((ChatsListFragment) fragment).onTabSelected();
                    fab_home.hide();
                    onChatsTabSelected();
                } else if (fragment instanceof StudentDashboardFragment) {
                    ((StudentDashboardFragment) fragment).onTabSelected();
                    fab_home.hide();
                } else if (isFragmentHomeOrStore) {
                    fab_home.hide();
                } else if (fragment instanceof StoreFragment) {
                    fab_home.hide();
                    logVisitedEvent("visited_store");
                } else if (fragment instanceof UserProfileFragment) {
                    fab_home.hide();
                }

                // A page loads its data once, the first time it is selected while attached. Later
                // selections rely on its own onTabSelected or refresh.
                if (!fragment.isDataLoaded() && fragment.isAdded()) {
                    fragment.loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        // A pending tab from the intent is applied after the current message queue runs, so the
        // adapter and menu are already in place. In that case a non-empty PARAM_BATCH_CODE is also
        // sent to the presenter to be checked, and the result comes back through handleResultCode.
        if (pendingTabScreen != null) {
            scheduleTabNavigation();
            if (getIntent().hasExtra("PARAM_BATCH_CODE")) {
                String batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
                if (!TextUtils.isEmpty(batchCode))
                    presenter.checkBatchCode(batchCode);
            }
        }

        // A survey hash in the intent is shown directly, and an empty one is ignored. Without the
        // extra, the presenter fetches a survey for the organisation code held in the string
        // resources.
        if (getIntent().hasExtra("PARAM_SURVEY_HASH")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("PARAM_SURVEY_HASH")))
                showSurvey(getIntent().getStringExtra("PARAM_SURVEY_HASH"));
        } else {
            presenter.fetchSurvey(getResources().getString(R.string.valmera_org_code), this);
        }

        // The menu listener is set last, once the page listener exists. Programmatic selections
        // from selectPendingTab then flow through onTabItemSelected into onPageSelected.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> onTabItemSelected(item));
    }

    private boolean onTabItemSelected(MenuItem item) {
        HashMap<String, Object> eventMap = new HashMap<>();
        AppConstants.TabScreen tabType = AppConstants.TabScreen.getInstance(item.getItemId());
        // Moving the pager fires onPageSelected, which resets the previous tab's icon. The loop
        // below then gives the chosen tab its selected icon.
        viewPager.setCurrentItem(viewPagerAdapter.getPositionOf(tabType.getName()), true);
        for (BottomTabs bottomTab : bottomTabs) {
            if (bottomTab.getScreen() != null && bottomTab.getScreen().equals(tabType.getName())) {
                loadTabIcon(bottomTab.getSelectedImageUrl(), item.getItemId());
                break;
            }
        }

        switch (tabType) {
            case BATCHES:
                AppConstants.trackEvent(this, "Batches tab click");
                break;
            case HOME:
                AppConstants.trackEvent(this, "Home Tab click");
                break;
            case STORE:
                AppConstants.trackEvent(this,  "Store click tutor");
                break;
            case CHATS:
                AppConstants.trackEvent(this,  "Chats tab click");
                break;
            case REPORTS:
                AppConstants.trackEvent(this,  "Reports tab click");
                break;
        }

        AnalyticsTracker2.INSTANCE.logTabClicked(StudentHomeActivity.this, eventMap);
        return true;
    }

    private void openBatchDeeplink() {
        String batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
        String tabName = getIntent().getStringExtra("PARAM_BATCH_TAB_NAME");
        String videoId = getIntent().getStringExtra("PARAM_VIDEO_ID");

        // A missing tab name falls back to OVERVIEW. Without a batch code, nothing is routed.
        if (TextUtils.isEmpty(tabName)) {
            tabName = "OVERVIEW";
        }
        if (!TextUtils.isEmpty(batchCode)) {
            DeeplinkModel model = new DeeplinkModel();
            model.setScreen("SCREEN_BATCH_DETAILS");
            model.setParamOne(batchCode);
            model.setParamTwo(tabName);
            model.setParamThree(videoId);
            // Routes to SCREEN_BATCH_DETAILS with the batch code, tab name and video id as the
            // first, second and third parameters. The video id may be null.
            DeeplinkRouter.instance.handleDeeplink(this, model, null);
        }
    }

    private void loadTabIcon(String imageUrl, int menuItemId) {
        // Loads the image as a bitmap sized by override(48), meaning 48 by 48 pixels. It is set as
        // the icon of the menu item with this id only if that item still exists when the load
        // finishes, so a late load after the menu changes is dropped.
        com.bumptech.glide.Glide.with(getBaseContext())
                .applyDefaultRequestOptions(new RequestOptions().override(48))
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition transition) {
                        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null && bottomNavigationView.getMenu().findItem(menuItemId) != null)
                            bottomNavigationView.getMenu().findItem(menuItemId).setIcon(new BitmapDrawable(getResources(), resource));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A null URL is not retried. Otherwise only the scheme prefix is swapped
                        // and the same menu item existence check is repeated. A second failure
                        // leaves the current icon in place.
                        if (imageUrl == null)
                            return;
                        // Retry the icon over plain http
                        com.bumptech.glide.Glide.with(getBaseContext())
                                .asBitmap()
                                .load(imageUrl.replace("https://", "http://"))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null && bottomNavigationView.getMenu().findItem(menuItemId) != null)
                                            bottomNavigationView.getMenu().findItem(menuItemId).setIcon(new BitmapDrawable(getResources(), resource));
                                    }
                                });
                    }
                });
    }

    private void scheduleTabNavigation() {
        // Posting to the pager defers the selection until after the current layout pass, when the
        // menu items from setupTabs exist.
        viewPager.post(() -> selectPendingTab());
    }

    private void selectPendingTab() {
        // With no tabs there is nothing to select, so the case is logged as an exception and the
        // method returns.
        if (bottomTabs == null || bottomTabs.isEmpty()) {
            ErrorLogger.logException(new Exception("Error: Can't navigate to specific tab as tabs are empty"));
            return;
        }

        // Screen names are compared ignoring case, and the first match wins. For example, a
        // pending screen of screen_batches still matches a SCREEN_BATCHES tab.
        int selectedTabIndex = -1;
        for (int i = 0; i < bottomTabs.size(); i++) {
            BottomTabs tabInfo = bottomTabs.get(i);
            if (tabInfo.getScreen() != null && tabInfo.getScreen().equalsIgnoreCase(pendingTabScreen)) {
                selectedTabIndex = i;
                break;
            }
        }

        // Fall back to the old store tab when no SCREEN_STORE tab exists
        if (selectedTabIndex == -1 && pendingTabScreen.equalsIgnoreCase("SCREEN_STORE")) {
            // This loop has no break, so the last SCREEN_STORE_OLD entry wins. With old store tabs
            // at indexes 1 and 3, index 3 is chosen.
            for (int i = 0; i < bottomTabs.size(); i++) {
                BottomTabs tabInfo = bottomTabs.get(i);
                if (tabInfo.getScreen() != null && tabInfo.getScreen().equalsIgnoreCase("SCREEN_STORE_OLD")) {
                    selectedTabIndex = i;
                }
            }
        }


        // A match past the menu size has no menu item to select, so nothing happens. Setting the
        // item id triggers onTabItemSelected.
        if (selectedTabIndex != -1 && selectedTabIndex < bottomNavigationView.getMenu().size()) {
            bottomNavigationView.setSelectedItemId(AppConstants.TabScreen.getInstance(bottomTabs.get(selectedTabIndex).getScreen()).getValue());
        }
    }

    public void refreshTabFragments() {
        // Walks every page, since all of them are kept alive by the offscreen limit. Only chats
        // and timetable pages are refreshed.
        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
            Fragment fragment = viewPagerAdapter.getItem(i);
            if (fragment instanceof BatchesFragment) {
                // Batches tab is not refreshed here
            } else if (fragment instanceof ChatsListFragment) {
                ((ChatsListFragment) fragment).refresh();
            } else if (fragment instanceof TimeTableFragment) {
                ((TimeTableFragment) fragment).refresh();
            }
        }
    }

    @Override
    public void onAddClicked() {
        try {
            HashMap<String, Object> eventMap = new HashMap<>();
            // Routes the add action to the visible page. Batches also logs the batch add event,
            // and chats just forwards. Any other page only gets the generic add event with an
            // empty map. Exceptions are logged and swallowed.
            Fragment baseFragment = viewPagerAdapter.getItem(viewPager.getCurrentItem());
            if (baseFragment instanceof BatchesFragment) {
                eventMap.put("fromScreen", "BATCHES");

                HashMap<String, Object> attrMap = new HashMap<>();
                attrMap.put("ACTION", "Batch add icon click");
                AnalyticsManager.INSTANCE.logEvent(attrMap, StudentHomeActivity.this);
                ((BatchesFragment) baseFragment).onAddClicked();
            } else if (baseFragment instanceof ChatsListFragment) {
                eventMap.put("fromScreen", "CHAT");
                ((ChatsListFragment) baseFragment).onAddClicked();
            }
            AnalyticsTracker2.INSTANCE.logAddClicked(StudentHomeActivity.this, eventMap);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void handleNotificationIntent() {
        try {
            if (getIntent() == null) {
                return;
            }
            // A non-empty PARAM_TAB_NAME takes priority and is kept as the pending tab, so the
            // notification type is not examined.
            pendingTabScreen = getIntent().getStringExtra("PARAM_TAB_NAME");
            if (!TextUtils.isEmpty(pendingTabScreen)) {
                return;
            }

            // Each batch notification type below reads batchCode from the param_json_object extra
            // and picks the batch detail tab to open. If that extra is missing or not valid JSON,
            // the exception is caught below, and batchCode and pendingTabScreen keep the values
            // they had before.
            String notificationType = getIntent().getStringExtra("type");
            if (notificationType == null) {
                return;
            }

            if (notificationType.equals(AppConstants.NotificationType.BATCH_ANNOUNCEMENT.getValue())) {
                batchCode = new JSONObject(getIntent().getStringExtra("param_json_object")).optString("batchCode");
                pendingTabScreen = AnnouncementHistoryFragment.TAG;
            } else if (notificationType.equals(AppConstants.NotificationType.OFFLINE_PAY.getValue())) {
                // Offline payment notifications open the payments screen directly and set no
                // pending tab.
                openOfflinePayments();
            } else if (notificationType.equals(AppConstants.NotificationType.BATCH_ATTENDANCE.getValue()) || notificationType.equals(AppConstants.NotificationType.CLASS_FEEDBACK.getValue())) {
                batchCode = new JSONObject(getIntent().getStringExtra("param_json_object")).optString("batchCode");
                pendingTabScreen = StudentAttendanceFragment.TAG;
            } else if (notificationType.equals(AppConstants.NotificationType.TEST_MARKS.getValue())) {
                batchCode = new JSONObject(getIntent().getStringExtra("param_json_object")).optString("batchCode");
                pendingTabScreen = BatchDetailsTestsFragment.TAG;
            } else if (notificationType.equals(AppConstants.NotificationType.BATCH_TEST.getValue())) {
                batchCode = new JSONObject(getIntent().getStringExtra("param_json_object")).optString("batchCode");
                pendingTabScreen = BatchDetailsTestsFragment.TAG;
            } else if (notificationType.equals(AppConstants.NotificationType.BATCH_TIMING.getValue())) {
                batchCode = new JSONObject(getIntent().getStringExtra("param_json_object")).optString("batchCode");
                // Batch timing notifications set the batch code but clear the pending tab, so
                // setupViewPager schedules no tab jump.
                pendingTabScreen = null;
            } else if (notificationType.equals(AppConstants.NotificationType.RESOURCE_ADDED.getValue())) {
                batchCode = new JSONObject(getIntent().getStringExtra("param_json_object")).optString("batchCode");
                pendingTabScreen = ResourcesFragment.TAG;
            }
        } catch (Exception e) {
            LogUtils.debug("Handle notification ERROR : ");
            e.printStackTrace();
        }
    }

    @Override
    public void refreshData() {
        presenter.fetchData();
    }

    @Override
    public HomePresenter<ShowChatUnread> getPresenter() {
        return presenter;
    }

    @Override
    public boolean isChatsTabSelected() {
        // The visible page is cast to BaseFragment before the type check, so every page in the
        // adapter is expected to be a BaseFragment.
        BaseFragment fragment = (BaseFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
        return fragment instanceof ChatsListFragment;
    }

    /**
     * Each lifecycle callback posts a SocketTriggerEvent to the application's primary messaging
     * handler: 3 on resume, 1 on pause, 2 on stop and 1 on destroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("OUTDATE resume");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getCloudMessagingHandlerPrimary().post(new SocketTriggerEvent(3));
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("OUTDATE stop");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getCloudMessagingHandlerPrimary().post(new SocketTriggerEvent(2));
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("OUTDATE pause");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getCloudMessagingHandlerPrimary().post(new SocketTriggerEvent(1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("OUTDATE destroy");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getCloudMessagingHandlerPrimary().post(new SocketTriggerEvent(1));
    }

    @Override
    public void showSurvey(String hash) {
        // A survey is shown only when the hash is not blank, the device runs Lollipop or later,
        // and the presenter agrees to show this hash. Failing any of these is a silent return.
        if (hash == null || hash.trim().isEmpty())
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        if (!presenter.shouldShowSurvey(hash))
            return;

        launchSurvey(hash);
    }

    private void launchSurvey(final String hash) {
        // The URL is built from the hash and the user parameters from buildSurveyParams. That same
        // URL is passed to execute and reused below when the feedback fragment is created.
        final String url = com.surveymonkey.surveymonkeyandroidsdk.b.b.i(hash, buildSurveyParams());
        new com.surveymonkey.surveymonkeyandroidsdk.a.c() {
            protected void onPostExecute(Object obj) {
                handleSurveyResponse((JSONObject) obj);
            }

            protected void handleSurveyResponse(JSONObject jSONObject) {
                try {
                    // A null result, or a closed collector, clears the shared feedback fragment.
                    // An open collector stores a new one from the URL and the returned html, then
                    // starts SMSurveyActivity with the hash. A missing survey_status or html key
                    // throws JSONException, which is printed and leaves the shared fragment
                    // unchanged.
                    if (jSONObject != null) {
                        JSONObject jSONObject2 = jSONObject.getJSONObject("survey_status");
                        String string = jSONObject.getString("html");
                        if (!jSONObject2.getBoolean("collector_closed")) {
                            ValmeraApplication.feedbackFragment = SMFeedbackFragment.n(url, string, true);
                            startActivity(new Intent(StudentHomeActivity.this, SMSurveyActivity.class)
                                    .putExtra("PARAM_SURVEY_MONKEY_HASH", hash));
                        } else {
                            ValmeraApplication.feedbackFragment = null;
                        }
                    } else {
                        ValmeraApplication.feedbackFragment = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(url);
    }

    private JSONObject buildSurveyParams() {
        // Each field is added in its own try, so a missing user or organisation drops only the
        // fields that depend on it. For example, a null user still yields orgCode, orgId and
        // isTutorPremium.
        UserBaseModel loggedInUser = null;
        try {
            loggedInUser = presenter.getLoggedInUser();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jSONObject = new JSONObject();

        try {
            jSONObject.put("userId", String.valueOf(loggedInUser.getId()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            jSONObject.put("email", String.valueOf(loggedInUser.getEmail()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            jSONObject.put("orgCode", presenter.getOrganizationDetails().getOrgCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            jSONObject.put("orgId", String.valueOf(presenter.getOrganizationDetails().getOrgId()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The boolean is sent as the string 1 or 0.
            jSONObject.put("isTutorPremium", String.valueOf(presenter.isTutorPremium() ? 1 : 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Type 1 maps to STUDENT and type 2 to PARENT. Every other type keeps the TUTOR
            // default.
            String userType = "TUTOR";
            switch (loggedInUser.getType()) {
                case 1:
                    userType = "STUDENT";
                    break;

                case 2:
                    userType = "PARENT";
                    break;
            }

            jSONObject.put("userType", userType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The first three characters of the mobile number are dropped. A 13-character value
            // yields the last 10, and a value shorter than three characters throws and the field
            // is skipped.
            jSONObject.put("phoneNo", loggedInUser.getMobile().substring(3));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jSONObject;
    }

    public void showBatchCodeDialog(String batchCode) {

        // The dialog is prefilled with the given batch code, which may be null.
        InputDialogFragment inputDialogFragment = InputDialogFragment.newInstance("Enter batch code", "Cancel", "OK", "Batch Code", false, batchCode);
        inputDialogFragment.setListener(new InputListener() {
            @Override
            public void onNegativeClicked(String inputText) {
                inputDialogFragment.setInputText("");
                inputDialogFragment.dismiss();
            }

            @Override
            public void onPositiveClicked(String inputText) {

                // Empty input leaves the dialog open. Otherwise the text is cleared, the keyboard
                // is hidden and the code is lowercased before joining, so ABC12 is sent as abc12.
                if (!TextUtils.isEmpty(inputText)) {
                    inputDialogFragment.setInputText("");
                    hideKeyboard();
                    presenter.joinBatch(inputText.toLowerCase());
                    inputDialogFragment.dismiss();
                }
            }
        });

        inputDialogFragment.show(getSupportFragmentManager(), InputDialogFragment.TAG);
    }

    @Override
    public ArrayList<BottomTabs> getTabs() {
        return bottomTabs;
    }

    @Override
    public void setProfileFlag(boolean b) {
        // Profile flag and value updates reach the profile fragment only while it is the visible
        // page. Otherwise they are dropped.
        BaseFragment baseFragment = (BaseFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
        if (baseFragment instanceof UserProfileFragment) {
            ((UserProfileFragment) baseFragment).setProfileFlag(b);
        }
    }

    @Override
    public void setProfileValue(String type) {
        BaseFragment baseFragment = (BaseFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
        if (baseFragment instanceof UserProfileFragment) {
            ((UserProfileFragment) baseFragment).setProfileValue(type);
        }
    }

    @Override
    public void onProfileUpdated() {
        refreshUser();
    }

    @Override
    public void saveBlockedPackages(ArrayList<String> packages) {
        // The list is stored as one JSON array string under the packages key, replacing any
        // earlier list. apply writes it in the background.
        SharedPreferences sharedPreferences = getSharedPreferences("blocked_packages", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(packages);
        sharedPreferences.edit().putString("packages", json).apply();
    }

    @Override
    public void onGlobalSocketEvent(GlobalSocketEvent globalSocketEvent) {
        super.onGlobalSocketEvent(globalSocketEvent);
        // Only chat message events count, matched ignoring case. The chats badge is shown only
        // when that tab passes isValidIndex, has a menu item and is not the current one.
        if(globalSocketEvent.getContext() != null && globalSocketEvent.getContext().equalsIgnoreCase("chat")
        && globalSocketEvent.getType() != null && globalSocketEvent.getType().equalsIgnoreCase("message")){
            int chatsTabIndex = getTabIndex("SCREEN_CHATS", bottomTabs);
            if(ViewUtils.isValidIndex(chatsTabIndex) && chatsTabIndex < bottomNavigationView.getMenu().size() && chatsTabIndex != currentTabIndex)
                setTabBadgeVisible(chatsTabIndex, true);
        }
    }

    private void logVisitedEvent(String event) {
        // Only visited_store is mapped to a tracked event. Any other name does nothing.
        switch (event) {
            case "visited_store":
                EventTracker.INSTANCE.logEvent(this, "visited_store", null);
                break;
        }
    }

    @Override
    public Permission[] getShareTargets(String... dynamicEntityIds) {
        return presenter.getPermissions(dynamicEntityIds);
    }

    @Override
    public OrganizationDetails getOrganizationDetails() {
        return presenter.getOrganizationDetails();
    }

    @Override
    public void handleResultCode(int resultCode, String batchCode) {
        // A result code of 0 opens the batch details deeplink from the intent extras. A code of
        // 404 reopens the batch code dialog for the VIDEOS tab, compared ignoring case.
        if (resultCode == 0) {
            openBatchDeeplink();
        } else if (resultCode == 404) {
            // A 404 for any other tab name falls back to the home tab through the same deferred
            // tab selection.
            String tabName = getIntent().getStringExtra("PARAM_BATCH_TAB_NAME");
            if ("VIDEOS".equalsIgnoreCase(tabName)) {
                showBatchCodeDialog(batchCode);
            } else {
                pendingTabScreen = "SCREEN_HOME";
                scheduleTabNavigation();
            }
        } else {
            // Any other code also falls back to the home tab.
            pendingTabScreen = "SCREEN_HOME";
            scheduleTabNavigation();
        }
    }

    @Override
    public void onToolbarItemsLoaded(ArrayList<ToolbarItem> items) {
    }
}
