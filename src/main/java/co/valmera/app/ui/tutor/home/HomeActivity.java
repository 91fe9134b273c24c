/*
 * Hosts the tutor's home screen, which has a ViewPager of tab fragments, a bottom navigation menu
 * mirroring the first five tabs, a row of server-driven toolbar icons, and entry points for
 * notifications, deeplinks and surveys. Tab data arrives through setupTabs, which builds or reuses
 * one fragment per BottomTabs entry, loads remote menu icons with Glide and installs the page and
 * navigation listeners. bottomTabs, pager positions and menu positions line up for the first five
 * tabs. Notification extras become batchCode, targetTabName and pendingMessage, which setupTabs
 * and setupPageListener read, so they only take effect if set before the tabs are built. Page
 * changes and lifecycle callbacks post ActivityStateEvent codes to the application's messaging
 * handler.
 */
package co.valmera.app.ui.tutor.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.analytics.AnalyticsManager;
import co.valmera.app.data.analytics.AnalyticsTracker2;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.EmptyFragment;
import co.valmera.app.ui.common.appSharability.AppSharingListener;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.appSharability.data.CleverTapEventData;
import co.valmera.app.ui.common.appSharability.dialog.AppSharingDialog;
import co.valmera.app.ui.common.chatV2.options.CategoryActivity;
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity;
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity;
import co.valmera.app.ui.common.userprofile.UserProfileFragment;
import co.valmera.app.ui.common.userprofile.batches.BatchesTabFragment;
import co.valmera.app.ui.common.userprofile.section.InfoTabFragment;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.common.store.StoreFragment;
import co.valmera.app.ui.common.home.HomeFragment;
import co.valmera.app.ui.common.videostore.VideoStoreFragment;
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment;
import co.valmera.app.ui.tutor.grow.LoginBottomSheetViewModel;
import co.valmera.app.ui.tutor.home.batcheslist.BatchesListFragment;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.ui.tutor.home.dashboard.DashboardFragment;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageUtils;
import co.valmera.app.utils.LogUtils;
import co.valmera.app.utils.events.ActivityStateEvent;
import co.valmera.edut.R;

import com.google.android.material.badge.BadgeDrawable;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;

import io.intercom.android.sdk.Intercom;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import permission.model.Permission;

/**
 * Implements the fragment listener interfaces so tab fragments can call back into this activity,
 * and showChatUnread, the view type its presenter is attached with.
 */
public class HomeActivity extends BaseHomeActivity implements AppSharingListener, UserProfileFragment.OnFragmentInteractionListener, BatchesTabFragment.BatchesTabListener, InfoTabFragment.InfoTabListener, BatchesListFragment.BatchesListListener, ChatsListFragment.ChatsListListener, showChatUnread, TimeTableFragment.TimeTableListener {

    /**
     * Attached in setupInjection with this activity as its view. Most tab, user, organization and
     * survey decisions are delegated to it.
     */
    @Inject
    HomePresenter<showChatUnread> presenter;
    /**
     * Holds the single coach-mark shown count and last shown date that showCoachMark reads and
     * updates.
     */
    @Inject
    DataManager preferenceHelper;
    /**
     * Draws the coach mark bubble anchored to a toolbar icon in displayCoachMark.
     */
    @Inject
    LoginBottomSheetViewModel coachMarkHelper;

    /**
     * Taken from a batch-request notification payload and passed to BatchesListFragment only when
     * setupTabs creates that fragment fresh.
     */
    private String batchCode;
    /**
     * Screen name that selectTabByScreen matches case-insensitively against tab screens. It comes
     * from PARAM_TAB_NAME, a notification type or onNotificationTarget. Null means no tab is
     * forced.
     */
    private String targetTabName;
    /**
     * Message from a new-message notification, handed to a freshly created ChatsListFragment.
     */
    private DbMessage pendingMessage;
    /**
     * Pager position last reported by onPageSelected, starting at 0. It picks the icon to reset on
     * the next page change and suppresses the chats badge while chats is showing.
     */
    private int currentTabIndex = 0;

    /**
     * Tabs in pager order as given to setupTabs. The field is null until then, so getTabs can
     * return null.
     */
    private ArrayList<BottomTabs> bottomTabs;

