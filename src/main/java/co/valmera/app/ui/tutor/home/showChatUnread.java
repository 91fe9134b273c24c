/*
 * The view contract HomePresenter needs. The presenter reads getTabs to decide whether to reload,
 * and after the bottom-tabs reply it calls setupTabs, setupToolbarItems and openPendingCategory in
 * that order. It calls showSurvey and onNotificationTarget from their own requests.
 * saveBlockedPackages forwards by default to onBlockedPackagesFetched, so implementers handle
 * blocked packages under that name.
 */
package co.valmera.app.ui.tutor.home;

import java.util.ArrayList;

import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.base.MvpView;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

/**
 * The tutor home as its HomePresenter drives it: the tabs and toolbar the org gives, the pending
 * notification or category to open, the survey, and whether the chats tab is showing.
 */
public interface showChatUnread extends MvpView {

    void handleNotificationIntent();

    void setupTabs(ArrayList<BottomTabs> tabs, FixedModel fixedModel);

    void setupToolbarItems(ArrayList<ToolbarItem> toolbarItems);

    void openPendingCategory();

    void shareApp(AppSharingData data);

    void showSurvey(String surveyMonkeyHash);

    /** A batch code's check: 0 the batch opens, else the server's error code (404 no such batch). */
    void onNotificationTarget(int i, String batchCode);

    /**
     * HomePresenter.refreshData loads again only while this returns null.
     */
    ArrayList<BottomTabs> getTabs();

    boolean isChatsTabSelected();

    HomePresenter<?> getPresenter();

    void onBlockedPackagesFetched(ArrayList<String> blockedPackages);

    default void saveBlockedPackages(ArrayList<String> packages) {
        onBlockedPackagesFetched(packages);
    }
}
