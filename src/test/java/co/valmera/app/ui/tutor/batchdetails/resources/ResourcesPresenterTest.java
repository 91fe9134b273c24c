/*
 * Builds the resources presenter through its factory and drives every load and change against a
 * recording Tab view. Each presenter call is followed by an await on the Tab field it should set,
 * then by a check of that value or of the stub's stored data. The presenter's method names do not
 * describe what they trigger here. Going by the assertions, showShareDialog loads a batch's
 * folders and videos, showConfirmDialog loads the shared resources, onSortSelected deletes a
 * video, setHeaderText removes a folder and openAddFolder fetches tags.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel;
import co.valmera.app.data.model.resources.ResourceItem;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.AppConstants;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The resources tab's presenter, made by its factory as the tab's injector gets it, against the
 * API stand-in; the tab itself comes with the batch page.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesPresenterTest extends AppTest {

    /** What the tab is told. */
    static class Tab implements ResourcesMvpView {
        /**
         * These fields stay null or zero until the presenter calls the matching method. The test
         * resets resources to null so that the next await waits for a fresh response.
         */
        FreeResourceV2ApiModel resources;
        ArrayList<NameId> tags;
        /**
         * These are boxed Booleans, so null can mean "not called yet", which a primitive false
         * could not express.
         */
        Boolean active, deleted;
        /**
         * These are counters rather than flags, so an await on "== 1" also shows the callback ran
         * exactly once.
         */
        int foldersDeleted, refreshed;

        @Override public void showTags(ArrayList<NameId> tags) { this.tags = tags; }
        @Override public BaseActivity getBaseActivity() { return null; }
        @Override public void onFolderDeletedSuccess() { foldersDeleted++; }
        @Override public void showFreeResources(FreeResourceV2ApiModel response) { resources = response; }
        @Override public void setDeleteSuccess(boolean deleteSuccess) { deleted = deleteSuccess; }
        @Override public void setActiveStatus(boolean isActive) { active = isActive; }
        @Override public void showResources(ArrayList<ResourceItem> resourcesList, int totalCount) {}
        @Override public void showToast(String message) {}
        @Override public void refreshData() { refreshed++; }
        @Override public void showLoading() {}
        @Override public void hideLoading() {}
        /**
         * Any error the presenter reports becomes an AssertionError instead of being silently
         * dropped.
         */
        @Override public void onError(String message) { throw new AssertionError(message); }
    }

    /**
     * Scans the stub's PHY11 video array for the given id and returns null once it is gone. That
     * null result is how the deletion is confirmed later.
     */
    private JsonObject batchVideo(int id) {
        for (JsonElement e : stub.data.getAsJsonObject("batchResources").getAsJsonObject("PHY11").getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void loadsFiltersHidesDeletesAndSharesResources() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setUserType(AppConstants.UserRole.TUTOR.getValue());
        // The three suppliers hand over the app's data manager and schedulers, plus a new
        // CompositeDisposable each time one is asked for. get() then yields the presenter.
        ResourcesView<ResourcesMvpView> presenter = ResourcesPresenterFactory.<ResourcesMvpView>create(
                () -> dataManager, () -> app().getAppComponent().schedulerProvider(), CompositeDisposable::new).get();
        Tab tab = new Tab();
        // The view is attached before any load, so the presenter has somewhere to deliver results.
        presenter.onAttach(tab);
        BatchBaseModel batch = new BatchBaseModel();
        batch.setBatchCode("PHY11");
        // The batch code set here matches the "PHY11" passed to the loads below and the key
        // batchVideo reads.
        presenter.setBatch(batch);

        // the batch's folders and videos, then only those tagged Physics
        presenter.showShareDialog("PHY11", null, null, "createdAt");
        await(() -> tab.resources != null);
        // The unfiltered load returns two folders and two videos.
        assertEquals(2, tab.resources.getData().getFolders().size());
        assertEquals(2, tab.resources.getData().getVideos().size());
        tab.resources = null;
        // refreshList runs between the two loads. Tag id "1" then narrows the result to the
        // Mechanics folder and one video.
        presenter.refreshList();
        presenter.showShareDialog("PHY11", "1", null, "createdAt");
        await(() -> tab.resources != null);
        assertEquals("Mechanics", tab.resources.getData().getFolders().get(0).getName());
        assertEquals(1, tab.resources.getData().getVideos().size());

        // the org's shared resources, with the card a resource is shared with
        tab.resources = null;
        // The refreshing flag is set only around the shared-resources load and cleared once it has
        // been checked.
        presenter.setRefreshing(true);
        presenter.showConfirmDialog(null, null, "createdAt");
        await(() -> tab.resources != null);
        assertEquals("Newton's laws", tab.resources.getData().getVideos().get(0).getTitle());
        // The same response that filled the tab also fills the presenter's sharing data, so it can
        // be read right after the await.
        assertEquals("Watch free lessons on the Valmera app", presenter.getSharingData().getShareText());
        presenter.setRefreshing(false);

        // a video hidden, a video deleted, a folder taken out of the batch
        presenter.setItemHidden(401, false);
        await(() -> tab.active != null);
        assertEquals(AppConstants.YesNo.YES.getValue(), batchVideo(401).get("isHidden").getAsInt());
        // Deleting video 402 must set deleted to true, refresh the tab once and remove the video
        // from the stub.
        presenter.onSortSelected(402);
        await(() -> tab.refreshed == 1);
        assertTrue(tab.deleted);
        assertNull(batchVideo(402));
        // Folder 302 is taken out of PHY11, so the stored folder count drops from two to one.
        presenter.setHeaderText(302, "PHY11");
        await(() -> tab.foldersDeleted == 1);
        assertEquals(1, stub.data.getAsJsonObject("batchResources").getAsJsonObject("PHY11").getAsJsonArray("folders").size());

        presenter.openAddFolder();
        await(() -> tab.tags != null);
        // The tag at index 1 is Maths.
        assertEquals("Maths", tab.tags.get(1).getName());
    }
}