    /**
     * Order matters: the layout is set before ButterKnife binds views, and injection must finish
     * before presenter is used. A non-blank PARAM_SURVEY_HASH extra starts the survey check, home
     * data is requested next, and a SCREEN_MATERIAL launch then opens FreeResourcesActivity on
     * top.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupInjection();
        setupBaseViews();
        setupBaseListeners();
        if (getIntent().hasExtra("PARAM_SURVEY_HASH") &&
                !TextUtils.isEmpty(getIntent().getStringExtra("PARAM_SURVEY_HASH"))) {
            showSurvey(getIntent().getStringExtra("PARAM_SURVEY_HASH"));
        }
        presenter.fetchHomeData();
        openMaterialFromIntent();
    }

    private void openMaterialFromIntent() {
        String name = getIntent().getStringExtra("PARAM_ACTIVITY_NAME");
        // Matches the activity name ignoring case. The tab name and video id extras are passed
        // through as they are and may be null.
        if (name != null && name.equalsIgnoreCase("SCREEN_MATERIAL"))
            FreeResourcesActivity.start(this, getIntent().getStringExtra("PARAM_TAB_NAME"), getIntent().getStringExtra("PARAM_VIDEO_ID"));
    }

    private void setupInjection() {
        // The unbinder is kept by the base class. presenter.onAttach comes after inject because
        // the field is null until injection.
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    /**
     * Builds a new adapter on every call. For each tab, a fragment the FragmentManager already
     * holds at that pager position (for example after recreation) is reused; otherwise one is
     * created by screen type, and unknown screens get an EmptyFragment. Reused fragments do not
     * receive the current batchCode, targetTabName or pendingMessage.
     */
    @Override
    public void setupTabs(ArrayList<BottomTabs> tabs, FixedModel fixedModel) {
        bottomTabs = tabs;
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        Fragment fragment;
        Menu menu = bottomNavigationView.getMenu();

        for (BottomTabs tab : tabs) {
            // The position is tabs.indexOf(tab), which is the first entry equal to this tab.
            Fragment oldFragment = TabPagerAdapter.findFragment(getSupportFragmentManager(), viewPager.getId(), tabs.indexOf(tab));
            if (oldFragment != null) {
                fragment = oldFragment;
            } else {
                switch (tab.getScreen()) {
                    case "SCREEN_HOME":
                        fragment = HomeFragment.factory.create(tab.getQuery(), fixedModel, false);
                        break;
                    case "SCREEN_REPORTS":
                        fragment = DashboardFragment.newInstance();
                        break;
                    case "SCREEN_TIMETABLE":
                        fragment = TimeTableFragment.newInstance();
                        break;
                    case "SCREEN_BATCHES":
                        fragment = BatchesListFragment.factory.create(batchCode, targetTabName);
                        break;
                    case "SCREEN_CHATS":
                        fragment = ChatsListFragment.newInstance(pendingMessage);
                        break;
                    case "SCREEN_STORE_OLD":
                        String tabId_old = "";
                        // Store tabs read the PARAM_TAB_ID extra and fall back to an empty string
                        // when it is absent.
                        if(getIntent().hasExtra("PARAM_TAB_ID")) tabId_old = getIntent().getStringExtra("PARAM_TAB_ID");
                        fragment = VideoStoreFragment.factory.create(tabId_old);
                        break;
                    case "SCREEN_STORE":
                        String tabId= "";
                        if(getIntent().hasExtra("PARAM_TAB_ID")) tabId = getIntent().getStringExtra("PARAM_TAB_ID");
                        fragment = StoreFragment.factory.newInstance(tab.getQuery(), tabId, false);
                        break;
                    case "SCREEN_PROFILE":
                        // The profile tab opens for the logged-in user's id, which comes from the
                        // presenter.
                        fragment = UserProfileFragment.factory.newInstance(getPresenter().getUser().getId(),"");
                        break;
                    default:
                        fragment = new EmptyFragment();
                }
            }

            // Fragments are registered under their screen name, and onBottomNavItemSelected
            // resolves pager positions by that name.
            tabPagerAdapter.addFragment(fragment, tab.getScreen());

            // Setup bottom navigation view
            if (menu.size() < 5) {
                // Only the first five tabs get menu items. A sixth tab still becomes a pager page
                // but has no bottom-bar item. Item ids come from TabScreen for the tab's screen.
                menu.add(0, AppConstants.TabScreen.getInstance(tab.getScreen()).getValue(), 0, tab.getName()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // Right after the add, a size of 1 means this is the first item, so only it gets
                // the selected image. For tabs HOME, BATCHES, CHATS, HOME loads its selected icon
                // and the other two load their plain icons.
                loadTabIcon(menu.size() == 1 ? tab.getSelectedImageUrl() : tab.getImageUrl(), AppConstants.TabScreen.getInstance(tab.getScreen()).getValue());

                // The badge position is the tab's list index. That index matches the menu position
                // here because items are added in tab order.
                if (ViewUtils.isHighlighted(tab.isHighlighted())) showTabBadge(tab);
            }
        }
        showNewBadges(tabs);

        viewPager.setAdapter(tabPagerAdapter);
        // Setting the offscreen limit to the page count keeps every tab fragment alive, which
        // refreshFragments and the getItem casts rely on.
        viewPager.setOffscreenPageLimit(tabPagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);

        setupPageListener();
        // Checks only the page current at build time. The fab is hidden for home, both store
        // screens and profile, and is left as it is otherwise.
        if (bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_HOME")
                || bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE") || bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE_OLD")||bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_PROFILE"))
            fab_home.hide();

        // Loads data now only for the current page, and only if it is attached; other pages load
        // when selected in onPageSelected. A page that is not a BaseFragment makes the cast throw,
        // and that exception is reported instead of crashing the activity.
        try {
            BaseFragment baseFragment = (BaseFragment) tabPagerAdapter.getItem(viewPager.getCurrentItem());
            if (baseFragment != null && baseFragment.isAdded())
                baseFragment.loadData();
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    /**
     * Shows a green badge on the menu item whose position equals the tab's index in bottomTabs.
     * That index has to be a valid menu position.
     */
    private void showTabBadge(BottomTabs tab) {
        int tabId = bottomTabs.indexOf(tab);
        Menu menu = bottomNavigationView.getMenu();
        BadgeDrawable badgeDrawable;
        badgeDrawable = bottomNavigationView.getOrCreateBadge(menu.getItem(tabId).getItemId());
        badgeDrawable.setVisible(true);
        badgeDrawable.setBackgroundColor(Color.GREEN);
    }

    /**
     * tabId is a pager position used as a menu position. Positions at or past the menu size have no
     * item and are ignored.
     */
    private void setBadgeVisible(int tabId, boolean visible) {
        if (tabId >= bottomNavigationView.getMenu().size()) return;
        int menuId = bottomNavigationView.getMenu().getItem(tabId).getItemId();
        bottomNavigationView.getOrCreateBadge(menuId).setVisible(visible);
        bottomNavigationView.getOrCreateBadge(menuId).setBackgroundColor(Color.GREEN);
    }

    @Override
    public void openPendingCategory() {
        // Acts as a one-shot flag on the application: it is cleared before CategoryActivity
        // starts, so repeated calls start nothing until the flag is set true again.
        if (((ValmeraApplication) getApplication()).enabledFlag) {
            ((ValmeraApplication) getApplication()).enabledFlag = false;
            startActivity(new Intent(getActivityContext(), CategoryActivity.class));
        }
    }

    /**
     * Every item with a non-empty icon URL gets its own inflated icon view appended to
     * dynamicIcon, with click routing and a possible coach mark. Items without an icon are
     * skipped, and a null or empty list adds nothing. Views from earlier calls are not removed.
     */
    @Override
    public void setupToolbarItems(ArrayList<ToolbarItem> toolbarItems) {

        if (toolbarItems != null && !toolbarItems.isEmpty()) {
            for (ToolbarItem toolbarItem : toolbarItems) {

                if (toolbarItem.getIconUrl() == null || toolbarItem.getIconUrl().isEmpty()) {
                    continue;
                }

                View view = LayoutInflater.from(this).inflate(R.layout.toolbar_image_item_layout, null);
                ImageView imageView = view.findViewById(R.id.toolbarImage);
                ImageUtils.loadImage(imageView, toolbarItem.getIconUrl());

                dynamicIcon.addView(view);
                // The lambda captures this loop's toolbarItem, so each icon routes its own
                // deeplink.
                imageView.setOnClickListener(view1 -> handleToolbarClick(toolbarItem, view1));

                showCoachMark(toolbarItem, imageView);
            }
        }
    }


    /**
     * Routes the deeplink first, then sends the app-version event only for
     * SCREEN_MARKETING_COLLATERAL. A null deeplink does nothing.
     */
    private void handleToolbarClick(ToolbarItem toolbarItem, View view) {

        if (toolbarItem.getDeeplink() != null) {
            DeeplinkRouter.instance.handleDeeplink(this, toolbarItem.getDeeplink(), null);
        }

        if (toolbarItem.getDeeplink() != null && toolbarItem.getDeeplink().getScreen() != null
                && toolbarItem.getDeeplink().getScreen().equals("SCREEN_MARKETING_COLLATERAL")) {
            sendAppVersionEvent();
        }
    }

    @Override
    public void shareApp(AppSharingData data) {
        // Attaches CleverTap data built from the milestone id, with null as the second argument,
        // before showing the dialog with this activity as the sharing listener.
        data.setCleverTapEventData(new CleverTapEventData(data.getMilestoneId(), null));
        AppSharingDialog.instance.showSharing(this, data, this).show();
    }

    /**
     * Only items with non-empty text and CTA and a positive visibility count pass the guard. The
     * count and date are a single pair in preferences rather than one per item, so every toolbar
     * icon draws on the same limit.
     */
    private void showCoachMark(ToolbarItem toolbarItem, ImageView whatsApp_icon_ImageView) {

        // check all necessary keys exist
        if ((toolbarItem.getCoachMark() != null)
                && (toolbarItem.getCoachMark().getCoachMarkText() != null && !toolbarItem.getCoachMark().getCoachMarkText().isEmpty())
                && (toolbarItem.getCoachMark().getCtaText() != null && !toolbarItem.getCoachMark().getCtaText().isEmpty())
                && (toolbarItem.getCoachMark().getVisibilityCount() != null && toolbarItem.getCoachMark().getVisibilityCount() != 0 && toolbarItem.getCoachMark().getVisibilityCount() > 0)) {

        } else {
            return;
        }

        // get current date
        Date currentDate = new Date();
        // dd/MM/yyyy gives a day-level string in the device's time zone. A later equality check
        // treats any different day as eligible.
        String currentDateString = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(currentDate);

        // Worked example with visibility count 3: on day 1 the count is 0, so the mark shows and
        // the count becomes 1. A second call the same day fails the date check. Day 2 brings the
        // count to 2 and day 3 brings it to 3. From then on 3 < 3 is false, and it never shows
        // again.
        if (preferenceHelper.getCoachMarkShownCount() == 0) {

            // coach mark shown for first time
            displayCoachMark(toolbarItem, whatsApp_icon_ImageView);

            Date dateCompare = new Date();
            // Uses the same format as currentDateString, so the saved value compares equal on the
            // same day.
            String dateCompareOne = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(dateCompare);

            preferenceHelper.setCoachMarkShownCount(preferenceHelper.getCoachMarkShownCount() + 1);
            preferenceHelper.setCoachMarkShownDate(dateCompareOne);

            Log.d("shown_counter", "shown :" + preferenceHelper.getCoachMarkShownCount());


        } else {

            // check limit & current date with saved date (so that it is shown at most once per day)

            if (preferenceHelper.getCoachMarkShownCount() < toolbarItem.getCoachMark().getVisibilityCount() && !preferenceHelper.getCoachMarkShownDate().equals(currentDateString)) {
                displayCoachMark(toolbarItem, whatsApp_icon_ImageView);
                preferenceHelper.setCoachMarkShownCount(preferenceHelper.getCoachMarkShownCount() + 1);
                preferenceHelper.setCoachMarkShownDate(currentDateString);
            }

        }
    }

    /**
     * Rechecks only for nulls, not for empty strings. The helper receives the visibility count and
     * preferences along with the anchor icon.
     */
    private void displayCoachMark(ToolbarItem toolbarItem, ImageView whatsApp_icon_ImageView) {

        // null check for toolbar item
        if (toolbarItem != null
                && toolbarItem.getCoachMark() != null
                && toolbarItem.getCoachMark().getCoachMarkText() != null
                && toolbarItem.getCoachMark().getCtaText() != null
                && toolbarItem.getCoachMark().getVisibilityCount() != null) {
            coachMarkHelper.show(
                    whatsApp_icon_ImageView,
                    toolbarItem.getCoachMark().getCoachMarkText(),
                    toolbarItem.getCoachMark().getCtaText(),
                    Gravity.BOTTOM,
                    preferenceHelper,
                    toolbarItem.getCoachMark().getVisibilityCount(),
                    HomeActivity.this
            );
        }

    }

    private void sendAppVersionEvent() {
        try {
            // The version value is a fixed string, not read from the package. Any failure is
            // reported instead of thrown.
            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("CT_APP_VERSION", "1.4.28.1");
            AnalyticsTracker2.instance.trackAppVersion(this, eventAttributes);
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    /**
     * setupTabs calls this after setAdapter, which must come first because the method may select a
     * tab. Each call adds another page listener.
     */
    public void setupPageListener() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // The previous tab's icon is reset while currentTabIndex still points at it. The
                // new tab's selected icon is loaded in onBottomNavItemSelected.
                loadTabIcon(bottomTabs.get(currentTabIndex).getImageUrl(), AppConstants.TabScreen.getInstance(bottomTabs.get(currentTabIndex).getScreen()).getValue());
                currentTabIndex = position;
                // Refreshes the batches, chats and timetable fragments on every page change, not
                // only the page just selected.
                refreshFragments();
                onTabChanged();
                // Assumes every page is a BaseFragment.
                BaseFragment baseFragment = (BaseFragment) tabPagerAdapter.getItem(position);

                presenter.isFabHidden();

                // Every page except the home fragment posts ActivityStateEvent(5); the home page
                // posts nothing.
                if (baseFragment instanceof HomeFragment) {

                } else {
                    ((ValmeraApplication) getActivityContext().getApplicationContext()).getCloudMessagingHandlerPrimary().post(
                            new ActivityStateEvent(5)
                    );
                }


                // Clears the badge on the newly selected tab. setBadgeVisible ignores positions
                // beyond the menu.
                setBadgeVisible(currentTabIndex, false);

                if (baseFragment instanceof BatchesListFragment) {
                    // The batches tab shows the fab only when the presenter reports it neither
                    // enabled nor hidden.
                    if (!presenter.isFabEnabled() && !presenter.isFabHidden())
                        fab_home.show();
                    else
                        fab_home.hide();
                    AnalyticsTracker2.instance.trackScreen(HomeActivity.this, "Batch nav Click");
                } else if (baseFragment instanceof ChatsListFragment) {
                    ((ChatsListFragment) baseFragment).onSelected();
                    fab_home.hide();
                    AnalyticsTracker2.instance.trackScreen(HomeActivity.this, "Chats nav Click");
                    onChatsTabSelected();
                } else if (baseFragment instanceof DashboardFragment) {
                    ((DashboardFragment) baseFragment).onSelected();
                    fab_home.hide();
                    AnalyticsTracker2.instance.trackScreen(HomeActivity.this, "Reports Nav Click");
                } else if (baseFragment instanceof HomeFragment) {
                    fab_home.hide();
                    AnalyticsTracker2.instance.trackScreen(HomeActivity.this, "Home nav Click");
                } else if (baseFragment instanceof StoreFragment) {
                    fab_home.hide();
                    AnalyticsTracker2.instance.trackScreen(HomeActivity.this, "Store nav Click");
                } else if (baseFragment instanceof VideoStoreFragment) {
                    fab_home.hide();
                } else if (baseFragment instanceof UserProfileFragment) {
                    fab_home.hide();
                } else if (baseFragment instanceof TimeTableFragment) {
                    fab_home.show();
                    AnalyticsTracker2.instance.trackScreen(HomeActivity.this, "Timetable nav Click");
                }
                // Loads data at most once per fragment: only when it is attached and has not
                // loaded yet.
                if (!baseFragment.isDataLoaded() && baseFragment.isAdded())
                    baseFragment.loadData();
            }
        });

        // Forced-tab navigation is posted to run later. A non-empty PARAM_BATCH_CODE extra is also
        // handed to the presenter.
        if (targetTabName != null) {
            selectTabAfterLayout();
            if (getIntent().hasExtra("PARAM_BATCH_CODE")) {
                String batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
                if (!TextUtils.isEmpty(batchCode)) {
                    presenter.handleBatchCode(batchCode);
                }
            }
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(item -> onBottomNavItemSelected(item));
    }

    /**
     * Maps the menu id to a TabScreen, then to a pager position by the name registered in
     * setupTabs, and smooth-scrolls there, which fires onPageSelected. The selected icon comes
     * from the first tab with that screen. Returning true lets the menu mark the item as selected.
     */
    private boolean onBottomNavItemSelected(MenuItem item) {
        HashMap<String, Object> analyticsMap = new HashMap<>();

        AppConstants.TabScreen _tabScreen = AppConstants.TabScreen.getInstance(item.getItemId());
        int position = tabPagerAdapter.getPosition(_tabScreen.getName());
        viewPager.setCurrentItem(position, true);

        for (BottomTabs bt : bottomTabs) {
            if (bt.getScreen() != null && bt.getScreen().equals(_tabScreen.getName())) {
                loadTabIcon(bt.getSelectedImageUrl(), item.getItemId());
                break;
            }
        }

        analyticsMap.put("tabName", _tabScreen.getName());
        AnalyticsTracker2.instance.trackTabSelected(this, analyticsMap);
        return true;
    }

    /**
     * Builds a SCREEN_BATCH_DETAILS deeplink from intent extras, with the tab defaulting to
     * OVERVIEW and a video id that may be null. Nothing happens when the batch code is empty.
     */
    private void openBatchDetailsDeeplink() {
        String batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
        String tabName = getIntent().getStringExtra("PARAM_BATCH_TAB_NAME");
        String videoId = getIntent().getStringExtra("PARAM_VIDEO_ID");

        if (TextUtils.isEmpty(tabName)) tabName = "OVERVIEW";

        if (!TextUtils.isEmpty(batchCode)) {
            DeeplinkModel deeplinkModel = new DeeplinkModel();
            deeplinkModel.setScreen("SCREEN_BATCH_DETAILS");
            deeplinkModel.setParamOne(batchCode);
            deeplinkModel.setParamTwo(tabName);
            deeplinkModel.setParamThree(videoId);

            DeeplinkRouter.instance.handleDeeplink(this, deeplinkModel, null);
        }
    }

    /**
     * Loads the icon as a bitmap sized by override(48). The menu item is looked up by id only when
     * the bitmap arrives, so an item that is gone by then is skipped.
     */
    private void loadTabIcon(String imageUrl, int menuItemId) {
        Glide.with(getBaseContext())
                .applyDefaultRequestOptions(new RequestOptions().override(48))
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null) {
                            if (bottomNavigationView.getMenu().findItem(menuItemId) != null)
                                bottomNavigationView.getMenu().findItem(menuItemId).setIcon(new BitmapDrawable(getResources(), resource));
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A null URL is not retried. The retry target has no failure handler, so a
                        // second failure leaves the current icon in place.
                        if (imageUrl == null) return;
                        // Retry the icon over plain HTTP when the HTTPS load fails
                        Glide.with(getBaseContext())
                                .asBitmap()
                                .load(imageUrl.replace("https://", "http://"))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null) {
                                            if (bottomNavigationView.getMenu().findItem(menuItemId) != null)
                                                bottomNavigationView.getMenu().findItem(menuItemId).setIcon(new BitmapDrawable(getResources(), resource));
                                        }
                                    }
                                });
                    }
                });
    }


    private void selectTabAfterLayout() {
        // Posting defers the selection until work already queued on the pager has run, so it acts
        // on the finished tabs and menu.
        viewPager.post(this::selectTabByScreen);
    }

    private void selectTabByScreen() {
        // An empty or unset tab list is reported and no tab is selected.
        if (bottomTabs == null || bottomTabs.isEmpty()) {
            ErrorLogger.report(new Exception("Error: Can't navigate to specific tab as tabs are empty"));
            return;
        }

        int tabIndex = -1;
        for (int i = 0; i < bottomTabs.size(); i++) {
            BottomTabs tab = bottomTabs.get(i);
            if (tab.getScreen() != null && tab.getScreen().equalsIgnoreCase(targetTabName)) {
                tabIndex = i;
                break;
            }
        }

        // Falls back from SCREEN_STORE to SCREEN_STORE_OLD. This loop has no break, so the last
        // matching tab wins.
        if (tabIndex == -1 && targetTabName.equalsIgnoreCase("SCREEN_STORE")) {
            for (int i = 0; i < bottomTabs.size(); i++) {
                BottomTabs tab = bottomTabs.get(i);
                if (tab.getScreen() != null && tab.getScreen().equalsIgnoreCase("SCREEN_STORE_OLD")) {
                    tabIndex = i;
                }
            }
        }

        // Only tabs that have a menu item can be selected. setSelectedItemId fires the navigation
        // listener, which moves the pager.
        if (tabIndex != -1 && tabIndex < bottomNavigationView.getMenu().size()) {
            bottomNavigationView.setSelectedItemId(AppConstants.TabScreen.getInstance(bottomTabs.get(tabIndex).getScreen()).getValue());
        }
    }

    @Override
    public void onProfileVisibilityChanged(boolean hide) {
        // Forwards the change only when the profile fragment is the current page.
        BaseFragment baseFragment = (BaseFragment) tabPagerAdapter.getItem(viewPager.getCurrentItem());
        if (baseFragment instanceof UserProfileFragment) ((UserProfileFragment) baseFragment).setFabHidden(hide);
    }

    @Override
    public void onProfileFieldUpdated(String key) {
        BaseFragment baseFragment = (BaseFragment) tabPagerAdapter.getItem(viewPager.getCurrentItem());
        if (baseFragment instanceof UserProfileFragment) ((UserProfileFragment) baseFragment).setUserName(key);
    }

    /**
     * A single try wraps the loop, so an exception in one fragment's refresh skips the fragments
     * after it.
     */
    public void refreshFragments() {
        try {
            for (int i = 0; i < tabPagerAdapter.getCount(); i++) {
                Fragment fragment = tabPagerAdapter.getItem(i);
                if (fragment instanceof BatchesListFragment) {
                    ((BatchesListFragment) fragment).refresh();
                } else if (fragment instanceof ChatsListFragment) {
                    ((ChatsListFragment) fragment).refresh();
                } else if (fragment instanceof TimeTableFragment) {
                    ((TimeTableFragment) fragment).refresh();
                }
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    @Override
    public void onAddButtonClicked() {
        try {
            HashMap<String, Object> analyticsMap = new HashMap<>();
            Fragment fragment = tabPagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof BatchesListFragment) {
                analyticsMap.put("fromScreen", "BATCHES");
                ((BatchesListFragment) fragment).onAddClicked();

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("ACTION", "Batch add icon click");
                AnalyticsManager.instance.trackEvent(hashMap, this);

            } else if (fragment instanceof TimeTableFragment) {
                analyticsMap.put("fromScreen", "TIMETABLE");
                ((TimeTableFragment) fragment).onAddClicked();
            } else if (fragment instanceof ChatsListFragment) {
                analyticsMap.put("fromScreen", "CHAT");
                ((ChatsListFragment) fragment).onAddClicked();
            } else if (fragment instanceof HomeFragment) {
                analyticsMap.put("fromScreen", "HOME");
            }
            AnalyticsTracker2.instance.trackAddClick(this, analyticsMap);
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    @Override
    public void handleNotificationIntent() {
        try {
            if (getIntent() != null) {
                targetTabName = getIntent().getStringExtra("PARAM_TAB_NAME");
                if (!TextUtils.isEmpty(targetTabName)) {
                    return;
                }
                String notificationType = getIntent().getStringExtra("type");
                if (notificationType != null) {
                    if (notificationType.equals(AppConstants.NotificationType.BATCH_REQUEST.getValue())) {
                        // optString returns an empty string when batchCode is missing. The target
                        // tab becomes StudentsFragment.TAG.
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        targetTabName = StudentsFragment.TAG;
                    } else if (notificationType.equals(AppConstants.NotificationType.SMS_REMINDER.getValue())) {
                        handleSmsReminder();
                    } else if (notificationType.equals(AppConstants.NotificationType.FEES_PAID_ONLINE.getValue())) {
                        handleFeesPaidOnline();
                    } else if (notificationType.equals(AppConstants.NotificationType.PREMIUM_EXPIRY_REMIND.getValue())) {
                        drawer_layout.openDrawer(3);
                    } else if (notificationType.equals(AppConstants.NotificationType.HELP_SUPPORT.getValue())) {
                        Intercom.client().displayMessenger();
                    } else if (notificationType.equals(AppConstants.NotificationType.HELP_SUPPORT_CHAT.getValue())) {
                        Intercom.client().displayMessageComposer("");
                    } else if (notificationType.equals(AppConstants.MessageType.NEW_MESSAGE.getValue())) {
                        // The message reaches ChatsListFragment only if the chats fragment is
                        // created after this point.
                        pendingMessage = getIntent().getParcelableExtra("param_message");
                        targetTabName = AppConstants.ScreenName.CHATS.getValue();
                    } else if (notificationType.equals(AppConstants.NotificationType.NEW_SIGN_UP.getValue())) {
                        handleNewSignUp();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.log("Handle notification ERROR : ");
            ErrorLogger.report(e);
        }
    }

    /** What a tutor without premium sees when the router opens a premium screen: the upgrade offer. */
    public void showPremiumDialog() {
        new co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment().show(getSupportFragmentManager(), co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment.TAG);
    }

    @Override
    public HomePresenter<showChatUnread> getPresenter() {
        // Exposes the injected presenter to the base class and fragments.
        return presenter;
    }

    @Override
    public boolean isChatsTabSelected() {
        // Decided by the type of the current page's fragment, not by the menu selection.
        BaseFragment baseFragment = (BaseFragment) tabPagerAdapter.getItem(viewPager.getCurrentItem());
        return baseFragment instanceof ChatsListFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("OUTDATE resume");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getCloudMessagingHandlerPrimary().post(
                new ActivityStateEvent(3)
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("OUTDATE stop");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getCloudMessagingHandlerPrimary().post(
                new ActivityStateEvent(2)
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("OUTDATE pause");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getCloudMessagingHandlerPrimary().post(
                new ActivityStateEvent(1)
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("OUTDATE destroy");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getCloudMessagingHandlerPrimary().post(
                new ActivityStateEvent(1)
        );
    }

    @Override
    public void showSurvey(final String surveyMonkeyHash) {
        if (surveyMonkeyHash == null || surveyMonkeyHash.trim().isEmpty())
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (presenter.isSurveyEnabled(surveyMonkeyHash)) {
                fetchSurvey(surveyMonkeyHash);
            }
        }
    }

    private void fetchSurvey(String surveyMonkeyHash) {
        // The request URL combines the hash with the custom variables from buildSurveyParams. The
        // anonymous subclass receives its result in onPostExecute as a JSONObject.
        String url = com.surveymonkey.surveymonkeyandroidsdk.b.b.i(surveyMonkeyHash, buildSurveyParams());

        new com.surveymonkey.surveymonkeyandroidsdk.a.c() {
            @Override
            protected void onPostExecute(Object o) {
                parseSurveyResponse((JSONObject) o);
            }

            protected void parseSurveyResponse(JSONObject result) {
                try {
                    if (result != null) {
                        JSONObject surveyStatus = result.getJSONObject("survey_status");
                        String html = result.getString("html");

                        // An open collector stores the feedback fragment in the static
                        // ValmeraApplication field and then starts SMSurveyActivity with the hash.
                        // A closed collector or a null result clears that field.
                        if (!surveyStatus.getBoolean("collector_closed")) {
                            ValmeraApplication.feedbackFragment = SMFeedbackFragment.n(url, html, true);
                            startActivity(new Intent(HomeActivity.this, SMSurveyActivity.class).putExtra("PARAM_SURVEY_MONKEY_HASH", surveyMonkeyHash));
                        } else {
                            ValmeraApplication.feedbackFragment = null;
                        }
                    } else {
                        ValmeraApplication.feedbackFragment = null;
                    }
                } catch (JSONException e) {
                    // A JSON error is only printed, and the static feedbackFragment keeps whatever
                    // it held before.
                    e.printStackTrace();
                }
            }
        }.execute(url);
    }

    /**
     * Each field sits in its own try, so a failure such as a null user or a short mobile number
     * drops only that key. The other keys are still returned.
     */
    private JSONObject buildSurveyParams() {
        UserBaseModel user = null;
        try {
            user = presenter.getUser();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject customVars = new JSONObject();

        try {
            customVars.put("userId", String.valueOf(user.getId()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            customVars.put("email", String.valueOf(user.getEmail()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            customVars.put("orgCode", presenter.getOrganization().getOrgCode());
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            customVars.put("orgId", String.valueOf(presenter.getOrganization().getOrgId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Premium status is sent as the string 1 or 0.
            customVars.put("isTutorPremium", String.valueOf(presenter.isTutorPremium() ? 1 : 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String userType;
            // Type 1 maps to STUDENT, 2 to PARENT, and any other value, for example 3, to TUTOR.
            switch (user.getType()) {
                case 1:
                    userType = "STUDENT";
                    break;
                case 2:
                    userType = "PARENT";
                    break;
                default:
                    userType = "TUTOR";
            }
            customVars.put("userType", userType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Strip the 3-character country code prefix
            customVars.put("phoneNo", user.getMobile().substring(3));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customVars;
    }

    @Override
    public void refreshHomeData() {
        // Delegates straight to the presenter.
        presenter.refreshData();
    }

    @Override
    public ArrayList<BottomTabs> getTabs() {
        // Returns the same list setupTabs stored, or null before tabs are built.
        return bottomTabs;
    }

    public void showUpgradePro() {
        // Shows the same upgrade dialog, under the same tag, as showPremiumDialog.
        new UpgradeProTutorFragment().show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);
    }

    @Override
    public void onProfileUpdated() {
        refreshProfile();
    }

    @Override
    public void onSocketEvent(GlobalSocketEvent event) {
        super.onSocketEvent(event);
        if (event.getContext() != null && event.getContext().equalsIgnoreCase("chat")) {
            if (event.getType() != null && event.getType().equalsIgnoreCase("message")) {

                int chatsTabIndex = getTabIndex("SCREEN_CHATS", bottomTabs);
                if (!ViewUtils.isValidIndex(chatsTabIndex)) return;
                if (chatsTabIndex != currentTabIndex) setBadgeVisible(chatsTabIndex, true);
            }
        }
    }

    @Override
    public Permission[] getFeatureFlags(String... flags) {
        return presenter.getPermissions(flags);
    }

    @Override
    public OrganizationDetails getOrganizationDetails() {
        return presenter.getOrganization();
    }

    @Override
    public void onNotificationTarget(int i, String batchCode) {
        if (i == 0) openBatchDetailsDeeplink();
        else {
            targetTabName = "SCREEN_HOME";
            selectTabAfterLayout();
        }
    }
}
