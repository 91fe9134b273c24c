/*
 * Shows the folders and videos of one batch, or of the free-resources area when
 * presenter.isBatchActive() is true, and turns user actions into dialogs, launched screens and
 * presenter calls. onViewReady copies the fragment arguments into the presenter, then sets up
 * sort, search, help video and the adapter. loadResources picks a presenter request from the batch
 * and the user's role, and the presenter answers through showFreeResources or showResources, which
 * fill the adapters and switch between the list and the empty state. The shared fields
 * searchQuery, sortOrder and tags shape every request, and setDeleteSuccess is the one path that
 * clears the list and loads it again after any change. The host activity must implement
 * OnResourcesInteractionListener, and most actions run only while its isHostActive() returns true.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.analytics.AnalyticsManager;
import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.data.analytics.AnalyticsTracker2;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.freeresources.FolderModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel;
import co.valmera.app.data.model.resources.ResourceItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.appSharability.AppSharabilityActivity;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.appSharability.data.CleverTapEventData;
import co.valmera.app.ui.common.appSharability.dialog.AppSharingDialog;
import co.valmera.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.common.utils.ConfirmDialog;
import co.valmera.app.ui.common.utils.ConfirmDialog2;
import co.valmera.app.ui.common.utils.listeners.ConfirmActionListener;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.EngagementTracker;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ShareUtils;
import co.valmera.app.utils.events.BatchCodeUpdatedEvent;
import co.valmera.edut.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.survicate.surveys.Survicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import permission.status.Permission;

/**
 * Implements the adapter's action callbacks itself, but setupAdapter hands guests a separate
 * callback, so these overrides run only for signed-in users.
 */
public class ResourcesFragment extends BaseFragment implements AppSharabilityActivity, ResourceAdapter.ResourceActionListener,ResourcesMvpView {

    /**
     * Set in onAttach and cleared in onDestroy; the action handlers call it without a null check,
     * so they rely on the fragment being attached.
     */
    private OnResourcesInteractionListener listener;
    /**
     * Holds the subscription to the application's cloud messaging stream; onDestroy disposes it.
     */
    private io.reactivex.disposables.Disposable eventDisposable;
    public static final String TAG = "ResourcesFragment";
    /**
     * Injected in initViews and attached to this view there, so it must not be used before
     * onCreateView has run; onDestroy detaches it.
     */
    @Inject
    ResourcesView<ResourcesMvpView> presenter;
    private PopupMenu sortMenu;

    /**
     * This adapter is the one set on recycler_view and receives the folders and videos from
     * showFreeResources.
     */
    private ResourceAdapter resourceAdapter;
    /**
     * Receives the accumulated items from showResources and forwards its play, delete and toggle
     * taps to the same callback as resourceAdapter.
     */
    private ResourcesAdapter itemsAdapter;
    /**
     * First help video whose type matches the batch-material type, or null if no entry matched.
     */
    private HelpVideoData helpVideo = null;
    /**
     * Tags with their selection flags; the tag selector result replaces the list wholesale, and
     * mergeTags rebuilds it from the server list.
     */
    private ArrayList<NameId> tags = new ArrayList<>();
    /**
     * Recomputed from the tag selector result; drives the filter icon and whether the empty state
     * still shows the total count.
     */
    private boolean filterApplied = false;
    private int pageNumber = 0;

