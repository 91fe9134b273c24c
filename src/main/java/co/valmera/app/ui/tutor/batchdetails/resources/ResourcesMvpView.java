/*
 * Declares what the resources screen's presenter can call on its view: showing tags, resources and
 * shared resources, reporting deletions, the active status and toasts. The default methods let a
 * view skip the reload and loading hooks; an implementing view must still provide every abstract
 * callback.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel;
import co.valmera.app.data.model.resources.ResourceItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.MvpView;

import java.util.ArrayList;

/**
 * View contract the presenter calls back into. Every callback runs on the UI scheduler after the
 * presenter checks that the view is attached.
 */
public interface ResourcesMvpView extends MvpView {

    void showTags(ArrayList<NameId> tags);

    /**
     * The presenter uses it to read the time format string resource in formatDuration.
     */
    BaseActivity getBaseActivity();

    void onFolderDeletedSuccess();

    void showFreeResources(FreeResourceV2ApiModel response);

    void setDeleteSuccess(boolean deleteSuccess);

    void setActiveStatus(boolean isActive);

    void showResources(ArrayList<ResourceItem> resourcesList, int totalCount);

    void showToast(String message);

    /** Called after setDeleteSuccess, which has loaded the list again already: nothing more to load. */
    default void refreshData() {
    }

    /** Loads the resources of the current folder, tags, search and order. */
    default void loadResources() {
    }

    /** Whether the list is loading (its pull-to-refresh spinner). */
    default boolean isLoading() {
        // A view that doesn't override this always reports that it is not loading.
        return false;
    }

    /** A resource was deleted. */
    default void onResourceDeleted() {
    }
}
