/*
 * Presenter for a batch's resources screen that loads, deletes, hides and tags resources and
 * folders through DataManager. Every request is built as an RxJava Observable, subscribed on the
 * io scheduler and observed on the ui scheduler, and its callback first checks that the view is
 * still attached before updating it. Paging state (offset, limit, hasMore, loading) is shared by
 * the list loaders: a full page moves offset forward, and refreshList resets it. When a request
 * fails, the handler puts its arguments into a Bundle under an API name and passes both to
 * handleError; retryRequest switches on that name to send the same request again. Call setBatch
 * before any path that reads batch.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.os.Bundle;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.freeresources.TagsListModel;
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel;
import co.valmera.app.data.model.resources.ResourceItemModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.ShareUtils;
import co.valmera.app.utils.SchedulerProvider;
import co.valmera.edut.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

public class ResourcesPresenter<V extends ResourcesMvpView> extends BasePresenter<V> implements ResourcesView<V> {

    /**
     * Only stored and returned through setCoownerSettings and getCoownerSettings.
     */
    BatchCoownerSettings coownerSettings;
    /**
     * Sent with the free, shared and sorted free-resource requests. It is set by onFilterSelected,
     * restored from the retry Bundle, and returned by getBatchId.
     */
    private int parentFolderId = 0;
    /**
     * Paging window. The loaders send the current offset, and success handlers move it forward
     * only when a full page arrives.
     */
    private int offset = 0;
    /**
     * Page size. It starts at 20, and refreshList sets it back to 20.
     */
    private int limit = 20;
    /**
     * hasMore is true only after the last load returned a full page. It is exposed through
     * canEditBatch, and loading is exposed through canDeleteBatch.
     */
    private boolean hasMore = false, loading = false;
    private String searchQuery;
    private BatchBaseModel batch;
    private boolean isBatchShared;
    /**
     * Holds the count passed to onTabSelected, returned unchanged by getPendingCount.
     */
    private int pendingCount;
    /**
     * Filled only by the shared loaders, onSharedFoldersLoaded and onSharedFreeResourcesLoaded,
     * and read back through getSharingData.
     */
    private AppSharingData sharingData;
    /**
     * Arguments of the last free-resource request, kept so the failure handlers can put them in
     * the retry Bundle.
     */
    private String freeTagType, freeResourceId, freeFolderId;

    @Inject
    public ResourcesPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * Sends the sorted free-resource request only while isBatchShared is true. Otherwise it does
     * nothing.
     */
    @Override
    public void showConfirmDialog(String batchCode, String folderId, String resourceId) {
        if(isBatchShared){
            fetchFreeResourcesSorted(batchCode, folderId, resourceId);
        }
    }

    /**
     * The arguments are stored in fields before the request so that onFreeResourcesFailed can
     * rebuild the request for a retry.
     */
    @Override
    public void showShareDialog(String batchCode, String tagType, String resourceId,String folderId) {
        getMvpView().showLoading();

        freeTagType = tagType;
        freeResourceId = resourceId;
        freeFolderId = folderId;
        // Uses the current offset, so calling this again without refreshList fetches the next
        // page.
        Observable<FreeResourceV2ApiModel> observable = getDataManager().getFreeResourcesAllV2(getDataManager().getAccessToken(), batchCode,  parentFolderId, tagType, resourceId,folderId, limit, offset);

        getCompositeDisposable().add(observable
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onFreeResourcesLoaded(response),
                        throwable -> onFreeResourcesFailed(batchCode, throwable)));
    }

    /**
     * A page counts as full when folders plus videos reach limit. For example, 12 folders and 8
     * videos make 20, so hasMore becomes true and offset goes from 0 to 20. With 15 items in
     * total, hasMore becomes false and offset stays where it was.
     */
    private void onFreeResourcesLoaded(FreeResourceV2ApiModel response) throws Exception {
        // The view may have detached while the request was in flight, so nothing is touched in
        // that case.
        if(!isViewAttached())
            return;

        setLoading(false);
        if ((response.getData().getFolders().size() + response.getData().getVideos().size()) < limit) {
            hasMore = false;
        } else {
            hasMore = true;
            offset += limit;
        }
        getMvpView().showFreeResources(response);
        getMvpView().hideLoading();
    }

    private void onFreeResourcesFailed(String batchCode, Throwable throwable) throws Exception {
        if(!isViewAttached())
            return;

        setLoading(false);
        getMvpView().hideLoading();

        Bundle args = new Bundle();
        // These keys mirror retryRequest, which reads them back to repeat the same request.
        args.putString("PARAM_PARENT_FOLDER_ID", String.valueOf(parentFolderId));
        args.putString("PARAM_BATCH_ID", batchCode);
        args.putString("PARAM_LOADER", "free");
        args.putString("PARAM_TAG_TYPE", freeTagType);
        args.putString("PARAM_RESOURCE_ID", freeResourceId);
        args.putString("PARAM_FOLDER_ID", freeFolderId);
        // Errors that are not a RetrofitException only hide the loader, and no retry is offered.
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, args, "Get_Free_Resources_API");
        }
    }

    /**
     * Shared-resource variant of showShareDialog. It takes no resource id, and its retry path does
     * not read PARAM_RESOURCE_ID.
     */
    @Override
    public void showInfoDialog(String batchCode, String tagType, String folderId) {
        getMvpView().showLoading();
        freeTagType = tagType;
        freeFolderId = folderId;

        Observable<FreeResourceV2ApiModel> observable = getDataManager().getSharedResourcesAllV2(getDataManager().getAccessToken(), batchCode,  parentFolderId, tagType,folderId, limit, offset);

        getCompositeDisposable().add(observable
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onSharedFoldersLoaded(response),
                        throwable -> onResourcesFailed(batchCode, throwable)));
    }

    private void onSharedFoldersLoaded(FreeResourceV2ApiModel response) throws Exception {
        if(!isViewAttached())
            return;

        setLoading(false);
        // Overwritten on each page, so getSharingData returns the values from the latest response.
        sharingData = response.getData().getShareabilityDialogData();
        if ((response.getData().getFolders().size() + response.getData().getVideos().size()) < limit) {
            hasMore = false;
        } else {
            hasMore = true;
            offset += limit;
        }
        getMvpView().showFreeResources(response);
        getMvpView().hideLoading();
    }

    /**
     * PARAM_LOADER "shared" makes retryRequest call showInfoDialog again.
     */
    private void onResourcesFailed(String batchCode, Throwable throwable) throws Exception {
        if(!isViewAttached())
            return;

        setLoading(false);
        getMvpView().hideLoading();

        Bundle args = new Bundle();
        args.putString("PARAM_PARENT_FOLDER_ID", String.valueOf(parentFolderId));
        args.putString("PARAM_BATCH_ID", batchCode);
        args.putString("PARAM_LOADER", "shared");
        args.putString("PARAM_TAG_TYPE", freeTagType);
        args.putString("PARAM_FOLDER_ID", freeFolderId);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, args, "Get_Free_Resources_API");
        }
    }


    /**
     * isChecked picks between two delete endpoints, V2 or the older one. Both send the body
     * {"folderIdColl":[folderId]} and report success through onFolderDeletedSuccess.
     */
    @Override
    public void setItemActive(int folderId, boolean isChecked) {
        getMvpView().showLoading();
        Observable<BaseResponseModel> observable;
        if (isChecked) {
            observable = getDataManager().deleteFoldersV2(getDataManager().getAccessToken(), buildFolderIdsBody(folderId));
        } else {
            observable = getDataManager().deleteFolders(getDataManager().getAccessToken(), buildFolderIdsBody(folderId));
        }

        getCompositeDisposable().add(observable.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onFolderDeleted(response),
                        throwable -> onFolderDeleteFailed(throwable)));
    }

    private void onFolderDeleted(BaseResponseModel response) throws Exception {
        if(!isViewAttached())
            return;

        getMvpView().hideLoading();
        getMvpView().onFolderDeletedSuccess();
    }

    private void onFolderDeleteFailed(Throwable throwable) throws Exception {
        if(!isViewAttached())
            return;

        getMvpView().hideLoading();
        if (throwable instanceof RetrofitException) {
            // The Bundle passed here is null. retryRequest has no case for API_DELETE_FOLDER, so a
            // retry under this name sends no request.
            handleError((RetrofitException) throwable, null, "API_DELETE_FOLDER");
        }
    }

    /**
     * Sends headerText as the resource tag for the folder with headerResourceId. On success the
     * view gets the same onFolderDeletedSuccess callback as a folder delete.
     */
    @Override
    public void setHeaderText(int headerResourceId, String headerText) {
        getMvpView().showLoading();
        // The try only covers exceptions thrown while the chain is being built. Network errors
        // arrive later through onFolderRemoveFailed.
        try {
            getCompositeDisposable().add(getDataManager().updateResourceTagV2(getDataManager().getAccessToken(), headerText, buildFolderIdsBody(headerResourceId))
                    .subscribeOn(getSchedulerProvider().io())
                    .observeOn(getSchedulerProvider().ui())
                    .subscribe(response -> onFolderRemoved(response),
                            throwable -> onFolderRemoveFailed(throwable)));
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    private void onFolderRemoved(BaseResponseModel response) throws Exception {
        if(!isViewAttached())
            return;

        getMvpView().hideLoading();
        getMvpView().onFolderDeletedSuccess();
    }

    private void onFolderRemoveFailed(Throwable throwable) throws Exception {
        if(!isViewAttached())
            return;

        getMvpView().hideLoading();
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, null, "API_DELETE_FOLDER");
        }
    }


    /**
     * Private, and reached only from retryRequest. Students and tutors use different endpoints,
     * both keyed by batch.getBatchCode(), so batch must be set first.
     */
    private void fetchSortedResources(String filterByTag, ResourcesAdapter.SortType sortType) {
        getMvpView().showLoading();

        Observable<ResourceItemModel> observable;
        if (!isTutor()) {
            // -1 means no student id is set, so none is sent
            observable = getDataManager().getResourcesForStudent(getDataManager().getAccessToken(), batch.getBatchCode(), filterByTag, limit, offset, sortType.getApiKeyValue(), searchQuery, getDataManager().getSelectedStudentId() == -1 ? null : getDataManager().getSelectedStudentId());
        } else {
            observable = getDataManager().getResources(getDataManager().getAccessToken(), batch.getBatchCode(), filterByTag, limit, offset, sortType.getApiKeyValue(), searchQuery);
        }

        getCompositeDisposable().add(observable
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onResourcesLoaded(response),
                        throwable -> onSortedResourcesFailed(sortType, filterByTag, throwable)));
    }

    private void onResourcesLoaded(ResourceItemModel response) throws Exception {
        if(!isViewAttached())
            return;

        setLoading(false);
        // Unlike the free loaders, offset here grows by the number of items received. A page of 20
        // moves it from 0 to 20, and a page of 7 leaves it unchanged.
        if (response.getResourceData().getResourceItems().size() < limit) {
            hasMore = false;
        } else {
            hasMore = true;
            offset += response.getResourceData().getResourceItems().size();
        }
        // The total count from the response is passed along with the page of items.
        getMvpView().showResources(response.getResourceData().getResourceItems(), response.getResourceData().getTotalCount());
        getMvpView().hideLoading();
    }

    private void onSortedResourcesFailed(ResourcesAdapter.SortType sortType, String filterByTag, Throwable throwable) throws Exception {
        if(!isViewAttached())
            return;

        setLoading(false);
        getMvpView().hideLoading();

        Bundle args = new Bundle();
        // The sort type is stored as a Serializable so retryRequest can cast it back to
        // ResourcesAdapter.SortType.
        args.putSerializable("param_sort_by", sortType);
        args.putString("param_tags", filterByTag);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, args, "Get_Resources_API");
        }
    }

    /**
     * The third argument is stored in freeResourceId and sent as given. All three are kept for the
     * retry Bundle under the loader name "sorted".
     */
    private void fetchFreeResourcesSorted(String folderId, String tagType, String sortField) {
        getMvpView().showLoading();
        freeFolderId = folderId;
        freeTagType = tagType;
        freeResourceId = sortField;

        Observable<FreeResourceV2ApiModel> observable = getDataManager().getSharedFreeResourcesV2(getDataManager().getAccessToken(),  parentFolderId, folderId,tagType, sortField, limit, offset);

        getCompositeDisposable().add(observable
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onSharedFreeResourcesLoaded(response),
                        throwable -> onSharedFreeResourcesFailed(throwable)));
    }

    private void onSharedFreeResourcesLoaded(FreeResourceV2ApiModel response) throws Exception {
        if(!isViewAttached())
            return;

        setLoading(false);
        sharingData = response.getData().getShareabilityDialogData();
        // Same full-page rule as onFreeResourcesLoaded: offset grows by limit, not by the number
        // of items received.
        if ((response.getData().getFolders().size() + response.getData().getVideos().size()) < limit) {
            hasMore = false;
        } else {
            hasMore = true;
            offset += limit;
        }
        getMvpView().showFreeResources(response);
        getMvpView().hideLoading();
    }

    private void onSharedFreeResourcesFailed(Throwable throwable) throws Exception {
        if(!isViewAttached())
            return;

        setLoading(false);
        getMvpView().hideLoading();

        Bundle args = new Bundle();
        // Stored as a Serializable Integer here but as a String in the other failure handlers.
        // retryRequest reads both forms.
        args.putSerializable("PARAM_PARENT_FOLDER_ID", parentFolderId);
        // In retryRequest, any loader value other than "free" or "shared" falls through to
        // fetchFreeResourcesSorted.
        args.putString("PARAM_LOADER", "sorted");
        args.putString("PARAM_TAG_TYPE", freeTagType);
        args.putString("PARAM_RESOURCE_ID", freeResourceId);
        args.putString("PARAM_FOLDER_ID", freeFolderId);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, args, "Get_Free_Resources_API");
        }
    }

    /**
     * Deletes the resource with resourceId. Shared batches send a bulk body,
     * {"videosIdColl":[id]}, while other batches use the batch code and need batch to be set.
     */
    @Override
    public void onSortSelected(int resourceId) {
        getMvpView().showLoading();

        Observable<BaseResponseModel> observable;
        if (isBatchShared) {
            observable = getDataManager().deleteSharedResources(getDataManager().getAccessToken(), buildVideoIdsBody(resourceId));
        } else {
            observable = getDataManager().deleteResource(getDataManager().getAccessToken(), batch.getBatchCode(), resourceId);
        }

        getCompositeDisposable().add(observable.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onResourceDeleted(response),
                        throwable -> onResourceDeleteFailed(resourceId, throwable)));
    }

    private void onResourceDeleted(BaseResponseModel response) throws Exception {
        if(!isViewAttached())
            return;

        getMvpView().hideLoading();
        getMvpView().showToast("Deleted Successfully !!");
        getMvpView().setDeleteSuccess(true);
        // After a delete, the success flag is set and the view is asked to reload its data.
        getMvpView().refreshData();
    }

    private void onResourceDeleteFailed(int resourceId, Throwable throwable) throws Exception {
        if(!isViewAttached())
            return;

        getMvpView().hideLoading();

        Bundle args = new Bundle();
        args.putInt("param_video_id", resourceId);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, args, "Delete_Resources_API");
        }

    }

    /**
     * The hidden flag is sent inverted from isChecked. On success, isChecked itself is passed to
     * setActiveStatus.
     */
    @Override
    public void setItemHidden(int tutorId, boolean isChecked) {
        getMvpView().showLoading();

        Observable<BaseResponseModel> observable = getDataManager().hideResources(getDataManager().getAccessToken(), batch.getBatchCode(), tutorId, buildHiddenBody(isChecked));

        getCompositeDisposable().add(observable.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onActiveStatusUpdated(isChecked, response),
                        throwable -> onActiveStatusFailed(tutorId, isChecked, throwable)));
    }

    private void onActiveStatusUpdated(boolean isChecked, BaseResponseModel response) throws Exception {
        if(!isViewAttached())
            return;

        getMvpView().hideLoading();
        getMvpView().setActiveStatus(isChecked);
    }

    private void onActiveStatusFailed(int tutorId, boolean isChecked, Throwable throwable) throws Exception {
        if(!isViewAttached())
            return;

        getMvpView().hideLoading();

        Bundle args = new Bundle();
        // The key name matches the one retryRequest reads for API_ACTIVE_INACTIVE, even though the
        // value is tutorId.
        args.putInt("param_video_id", tutorId);
        args.putBoolean("PARAM_ACTIVE_INACTIVE", isChecked);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, args, "API_ACTIVE_INACTIVE");
        }
    }

    /**
     * Wraps one id in an array, so id 7 becomes {"videosIdColl":[7]}.
     */
    private JsonObject buildVideoIdsBody(int videoId) {
        JsonObject jsonObject = new JsonObject();

        JsonArray jsonArray = new JsonArray();
        jsonArray.add(videoId);
        jsonObject.add("videosIdColl", jsonArray);
        return jsonObject;
    }

    private JsonObject buildHiddenBody(boolean isChecked) {
        JsonObject jsonObject = new JsonObject();

        // isChecked true sends YesNo.NO as isHidden, and false sends YesNo.YES.
        jsonObject.addProperty("isHidden", (isChecked ? AppConstants.YesNo.NO : AppConstants.YesNo.YES).getValue());
        return jsonObject;
    }

    /**
     * Both branches request tags with the YES flag. Only non-shared batches add the batch code, so
     * the shared path does not need batch to be set.
     */
    @Override
    public void openAddFolder() {
        getMvpView().showLoading();
        Observable<TagsListModel> observable;
        if(isBatchShared){
            observable = getDataManager().getTagsV2(getDataManager().getAccessToken(), AppConstants.YesNo.YES.getValue(), null, null);
        }else{
            observable = getDataManager().getTagsV2(getDataManager().getAccessToken(), AppConstants.YesNo.YES.getValue(), batch.getBatchCode(), null);
        }

        getCompositeDisposable().add(observable
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onTagsLoaded(response),
                        throwable -> onTagsFailed(throwable)));
    }

    private void onTagsLoaded(TagsListModel response) throws Exception {
        if(!isViewAttached())
            return;

        getMvpView().hideLoading();
        getMvpView().showTags(response.getTagsList().getList());
    }

    private void onTagsFailed(Throwable throwable) throws Exception {
        if(!isViewAttached())
            return;

        getMvpView().hideLoading();
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, null, "Get_Tags_API");
        }
    }

    /**
     * Strings containing any letter go to ShareUtils. All other strings are parsed with the
     * time_format_date_chat pattern and rebuilt as hours:minutes:seconds. duration must not be
     * null, because matches is called on it directly.
     */
    @Override
    public String formatDuration(String duration) {
        String  returnValue = "";

        if(duration.matches(".*[a-zA-Z].*")){
            ShareUtils shareUtils = ShareUtils.Companion.getInstance();
            returnValue = shareUtils.formatDuration(duration);
        }
        else {
            Date startTimeDate = DateUtils.parseDate(duration, getMvpView().getBaseActivity().getString(R.string.time_format_date_chat));
            // An unparseable duration returns an empty string.
            if (startTimeDate == null)
                return returnValue;

            Calendar c = Calendar.getInstance();
            c.setTime(startTimeDate);

            // A non-zero part goes through DateUtils.formatTwoDigits, and a zero part is written
            // as "00". For example, a parsed time of 0 h 5 m 0 s gives "00:" +
            // formatTwoDigits("5") + ":" + "00".
            if (c.get(Calendar.HOUR_OF_DAY) != 0)
                returnValue += (DateUtils.formatTwoDigits(String.valueOf(c.get(Calendar.HOUR_OF_DAY))) + ":");
            else
                returnValue += "00:";

            if (c.get(Calendar.MINUTE) != 0)
                returnValue += (DateUtils.formatTwoDigits(String.valueOf(c.get(Calendar.MINUTE))) + ":");
            else
                returnValue += "00:";

            if (c.get(Calendar.SECOND) != 0)
                returnValue += DateUtils.formatTwoDigits(String.valueOf(c.get(Calendar.SECOND)));
            else {
                returnValue += "00";
            }

            if (returnValue.equals("00")) {
                returnValue = "00:00";
            }
        }
        return returnValue;
    }

    /**
     * Returns parentFolderId, as last set by onFilterSelected or by a retry.
     */
    @Override
    public int getBatchId() {
        return this.parentFolderId;
    }

    @Override
    public void onFilterSelected(int headerResourceId) {
        parentFolderId = headerResourceId;
    }

    /**
     * Joins names with ", ", so [Math, Physics] gives "Math, Physics". The separator is added only
     * once the builder is non-empty, so with names "" and "A" the result is "A".
     */
    @Override
    public String getTagsText(ArrayList<NameId> listTag) {
        if(listTag == null || listTag.size() == 0){
            return "";
        }
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < listTag.size(); i++) {
            NameId nameId = listTag.get(i);
            if (tags.length() == 0) {
                tags.append(nameId.getName());
            } else {
                tags.append(", ");
                tags.append(nameId.getName());
            }
        }
        return tags.toString();
    }

    /**
     * True only when the id equals the logged-in tutor id from DataManager.
     */
    @Override
    public boolean isItemHidden(int tutorId) {
        return tutorId == getDataManager().getTutorId();
    }

    @Override
    public BatchBaseModel getBatch() {
        return batch;
    }

    @Override
    public void setBatch(BatchBaseModel batch) {
        this.batch = batch;
    }

    /**
     * isBatchShared chooses between shared and batch-specific endpoints in showConfirmDialog,
     * onSortSelected and openAddFolder. It is read and written through these two methods.
     */
    @Override
    public boolean isBatchActive() {
        return isBatchShared;
    }

    @Override
    public void setRefreshing(boolean isBatchActive) {
        this.isBatchShared = isBatchActive;
    }

    @Override
    public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
        this.coownerSettings = coownerSettings;
    }

    @Override
    public BatchCoownerSettings getCoownerSettings() {
        return coownerSettings;
    }

    @Override
    public AppSharingData getSharingData() {
        return sharingData;
    }

    @Override
    public void onTabSelected(int count) {
        pendingCount = count;
    }

    @Override
    public int getPendingCount() {
        return pendingCount;
    }

    /**
     * Builds {"folderIdColl":[folderId]}. If an exception is caught, null is returned and handed
     * to the request as its body.
     */
    private JsonObject buildFolderIdsBody(int folderId) {
        try {
            JsonObject jsonObject = new JsonObject();

            JsonArray jsonArray = new JsonArray();
            jsonArray.add(folderId);
            jsonObject.add("folderIdColl", jsonArray);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True only when the most recent page load was full.
     */
    @Override
    public boolean canEditBatch() {
        return hasMore;
    }

    @Override
    public boolean canDeleteBatch() {
        return loading;
    }


    /**
     * The success and failure handlers of the list loaders always set this to false.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    /**
     * Resets only the paging state. parentFolderId, the free-resource fields and sharingData keep
     * their values.
     */
    @Override
    public void refreshList() {
        offset = 0;
        limit = 20;
        hasMore = false;
        loading = false;
    }

    /**
     * Each case reads the Bundle keys written by the matching failure handler, so the key names on
     * both sides must stay in step. An API name with no case does nothing.
     */
    @Override
    public void retryRequest(Bundle data, String APIName) {
        switch (APIName) {
            case "Get_Resources_API":
                fetchSortedResources(data.getString("param_tags"), (ResourcesAdapter.SortType) data.getSerializable("param_sort_by"));
                break;

            case "Get_Tags_API":
                openAddFolder();
                break;

            case "Delete_Resources_API":
                onSortSelected(data.getInt("param_video_id"));
                break;

            case "API_ACTIVE_INACTIVE":
                setItemHidden(data.getInt("param_video_id"), data.getBoolean("PARAM_ACTIVE_INACTIVE"));
                break;

            case "Get_Free_Resources_API":
                // Going through String.valueOf accepts both the String form and the Integer form
                // of the id, so "12" and 12 both give 12. A missing key becomes "null", and
                // parseInt then throws NumberFormatException.
                parentFolderId = Integer.parseInt(String.valueOf(data.get("PARAM_PARENT_FOLDER_ID")));
                String loader = data.getString("PARAM_LOADER");
                if ("free".equals(loader)) {
                    showShareDialog(data.getString("PARAM_BATCH_ID"), data.getString("PARAM_TAG_TYPE"), data.getString("PARAM_RESOURCE_ID"), data.getString("PARAM_FOLDER_ID"));
                } else if ("shared".equals(loader)) {
                    showInfoDialog(data.getString("PARAM_BATCH_ID"), data.getString("PARAM_TAG_TYPE"), data.getString("PARAM_FOLDER_ID"));
                } else {
                    fetchFreeResourcesSorted(data.getString("PARAM_FOLDER_ID"), data.getString("PARAM_TAG_TYPE"), data.getString("PARAM_RESOURCE_ID"));
                }
                break;
        }
    }


    /**
     * Null until trackVideoShare is first called. It is returned by getVideoId.
     */
    private Integer sharedVideoId;

    @Override
    public boolean isGuest() {
        return getDataManager().getUserType() == AppConstants.UserRole.GUEST.getValue();
    }

    @Override
    public boolean isParent() {
        return getDataManager().getUserType() == AppConstants.UserRole.PARENT.getValue();
    }

    /**
     * A null premium type counts as admin for a tutor, because "faculty".equals(null) is false.
     */
    @Override
    public boolean isAdmin() {
        return isTutor() && !"faculty".equals(getDataManager().getPremiumType());
    }

    @Override
    public co.valmera.app.data.model.login_signup_otp.OrganizationDetails getOrgDetails() {
        return getSavedOrganizationDetails();
    }

    @Override
    public ArrayList<co.valmera.app.data.model.jwplayer.HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }

    /**
     * Returns one Permission per name, in the same order, with the on/off status from
     * DataManager.isSettingOn. No arguments give an empty array.
     */
    @Override
    public permission.status.Permission[] checkPermissionStatus(String... permissions) {
        permission.status.Permission[] statuses = new permission.status.Permission[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            statuses[i] = new permission.status.Permission(permissions[i], getDataManager().isSettingOn(permissions[i]));
        }
        return statuses;
    }

    @Override
    public Integer getVideoId() {
        return sharedVideoId;
    }

    /**
     * The id is stored before the event is logged, so getVideoId returns it right away.
     */
    @Override
    public void trackVideoShare(int videoId) {
        sharedVideoId = videoId;
        AppConstants.logEvent("Video shared " + videoId);
    }
}