    @BindView(R.id.recycler_view)
    RecyclerView recycler_view;
    @BindView(R.id.nested_scroll_view)
    NestedScrollView nestedScrollView;
    @BindView(R.id.tv_header_text)
    TextView tv_header_text;
    @BindView(R.id.iv_filter)
    ImageView iv_filter;
    @BindView(R.id.layout_header)
    View layout_header;
    @BindView(R.id.layout_section)
    View layout_section;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.ll_help_videos)
    LinearLayout ll_help_videos;
    @BindView(R.id.tv_heading)
    TextView tv_heading;
    @BindView(R.id.ll_sort_type)
    LinearLayout ll_sort_type;
    @BindView(R.id.ll_resource_parent)
    View ll_resource_parent;
    @BindView(R.id.ll_no_resources)
    View ll_no_resources;
    @BindView(R.id.layout_search)
    LinearLayout layout_search;
    @BindView(R.id.search_view)
    SearchView search_view;
    @BindView(R.id.tv_search)
    TextView tv_search;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_empty_sub_msg)
    TextView tv_empty_sub_msg;
    @BindView(R.id.button_add_resource)
    Button button_add_resource;
    @BindView(R.id.tv_sort_type)
    TextView tv_sort_type;
    @BindView(R.id.common_search_view)
    LinearLayout common_search_view;

    @BindView(R.id.tv_filter)
    TextView tv_filter;

    @BindView(R.id.ll_filter)
    LinearLayout ll_filter;


    /**
     * True only for the parent role, set in onViewReady; loadResources then sends no request and
     * just hides the spinner.
     */
    private Boolean isChildAccount=false;

    /**
     * Last debounced search text; null until the first text change, and an empty string after the
     * field is cleared.
     */
    private String searchQuery = null;
    /**
     * Set to the created-at value in onViewReady and changed only by the sort menu; passed with
     * every request that takes a sort order.
     */
    private String sortOrder = null;
    /**
     * Receives each keystroke from the search view; setupSearch debounces it before a reload runs.
     */
    private io.reactivex.subjects.PublishSubject<String> searchSubject = null;
    private io.reactivex.disposables.CompositeDisposable searchDisposable = null;

    //presenter.isBatchActive() -> FreeResources
    private co.valmera.app.data.model.batch.list.BatchCoownerSettings coownerSettings;

    /**
     * Pages passed to showResources are appended here; setDeleteSuccess clears it, and it is
     * created when the first page arrives.
     */
    private ArrayList<ResourceItem> resourceItems;

    /**
     * Built once by getGuestCallback and reused on later calls.
     */
    private ResourceAdapter.ResourceActionListener guestCallback;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ResourcesFragment.
     */
    public static ResourcesFragment newInstance(BatchBaseModel batchDetails, BatchCoownerSettings batchCoownerSettings, boolean freeResource,int filterId) {
        ResourcesFragment fragment = new ResourcesFragment();
        // onViewReady reads back these exact keys, so a renamed key silently yields null, false or
        // the -1 default.
        Bundle args = new Bundle();
        args.putParcelable("param_batch_details", batchDetails);
        args.putParcelable("param_coowner_settings", batchCoownerSettings);
        args.putBoolean("PARAM_FREE_RESOURCE", freeResource);
        args.putInt("PARAM_ID",filterId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_resources, container, false);

        initViews(root);
        return root;
    }

    private void initViews(View root) {
        // Views are bound and the presenter injected and attached before anything else, since
        // setupUI and every later handler use both.
        setUnBinder(ButterKnife.bind(this, root));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        setupUI((ViewGroup) root);

    }

    @Override
    protected void onViewReady(View view) {
        // The batch is set first because the role and mode checks below query the presenter. The
        // free-resource flag goes through presenter.setRefreshing.
        presenter.setBatch(getArguments().getParcelable("param_batch_details"));
        presenter.setRefreshing(getArguments().getBoolean("PARAM_FREE_RESOURCE"));
       // A missing filter id falls back to -1 before it reaches the presenter.
       int filterId= getArguments().getInt("PARAM_ID", -1);
        presenter.onFilterSelected(filterId);

        coownerSettings = getArguments().getParcelable("param_coowner_settings");
        presenter.setCoownerSettings(coownerSettings);


        tv_sort_type.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.colorSecondaryText));
        setupSortMenu();
        setupSearch();

        // In free-resources mode only a tutor who is also an admin sees the add header; in batch
        // mode any tutor does. For example, a non-admin tutor sees it in a batch but not in free
        // resources.
        if (presenter.isBatchActive() ? presenter.isTutor() && presenter.isAdmin() : presenter.isTutor()) {
            tv_empty_sub_msg.setVisibility(View.VISIBLE);
            layout_header.setVisibility(View.VISIBLE);

        } else {
            // Parents get a fixed message instead of the list. Setting isChildAccount here keeps
            // loadResources from requesting anything.
            if(presenter.isParent()){
                ll_no_resources.setVisibility(View.VISIBLE);
                layout_section.setVisibility(View.GONE);
                common_search_view.setVisibility(View.GONE);
                tv_title.setText("This will only be accessible by your \n child's account");
                isChildAccount=true;
            }
            tv_empty_sub_msg.setVisibility(View.GONE);
            layout_header.setVisibility(View.GONE);

        }

        if (!presenter.isBatchActive()) {
            // This local lookup inside the header shadows the bound field of the same name and
            // sets the batch-mode hint text.
            TextView tv_header_text = layout_header.findViewById(R.id.tv_header_text);
            tv_header_text.setText("File will be visible to all the students in batch");
        }
        setupHelpVideos();
        // Turning off the recycler's own nested scrolling lets the NestedScrollView do all
        // scrolling, which the bottom-reached listener below depends on.
        ViewCompat.setNestedScrollingEnabled(recycler_view, false);
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(this::onScrollBottomReached);
        swipe_refresh_layout.setOnRefreshListener(this::onRefreshRequested);

        // The default sort is created-at, matching the "Recent" label shown for free resources.
        sortOrder = AppConstants.SortType.CREATED_AT.getValue();
        tv_heading.setText("Total");

        // Free resources offer the sort menu; batch mode offers the tag filter instead.
        if(presenter.isBatchActive()){
            ll_sort_type.setVisibility(View.VISIBLE);
            tv_sort_type.setText("Recent");
        }else{
            ll_filter.setVisibility(View.VISIBLE);
        }

        subscribeToEvents();

        // The adapter is created before the host is notified, because the results of loadResources
        // are written into resourceAdapter.
        setupAdapter();

        if (null != listener)
            listener.onFragmentReady();
    }

    /**
     * scrollDiff is the recycler's bottom minus the visible bottom edge. For example, bottom 2400,
     * viewport 1800 and scrollY 600 give 0, meaning the end of the list is exactly in view. It
     * then calls loadResources without clearing, so new results are added to what is shown.
     */
    private void onScrollBottomReached() {
        final int scrollViewHeight = nestedScrollView.getHeight();
        View vw = nestedScrollView.findViewById(R.id.recycler_view);
        final int scrollDiff = (vw.getBottom() - (scrollViewHeight + nestedScrollView.getScrollY()));
        if (scrollDiff == 0) {
            if (!presenter.canDeleteBatch() && presenter.canEditBatch())
                loadResources();
        }
    }

    /**
     * isLoading is true while the swipe layout is not in its refreshing state, and only then does
     * a pull clear the list and reload.
     */
    private void onRefreshRequested() {
        if (!isLoading())
            setDeleteSuccess(true);
    }

    @OnClick
    public void onFilterClick(){
        presenter.openAddFolder();
    }
    /**
     * When the presenter returns no help-video list, nothing here runs, not even the click
     * listener. Otherwise the row shows only for tutors and only when a matching video was found.
     */
    private void setupHelpVideos() {
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData helpVideoData : presenter.getHelpVideos()) {
                if (helpVideoData != null) {
                    if (helpVideoData.getType().equals(AppConstants.HelpVideoType.ADD_BATCH_MATERIAL.getValue())) {
                        helpVideo = helpVideoData;
                        break;
                    }
                }
            }
            if (helpVideo != null && presenter.isTutor()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView textView = ll_help_videos.findViewById(R.id.tv_help_text);
                textView.setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }
            // The click listener is set even when the row is hidden, and it opens whatever
            // helpVideo holds.
            ll_help_videos.setOnClickListener(this::onHelpVideoClick);
        }
    }

    private void onHelpVideoClick(View view) {
        DeeplinkRouter.INSTANCE.openHelpVideo(getActivity(), helpVideo);
    }

    /**
     * The subscription returned by subscribe replaces the CompositeDisposable created just before
     * it, and onDestroy disposes that subscription.
     */
    private void subscribeToEvents() {
        eventDisposable = new io.reactivex.disposables.CompositeDisposable();
        eventDisposable = ((ValmeraApplication) requireActivity().getApplicationContext()).getCloudMessagingHandlerPrimary().toObservable()
                .subscribe(this::onEventReceived);
    }

    /**
     * Only batch-code updates in batch mode are handled. The new code is written into the
     * presenter's batch, so later getBatchCode, logging and folder screens use it.
     */
    private void onEventReceived(Object event) throws Exception {
        if (event instanceof BatchCodeUpdatedEvent) {
            if (!presenter.isBatchActive()) {
                BatchBaseModel batch = presenter.getBatch();
                batch.setBatchCode(((BatchCodeUpdatedEvent) event).getBatchCode());
                presenter.setBatch(batch);
            }
        }
    }

    /**
     * Confirming logs the deletion in batch mode, then passes the item id to
     * presenter.onSortSelected. Cancel does nothing.
     */
    private void confirmDeleteVideo(ResourceItem item) {
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(requireContext(), 4, R.drawable.ic_delete_dialog, "Delete Video ?", "Are you sure want to delete the video ?",
                "YES, DELETE", new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int tabPosition) {
                if (!presenter.isBatchActive()) {
                    logBatchEvent("Batch video deleted", getBatchCode());
                }
                presenter.onSortSelected(item.getId());
            }

            @Override
            public void onNegativeClick(int tabPosition) {

            }
        }, true, "CANCEL", true);
        confirmDialog.show();
    }

    /**
     * A video counts as active when its hidden flag equals NO. Confirming passes the opposite to
     * setItemHidden, so an active video is sent hidden = true and an inactive one hidden = false.
     */
    private void showVideoStatusDialog(ResourceItem item) {
        boolean isActive = false;
        if (item.getIsHidden() == AppConstants.YesNo.NO.getValue()) {
            isActive = true;
        }
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance("Cancel",
                isActive ? "Make InActive" : "Make Active",
                isActive ? "Make Video Inactive?" : "Make Video Active?",
                isActive ? "Video won't be visible to any student in the batch"
                        : "Video will be visible to all students in the batch?");
        // Copied into a final local so the anonymous listener below can read it.
        final boolean finalIsActive = isActive;
        confirmDialog.setListener(new ConfirmActionListener() {
            @Override
            public void onCancelClick() {
                confirmDialog.dismiss();
                // Cancel Button
            }

            @Override
            public void onConfirmClick() {
                presenter.setItemHidden(item.getId(), !finalIsActive);
                confirmDialog.dismiss();
                // Make Active/Inactive Button
            }
        });
        confirmDialog.show(getChildFragmentManager(), ConfirmDialog.TAG);
    }

    /**
     * The common reload path: drop the accumulated items, optionally empty the visible adapter,
     * let the presenter refresh, then request again. Sort, search, tag, add, edit and status
     * changes all come through here with true.
     */
    @Override
    public void setDeleteSuccess(boolean deleteSuccess) {
        if (resourceItems != null) {
            resourceItems.clear();
        }
        if (deleteSuccess) {
            resourceAdapter.clearItems();
        }
        presenter.refreshList();
        loadResources();
    }

    /** The batch page loads a tab's data when the tab is first shown: here, the resources. */
    @Override
    public void loadData() {
        loadResources();
    }

    /**
     * Picks one of three presenter requests. Without a batch it calls showConfirmDialog with tags,
     * query and sort. A tutor gets showShareDialog with the batch code. Other non-child users get
     * showInfoDialog, which takes no sort order. A child account sends nothing and only hides the
     * spinner.
     */
    @Override
    public void loadResources() {
        // Reports the screen to Survicate on every load, including refreshes and bottom-of-list
        // loads.
        Survicate.enterScreen("SCREEN_REPORTS");
        if (presenter.getBatch() == null) {
            presenter.showConfirmDialog(getSelectedTagIds(), searchQuery, sortOrder);
        } else if (presenter.isTutor()) {
            presenter.showShareDialog(presenter.getBatch().getBatchCode(), getSelectedTagIds(), searchQuery, sortOrder);
        } else {
            if(!isChildAccount) {
                presenter.showInfoDialog(presenter.getBatch().getBatchCode(), getSelectedTagIds(), searchQuery);
            } else{
                hideLoading();
            }
        }
        // Marked loaded on every branch, including the child-account branch that sent no request.
        setViewLoaded(true);
    }

    /**
     * Appends the page to resourceItems and hands the whole list to itemsAdapter with the sort
     * type.
     */
    @Override
    public void showResources(ArrayList<ResourceItem> items, int sortType) {
        if (resourceItems == null) {
            resourceItems = new ArrayList<>();
        }
        resourceItems.addAll(items);
        itemsAdapter.setSortType(sortType);
        itemsAdapter.setResourceItems(resourceItems);
        if (presenter.isBatchActive() ? presenter.isTutor() && presenter.isAdmin() : presenter.isTutor()) {
            layout_header.setVisibility(View.VISIBLE);
        } else {
            layout_header.setVisibility(View.GONE);
        }

        // The empty state depends on role: tutors need at least 3 adapter items, others at least
        // 2, unless the adapter allows managing. For example, a tutor with 2 items and no manage
        // rights sees the empty view.
        if (presenter.isTutor()) {
            if (itemsAdapter.getItemCount() < 3 && !itemsAdapter.isCanManage()) {
                ll_no_resources.setVisibility(View.VISIBLE);
                ll_resource_parent.setVisibility(View.GONE);
                common_search_view.setVisibility(View.GONE);
                search_view.setVisibility(View.GONE);
            } else {
                ll_no_resources.setVisibility(View.GONE);
                ll_resource_parent.setVisibility(View.VISIBLE);
                common_search_view.setVisibility(View.VISIBLE);
                search_view.setVisibility(View.VISIBLE);
            }
        } else {
            if (itemsAdapter.getItemCount() < 2 && !itemsAdapter.isCanManage()) {
                ll_no_resources.setVisibility(View.VISIBLE);
                ll_resource_parent.setVisibility(View.GONE);
                common_search_view.setVisibility(View.GONE);
                search_view.setVisibility(View.GONE);
            } else {
                ll_no_resources.setVisibility(View.GONE);
                ll_resource_parent.setVisibility(View.VISIBLE);
                common_search_view.setVisibility(View.VISIBLE);
                search_view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Public entry for the host to open the same add sheet as the add button.
     */
    public void onAddOptionsRequested() {
        showAddOptions();
    }

    private void logBatchVideoAdded() {
        AppConstants.logEvent("Batch video added");
        AppConstants.logAppEvent(getContext(), "Batch video added");
    }

    /**
     * Results come from the add-video screen (4400), the tag selector (1234) and the new or edit
     * folder screen (123). The folder details screen's 456 is not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4400) {
            if (resultCode == Activity.RESULT_OK) {
                if (!presenter.isBatchActive()) {
                    logBatchVideoAdded();
                }
                setDeleteSuccess(true);
                // Read after the reload has started; the sharing dialog opens only when the add
                // screen returned sharing data.
                AppSharingData sharingData = data.getParcelableExtra("SHAREABILITY_DIALOG_DATA");
                if (sharingData != null) {
                    CleverTapEventData cleverTapEventData = new CleverTapEventData("BATCH_VIDEO_ADDED", null);
                    sharingData.setCleverTapEventData(cleverTapEventData);
                    showSharingDialog(sharingData);
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {

                // The selector's list replaces the tags wholesale, so the reload just below
                // already sends the new selection through getSelectedTagIds.
                tags = data.getParcelableArrayListExtra("PARAM_ITEMS");
                setTags(tags);
                setDeleteSuccess(true);
                // filterApplied becomes true if at least one returned tag is selected, and that
                // picks the dotted or outline filter icon.
                filterApplied = false;
                for (NameId tag : tags) {
                    if (tag.isSelected()) {
                        filterApplied = true;
                        break;
                    }
                }

                if(filterApplied){
                    iv_filter.setBackgroundResource(R.drawable.ic_filter_green_dot_color_stroke);
                }else{
                    iv_filter.setBackgroundResource(R.drawable.ic_filter_outline);
                }
            }
        }

        else if(requestCode == 123){
            setDeleteSuccess(true);
        }
    }

    private void showSharingDialog(AppSharingData sharingData) {
        AppSharingDialog.Companion.create(requireContext(), sharingData, this).show();
    }

    @Override
    public void showLoading() {
        swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        swipe_refresh_layout.setRefreshing(false);
    }

    /**
     * Returns false when the swipe layout is not bound, and otherwise returns true only while no
     * refresh spinner shows.
     */
    @Override
    public boolean isLoading() {
        return swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return getHostActivity();
    }

    /**
     * The host must implement OnResourcesInteractionListener; any other context throws at attach
     * time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResourcesFragment.OnResourcesInteractionListener) {
            listener = (ResourcesFragment.OnResourcesInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isGranted) {
        // Only a denied permission produces feedback; a granted one does nothing here.
        if (!isGranted)
            showToast("Storage permission required for viewing Announcements !!");
    }

    /**
     * Returns true in free-resources mode, when presenter.isItemHidden returns true for the batch
     * owner id, or when the co-owner's resource-management flag is YES. The first check
     * short-circuits, so the batch is not read in free-resources mode.
     */
    private boolean hasEditPermission() {
        return presenter.isBatchActive() || presenter.isItemHidden(presenter.getBatch().getOwnerId()) || coownerSettings.getResourceManagementPermission() == AppConstants.YesNo.YES.getValue();
    }

    /**
     * Returns null when there is no listener or no tags. Returns an empty string when tags exist
     * but none is selected. Otherwise it returns the selected ids joined by commas, so selected
     * ids 4 and 9 give "4,9".
     */
    private String getSelectedTagIds() {
        String selectedTags = null;
        if (listener != null && tags != null && tags.size() > 0) {
            NameId tag;
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < tags.size(); i++) {
                tag = tags.get(i);
                if (tag.isSelected()) {
                    if (stringBuilder.length() == 0) {
                        stringBuilder.append(tag.getId());
                    } else {
                        stringBuilder.append(",");
                        stringBuilder.append(tag.getId());
                    }
                }
            }
            selectedTags = stringBuilder.toString();
        }
        return selectedTags;
    }

    @Override
    public void showTags(ArrayList<NameId> tags) {
        mergeTags(tags);
        openTagSelector();
    }

    @Override
    public void setActiveStatus(boolean isActive) {
        if (isActive)
            showToast("Successfully made Active");
        else
            showToast("Successfully made Inactive");

        if (isActive) {
            if (!presenter.isBatchActive()) {
                logBatchEvent("Batch video active", getBatchCode());
            }
            AppConstants.logEvent("Batch video active");
            AppConstants.logAppEvent(getContext(), "Batch video active");
        } else {
            if (!presenter.isBatchActive()) {
                logBatchEvent("Batch video inactive", getBatchCode());
            }
            AppConstants.logEvent("Batch video inactive");
            AppConstants.logAppEvent(getContext(), "Batch video inactive");
        }

        setDeleteSuccess(true);
    }

    @Override
    public void showFreeResources(FreeResourceV2ApiModel freeResourceV2ApiModel) {
        if(freeResourceV2ApiModel != null && freeResourceV2ApiModel.getData() != null && freeResourceV2ApiModel.getData().getFolders() != null){
            ArrayList<FolderModel> folderModels = freeResourceV2ApiModel.getData().getFolders();
            resourceAdapter.addFolders(folderModels, searchQuery);
        }
        if(freeResourceV2ApiModel != null && freeResourceV2ApiModel.getData() != null && freeResourceV2ApiModel.getData().getVideos() != null){
            ArrayList<ResourceItem> videoModels = freeResourceV2ApiModel.getData().getVideos();
            boolean canShowShareMenuOptions = (presenter.getSharingData() != null);
            resourceAdapter.addVideos(videoModels, searchQuery, canShowShareMenuOptions);
        }
        // With nothing in the adapter, the list section is hidden and the empty state shown. The
        // header follows the same role rules as the non-empty branch below.
        if (resourceAdapter.getItemCount() < 1) {
            layout_section.setVisibility(View.GONE);
            ll_no_resources.setVisibility(View.VISIBLE);
            common_search_view.setVisibility(View.GONE);


            boolean showHeader = false;
            if (presenter.isBatchActive()) {
                if (presenter.isTutor() && presenter.isAdmin()) {
                    showHeader = true;
                }
            } else {
                if (presenter.isTutor() && hasEditPermission()) {
                    showHeader = true;
                }
            }

            if (showHeader) {
                tv_empty_sub_msg.setVisibility(View.VISIBLE);
                layout_header.setVisibility(View.VISIBLE);
            } else {
                tv_title.setText(R.string.not_videos);
                tv_empty_sub_msg.setVisibility(View.GONE);
                layout_header.setVisibility(View.GONE);
            }

            // With a tag filter active, the section stays visible even when empty, with the
            // server's total. For example, 0 folders and 0 videos show "Total (0)".
            if(filterApplied){
                layout_section.setVisibility(View.VISIBLE);
                if(freeResourceV2ApiModel != null){
                    tv_heading.setText(String.format(Locale.ENGLISH, "Total (%d)", (freeResourceV2ApiModel.getData().getFoldersCount() + freeResourceV2ApiModel.getData().getVideoCount())));
                }
            }

            // A non-empty search query changes the empty title to no results and keeps the search
            // bar visible so the query can be edited.
            if (ViewUtils.isNotEmpty(searchQuery)) {
                tv_title.setText(R.string.no_result_found);
                common_search_view.setVisibility(View.VISIBLE);
            } else {
                tv_title.setText(R.string.not_videos);
            }

        } else {
            if(freeResourceV2ApiModel != null && freeResourceV2ApiModel.getData() != null){
                layout_section.setVisibility(View.VISIBLE);
                // The total is the server's folder count plus video count, such as 3 folders and 5
                // videos giving "Total (8)", not the number of rows added.
                tv_heading.setText(String.format(Locale.ENGLISH, "Total (%d)", (freeResourceV2ApiModel.getData().getFoldersCount() + freeResourceV2ApiModel.getData().getVideoCount())));
            }
            ll_no_resources.setVisibility(View.GONE);
            common_search_view.setVisibility(View.VISIBLE);
            if (presenter.isBatchActive()) {
                if (presenter.isTutor() && presenter.isAdmin()) {
                    layout_header.setVisibility(View.VISIBLE);
                } else {
                    layout_header.setVisibility(View.GONE);
                }
            } else {
                if (presenter.isTutor() && hasEditPermission()) {
                    layout_header.setVisibility(View.VISIBLE);
                } else {
                    layout_header.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Guests get the callback that sends play and delete taps to login. Without a batch the
     * adapter is read-only. Item options show when presenter.isItemHidden returns true for the
     * owner id (-1 without a batch), when the co-owner has resource rights, or for a tutor admin
     * in free-resources mode.
     */
    private void setupAdapter() {
        ResourceAdapter.ResourceActionListener callback;
        if (presenter.isGuest()) {
            callback = getGuestCallback();
        } else {
            callback = this;
        }

        resourceAdapter = new ResourceAdapter(getHostActivity(),new ArrayList<>(), new ArrayList<>(), callback);
        resourceAdapter.setReadOnly(presenter.getBatch() == null);
        resourceAdapter.setBatchHelper(presenter);
        boolean showOptions = (presenter.isItemHidden((presenter.getBatch() == null) ? -1 : presenter.getBatch().getOwnerId()) ||
                ((coownerSettings != null && coownerSettings.getResourceManagementPermission() == AppConstants.YesNo.YES.getValue()) ||
                        (presenter.isTutor() && presenter.isAdmin() && presenter.isBatchActive())));
        resourceAdapter.setShowOptions(showOptions);
        resourceAdapter.setListener(callback);
        itemsAdapter = new ResourcesAdapter(presenter, new ArrayList<>(), presenter.getBatch() == null, showOptions);
        itemsAdapter.setListener(new ResourcesAdapter.OnResourceActionListener() {
            @Override
            public void onPlayClicked(ResourceItem resourceItem) {
                callback.onVideoClick(resourceItem);
            }

            @Override
            public void onDeleteClicked(ResourceItem resourceItem) {
                callback.onVideoDelete(resourceItem);
            }

            @Override
            public void onToggleActiveClicked(ResourceItem resourceItem) {
                callback.onVideoToggleStatus(resourceItem);
            }
        });
        // Fixed size is allowed because the recycler sits in a NestedScrollView and does not grow
        // with its content.
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recycler_view.setAdapter(resourceAdapter);

    }

    /**
     * Suggestions are hidden for every non-empty video type except live YouTube. The batch source
     * extras are added inside try, so any failure building them is logged and the player still
     * opens.
     */
    private void openPlayVideo(ResourceItem item) {
        boolean hideSuggestion = (!TextUtils.isEmpty(item.getType()) && !item.getType().contentEquals(ShareUtils.VideoHostType.YOUTUBE_LIVE.getType())) ? true : false;
        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
        try {
            String source = null;
            String sourceId = null;
            if (presenter.getBatch() != null) {
                source = "Batch";
                sourceId = String.valueOf(presenter.getBatch().getBatchId());
                intent.putExtra("PARAM_SOURCE", source);
                intent.putExtra("PARAM_SOURCE_ID", sourceId);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        intent.putExtra("PARAM_IS_HIDE_SUGGESTION", hideSuggestion);
        intent.putExtra("PARAM_VIDEO_ID", item.getKey());
        intent.putExtra("PARAM_VIDEO_RESOURCE_ID", item.getId());
        intent.putExtra("PARAM_SHAREABILITY_DATA", buildShareData(item));

        startActivity(intent);
    }

    @Override
    public void onFolderDeletedSuccess() {
        setDeleteSuccess(true);
    }

    /**
     * Replaces the list reference; getSelectedTagIds reads whatever list was set last.
     */
    public void setTags(ArrayList<NameId> tags) {
        this.tags = tags;
    }

    /**
     * The server list is the base, and selection is copied over by id. Local tags the server no
     * longer returns are dropped, and the order follows ascending ids. For example, local {2
     * selected, 7 selected} with server {2, 5} gives [2 selected, 5].
     */
    private void mergeTags(ArrayList<NameId> remoteTags) {
        final SparseArray<NameId> remoteMap = new SparseArray<>();
        for (NameId tag : remoteTags) {
            remoteMap.put(tag.getId(), tag);
        }
        for (NameId tag : tags) {
            if (tag.isSelected()) {
                NameId remoteTag = remoteMap.get(tag.getId(), null);
                if (remoteTag != null) {
                    remoteTag.setIsSelected(true);
                }
            }
        }
        ArrayList<NameId> mergedTags = new ArrayList<>();
        for (int i = 0; i < remoteMap.size(); i++) {
            mergedTags.add(remoteMap.valueAt(i));
        }
        this.tags = mergedTags;
    }

    /**
     * Request code 1234 routes the chosen tags back through onActivityResult; adding new tags in
     * the selector is turned off.
     */
    private void openTagSelector() {
        startActivityForResult(
                new Intent(getActivity(), SelectTagsActivity.class)
                        .putParcelableArrayListExtra("param_selectable_list", tags)
                        .putExtra("PARAM_SHOW_ADD_OPTION", false), 1234
        );
    }

    /**
     * Detaches the presenter, drops the host listener and ends the messaging subscription before
     * the base class cleanup.
     */
    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.onDetach();
        listener = null;
        if (!eventDisposable.isDisposed()) {
            eventDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Records the deletion for engagement tracking and analytics.
     */
    @Override
    public void onResourceDeleted() {
        EngagementTracker.getInstance().trackAction(getHostActivity());
        AppConstants.logEvent("Resource Delete");
    }

    @Override
    public void onDataChanged() {
    }

    /**
     * Only replaces the field. The presenter's copy and the adapter options set in setupAdapter
     * are left as they were.
     */
    public void setCoownerSettings(BatchCoownerSettings coownerSettings){
        this.coownerSettings = coownerSettings;
    }

    /**
     * Opens nested folder details only while the host is active, passing the batch, co-owner
     * settings, mode and folder tags, then applies the slide-in transition.
     */
    @Override
    public void onFolderClick(FolderModel folderModel) {
        if (listener.isHostActive()) {
            startActivityForResult(new Intent(getActivity(), MultilevelFolderDetailsActivity.class)
                    .putExtra("PARAM_FOLDER_NAME", folderModel.getName())
                    .putExtra("PARAM_ID", folderModel.getId())
                    .putExtra("param_batch_details", presenter.getBatch())
                    .putExtra("param_coowner_settings", coownerSettings)
                    .putExtra("PARAM_FREE_RESOURCE", presenter.isBatchActive())
                    .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", folderModel.getTags()), 456);
            requireActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left);
        }
    }

    @Override
    public void onFolderDelete(FolderModel folderModel) {
        if(listener.isHostActive()){
            confirmDeleteFolder(folderModel);
        }
    }

    /**
     * In free-resources mode editing opens right away as type 5. In batch mode it opens as type 6
     * only while the host is active.
     */
    @Override
    public void onFolderEdit(FolderModel folderModel) {
        if(presenter.isBatchActive()){
            openNewFolderScreen(5, folderModel);
        }else if (listener.isHostActive()) {
            openNewFolderScreen(6, folderModel);
        }
    }

    /**
     * Free-resources mode uses the fixed code "freeResources"; batch mode reads the batch's code,
     * so it needs a batch.
     */
    public String getBatchCode() {
        return presenter.isBatchActive() ? "freeResources" : presenter.getBatch().getBatchCode();
    }

    /**
     * The presenter's sharing data is changed in place with this video's title, key and filled
     * share text. The dialog opens only when a share template exists, but the share is tracked and
     * logged either way.
     */
    @Override
    public void onVideoShare(ResourceItem item) {
        AppSharingData sharingData = presenter.getSharingData();
        if(sharingData != null && sharingData.getTemplateType() != null) {
            sharingData.getTemplateType().setVideoName(item.getTitle());
            sharingData.getTemplateType().setVideoKey(item.getKey());
            sharingData.setShareText(fillShareTemplate(sharingData.getShareText(), item.getTitle(), item.getKey()));

            HashMap<String, Object> map = new HashMap<>();
            map.put("Video ID", item.getId());
            if (presenter.isBatchActive()) {
                map.put("source", "Free Study Material");
            } else {
                map.put("source", "Batch Video");
            }
            CleverTapEventData cleverTapEventData = new CleverTapEventData("SHARE_VIDEO_ACTION", map);
            sharingData.setCleverTapEventData(cleverTapEventData);
            showSharingDialog(sharingData);
        }

        presenter.trackVideoShare(item.getId());
        logShareEvent("Share video icon click");
    }

    /**
     * YouTube types go to the dedicated player, with the HTML embed flag and speed control taken
     * from the item. Every other type goes to openPlayVideo. The batch source is passed only when
     * a batch exists.
     */
    @Override
    public void onVideoClick(ResourceItem item) {
        if (ViewUtils.isYoutubeVideo(item.getType())) {
            String source = null;
            String sourceId = null;
            if (presenter.getBatch() != null) {
                source = "Batch";
                sourceId = String.valueOf(presenter.getBatch().getBatchId());
            }
            Intent intent = YTPlayerActivity.launcher.createIntent(requireContext(),
                    item.getType().contentEquals(ShareUtils.VideoHostType.YOUTUBE_HTML.getType()),
                    item.getSpeedControl() == AppConstants.YesNo.YES.getValue(),
                    item.getKey(),
                    sourceId,
                    source,
                    item.getId(),
                    buildShareData(item));
            startActivity(intent);
        } else {
            openPlayVideo(item);
        }
    }

    /**
     * Does nothing while the host is inactive, and shows an access error when edit permission is
     * missing.
     */
    @Override
    public void onVideoDelete(ResourceItem item) {
        if (listener.isHostActive()) {
            if (hasEditPermission()) {
                confirmDeleteVideo(item);
            } else {
                onError(R.string.faculty_access_error);
            }
        }
    }

    @Override
    public void onVideoToggleStatus(ResourceItem item) {
        if (listener.isHostActive()) {
            if (hasEditPermission()) {
                showVideoStatusDialog(item);
            } else {
                onError(R.string.faculty_access_error);
            }
        }
    }


    /**
     * The analytics event is built inside try, so a failure such as a missing batch is logged and
     * the sheet still opens.
     */
    private void showAddOptions() {
        try {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("batchId", presenter.getBatch().getBatchId());
            eventMap.put("batchCode", presenter.getBatch().getBatchCode());
            AnalyticsTracker2.INSTANCE.logEvent(requireContext(), eventMap);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        final View header = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);

        final TextView tvOption1 = header.findViewById(R.id.tv_option_1);
        final TextView tvOption2 = header.findViewById(R.id.tv_option_2);
        final TextView tvCancel = header.findViewById(R.id.tv_cancel);
        final LinearLayout ll_header = header.findViewById(R.id.ll_header);
        ll_header.setVisibility(View.GONE);
        tvOption1.setText("New Folder");
        tvOption2.setText("New Video");

        tvOption1.setVisibility(View.VISIBLE);
        tvOption2.setVisibility(View.VISIBLE);

        tvOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_folder, 0, 0, 0);
        tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_video, 0, 0, 0);

        // New Folder in free-resources mode opens type 2 without checks. In batch mode it needs an
        // active host and edit permission, or it shows the owner access error.
        tvOption1.setOnClickListener(view -> {
            dialog.dismiss();

            if (presenter.isBatchActive()) {
                openNewFolderScreen(2, null);
            }
            else if (listener.isHostActive()) {
                if (hasEditPermission()) {
                    openNewFolderScreen(3, null);
                } else {
                    onError(R.string.owner_access_error);
                }
            }
        });

        // New Video always requires an active host and edit permission. Request 4400 brings the
        // result back for logging, a reload and the optional sharing dialog.
        tvOption2.setOnClickListener(view -> {
            dialog.dismiss();

            if (listener.isHostActive()) {
                if (hasEditPermission()) {
                    Intent intent = new Intent(getActivity(),AddResourceActivity.class);
                    intent.putExtra("param_batch_details", presenter.getBatch());
                    intent.putExtra("PARAM_FREE_RESOURCE", presenter.isBatchActive());
                    intent.putExtra("PARENT_FOLDER_ID", presenter.getBatchId());
                    startActivityForResult(intent, 4400);
                } else {
                    onError(R.string.owner_access_error);
                }
            }
        });

        tvCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.setContentView(header);
        dialog.show();
    }

    // 2 - Add Folder in free resources
    // 3 - Add Folder in batch resources
    // 5 - Edit Folder in free resources
    // 6 - Edit Folder in batch resources
    private void openNewFolderScreen(int openedFor, FolderModel folderModel) {
        // Every case uses request 123, so onActivityResult reloads after the folder screen closes.
        // Any other value does nothing. Cases 5 and 6 need a folder, and cases 3 and 6 need a
        // batch for its code.
        switch (openedFor) {
            case 2:
                startActivityForResult(
                        new Intent(getActivity(), NewFolderActivity.class)
                                .putExtra("PARAM_TYPE", 2)
                                .putExtra("PARAM_PARENT_FOLDER", presenter.getBatchId()),
                        123);
                break;

            case 5:
                startActivityForResult(
                        new Intent(getActivity(), NewFolderActivity.class)
                                .putExtra("PARAM_TYPE", 5)
                                .putExtra("PARAM_ID", folderModel.getId())
                                .putExtra("PARAM_NAME", folderModel.getName())
                                .putExtra("PARAM_PARENT_FOLDER", presenter.getBatchId())
                                .putParcelableArrayListExtra("PARAM_TAGS", folderModel.getTags()),
                        123);
                break;

            case 3:
                startActivityForResult(
                        new Intent(getActivity(), NewFolderActivity.class)
                                .putExtra("PARAM_TYPE", 3)
                                .putExtra("PARAM_PARENT_FOLDER", presenter.getBatchId())
                                .putExtra("PARAM_BATCH_RESOURCE", presenter.getBatch().getBatchCode()),
                        123);
                break;

            case 6:
                startActivityForResult(
                        new Intent(getActivity(), NewFolderActivity.class)
                                .putExtra("PARAM_TYPE", 6)
                                .putExtra("PARAM_ID", folderModel.getId())
                                .putExtra("PARAM_NAME", folderModel.getName())
                                .putExtra("PARAM_PARENT_FOLDER", presenter.getBatchId())
                                .putExtra("PARAM_BATCH_RESOURCE", presenter.getBatch().getBatchCode())
                                .putParcelableArrayListExtra("PARAM_TAGS", folderModel.getTags()),
                        123);
                break;
        }
    }
    @OnClick
    public void onAddFolderClicked() {
        if (null != listener && listener.isHostActive()) {
            showAddOptions();
        }
    }

    /**
     * The popup is anchored to the sort row and built once, then reused by onSortClicked.
     */
    public void setupSortMenu() {
        sortMenu = new PopupMenu(getContext(), ll_sort_type);
        sortMenu.inflate(R.menu.menu_sort);
        sortMenu.setOnMenuItemClickListener(this::onSortOptionSelected);
    }

    /**
     * Returning true marks the item as handled. Both known options set the sort value and label,
     * then reload; any other item id returns false.
     */
    private boolean onSortOptionSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort_option_recently_added) {
            sortOrder = AppConstants.SortType.CREATED_AT.getValue();
            tv_sort_type.setText("Recent");
            setDeleteSuccess(true);
            return true;
        } else if (item.getItemId() == R.id.sort_option_name) {
            sortOrder = AppConstants.SortType.NAME.getValue();
            tv_sort_type.setText("Name");
            setDeleteSuccess(true);
            return true;
        }
        return false;
    }

    @OnClick
    public void onSortClicked() {
        if (sortMenu == null)
            return;
        sortMenu.show();
    }

    /**
     * Confirming calls presenter.setItemActive(id, true) in free-resources mode, or
     * presenter.setHeaderText(id, batchCode) in batch mode. Cancel does nothing.
     */
    private void confirmDeleteFolder(FolderModel folder) {
        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(requireContext(), 4, R.drawable.ic_delete_dialog, "Delete Folder ?", "Are you sure want to delete the Folder ?",
                "YES, DELETE", new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int tabPosition) {
                if (presenter.isBatchActive()) {
                    presenter.setItemActive(folder.getId(), true);
                } else {
                    presenter.setHeaderText(folder.getId(), presenter.getBatch().getBatchCode());
                }
            }

            @Override
            public void onNegativeClick(int tabPosition) {
            }
        }, true, "CANCEL", true);
        confirmDialog2.show();
    }

    /**
     * Implemented by the host activity. isHostActive gates most actions, and onFragmentReady is
     * called at the end of onViewReady.
     */
    public interface OnResourcesInteractionListener {

        boolean isHostActive();

        void onFragmentReady();
    }

    /**
     * Any failure, such as requireContext throwing after the fragment detaches, is caught and
     * logged, so a logging error never stops the action that triggered it.
     */
    private void logBatchEvent(String event, String batchCode) {
        try {
            HashMap<String, Object> attributeMap = new HashMap<>();

            attributeMap.put("ACTION", event);
            attributeMap.put("batchCode", batchCode);

            AnalyticsManager.INSTANCE.logEvent(attributeMap, requireContext());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * The video id comes from presenter.getVideoId rather than from the item passed to
     * onVideoShare.
     */
    private void logShareEvent(String event) {
        try {
            HashMap<String, Object> attributeMap = new HashMap<>();

            attributeMap.put("ACTION", event);
            attributeMap.put("Video ID", presenter.getVideoId());
            if (presenter.isBatchActive()) {
                attributeMap.put("source", "Free Study Material");
            } else {
                attributeMap.put("source", "Batch Video");
            }

            AnalyticsTracker.INSTANCE.logEvent(attributeMap, requireContext());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @OnClick
    public void onSearchClicked() {
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    /**
     * Keystrokes are debounced by 750 ms and delivered on the main thread. Typing "ma" then "mat"
     * within 750 ms triggers one reload, with "mat". Clearing the field also reloads, with an
     * empty query.
     */
    private void setupSearch() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        searchSubject = io.reactivex.subjects.PublishSubject.create();
        searchDisposable = new io.reactivex.disposables.CompositeDisposable();
        searchDisposable.add(searchSubject.debounce(750, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onSearchQueryChanged,
                Throwable::printStackTrace));

        search_view.setOnCloseListener(this::onSearchClosed);

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                searchSubject.onNext(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the view's default handling, since reloads come
                // only from text changes.
                return false;
            }
        });

        search_view.setOnSearchClickListener(this::onSearchClick);

        search_view.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
    }

    private void onSearchQueryChanged(String query) throws Exception {
        // Stores the query before reloading, so the request built in loadResources carries it.
        searchQuery = query;
        setDeleteSuccess(true);
    }

    private boolean onSearchClosed() {
        tv_search.setVisibility(View.VISIBLE);
        // Returning false lets the view run its normal close behaviour after the placeholder
        // reappears.
        return false;
    }

    private void onSearchClick(View view) {
        tv_search.setVisibility(View.GONE);
    }

    private void onSearchFocusChanged(View view, boolean hasFocus) {
        // Collapses the field and shows the placeholder again only when focus leaves an empty
        // field; a typed query keeps it open.
        if (!hasFocus && search_view.getQuery().toString().isEmpty()) {
            search_view.onActionViewCollapsed();
            tv_search.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only play and delete lead anywhere for guests, sending them to login. Every other action is
     * ignored.
     */
    private ResourceAdapter.ResourceActionListener getGuestCallback() {
        if (guestCallback == null) {
            guestCallback = new ResourceAdapter.ResourceActionListener() {
                @Override
                public void onFolderClick(FolderModel folderModel) {
                }

                @Override
                public void onFolderDelete(FolderModel folderModel) {

                }

                @Override
                public void onFolderEdit(FolderModel folderModel) {

                }

                @Override
                public void onVideoShare(ResourceItem item) {

                }

                @Override
                public void onVideoClick(ResourceItem item) {
                    openLoginScreen();
                }

                @Override
                public void onVideoDelete(ResourceItem item) {
                    openLoginScreen();
                }

                @Override
                public void onVideoToggleStatus(ResourceItem item) {

                }

                @Override
                public void onDataChanged() {

                }
            };
        }
        return guestCallback;
    }

    /**
     * Routes through the deeplink handler to the login and registration screen as a guest.
     */
    private void openLoginScreen() {
        DeeplinkModel deeplinkModel = new DeeplinkModel();
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION");
        deeplinkModel.setParamOne("level_0");
        DeeplinkRouter.INSTANCE.handleDeeplink(requireContext(), deeplinkModel, AppConstants.UserRole.GUEST.getValue());
    }

    @Override
    public Permission[] checkPermissions(String... permissions) {
        return presenter.checkPermissionStatus(permissions);
    }

    @Override
    public OrganizationDetails getOrganizationDetails() {
        return presenter.getOrgDetails();
    }

    /**
     * Returns the presenter's sharing data after filling it in place with the video's title, key,
     * org icon, org name and share text. Returns it unchanged when it or its template is missing,
     * which can be null.
     */
    private AppSharingData buildShareData(ResourceItem item) {
        AppSharingData appSharingData = presenter.getSharingData();
        if(appSharingData != null && appSharingData.getTemplateType() != null) {
            appSharingData.getTemplateType().setVideoName(item.getTitle());
            appSharingData.getTemplateType().setVideoKey(item.getKey());
            if(presenter.getOrgDetails() != null) {
                appSharingData.getTemplateType().setAppIconUrl(presenter.getOrgDetails().getAppIconUrl());
                appSharingData.getTemplateType().setOrgName(presenter.getOrgDetails().getOrgName());
            }
            appSharingData.setShareText(fillShareTemplate(appSharingData.getShareText(), item.getTitle(), item.getKey()));
        }
        return appSharingData;
    }

    /**
     * A null template or a null short URL becomes an empty string. For example, "Watch
     * {videoName}: {videoId}" with title "Algebra" becomes "Watch Algebra: " followed by the
     * shortened URL.
     */
    private String fillShareTemplate(String template, String vidTitle, String vidUrl) {
        if(template == null) {
            template = "";
        }

        String transformedShortenedUrl = ViewUtils.getShortenedVideoUrl(vidUrl);
        if(transformedShortenedUrl == null) {
            transformedShortenedUrl = "";
        }
        return template.replace("{videoName}", vidTitle).replace("{videoId}", transformedShortenedUrl);
    }
}
