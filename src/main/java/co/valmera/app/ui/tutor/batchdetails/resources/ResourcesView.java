package co.valmera.app.ui.tutor.batchdetails.resources;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.ui.base.MvpPresenter2;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import java.util.ArrayList;

/**
 * Presenter contract for the resources screen, bound to a view of type ResourcesMvpView.
 */
public interface ResourcesView<V extends ResourcesMvpView> extends MvpPresenter2<V> {

    /**
     * The adapter shows "No tags added" when this returns null or an empty string.
     */
    String getTagsText(ArrayList<NameId> tags);

    void onSortSelected(int sortType);

    void onFilterSelected(int filterType);

    default int getSortType() { return ResourcesAdapter.SortType.RECENTLY_ADDED.getValue(); }

    boolean canEditBatch();

    boolean canDeleteBatch();

    boolean isBatchActive();

    boolean isItemHidden(int pos);

    void setItemHidden(int position, boolean itemHidden);

    void setItemActive(int position, boolean itemActive);

    /**
     * Takes the item count and the filter label for the header.
     */
    void setHeaderText(int itemCount, String filterText);

    int getBatchId();

    void onTabSelected(int position);

    void openAddFolder();

    BatchBaseModel getBatch();

    AppSharingData getSharingData();

    void showShareDialog(String title, String source, String description, String imagePath);

    /**
     * The adapter calls this only for non-empty durations and only for items that are not live.
     */
    String formatDuration(String duration);

    void setRefreshing(boolean needToRefresh);

    void showConfirmDialog(String title, String desc, String successBtn);

    void showInfoDialog(String title, String desc, String successBtn);

    void refreshList();

    void setBatch(BatchBaseModel model);

    BatchCoownerSettings getCoownerSettings();

    void setCoownerSettings(BatchCoownerSettings coownerSettings);

    int getPendingCount();

    /** Whether a video's options menu is offered: to tutors. */
    default boolean canShowOptions() {
        return isTutor();
    }

    default boolean shouldShowVideoOptions() {
        return canShowOptions();
    }

    boolean isGuest();

    boolean isParent();

    /** The org's admin: a tutor who is not one of its faculty. */
    boolean isAdmin();

    co.valmera.app.data.model.login_signup_otp.OrganizationDetails getOrgDetails();

    ArrayList<co.valmera.app.data.model.jwplayer.HelpVideoData> getHelpVideos();

    /** Each named org feature, granted when the org has it on. */
    permission.status.Permission[] checkPermissionStatus(String... permissions);

    /** The id of the video last shared. */
    Integer getVideoId();

    void trackVideoShare(int videoId);
}
