/*
 * Runs CreateGroupPresenter against the app component's DataManager and scheduler provider, with
 * an anonymous view that records each report in a field. The tests await and check those fields.
 * attach sets the access token, builds the presenter with a new CompositeDisposable and attaches
 * the view, so each test starts from it. One test checks that an error for a blank group name
 * reaches the view. The other checks that a reload made after the tokens change still replaces the
 * list.
 */
package co.valmera.app.ui.common.chatV2.createGroup;

import static org.junit.Assert.assertEquals;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel;
import co.valmera.app.testing.AppTest;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupPresenterTest extends AppTest {

    private CreateGroupPresenter<CreateGroupView> presenter;
    /**
     * -1 marks that onConversationCreated has not been called.
     */
    private int created = -1;
    private String renamed;
    private List<ChatUser> shown = new ArrayList<>();
    private int pages;
    private final List<String> toasts = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    private final CreateGroupView view = new CreateGroupView() {
        @Override public void showParticipants(ParticipantsResponseModel response, boolean clearList, ArrayList<ChatUser> updatedList) {
            // Like a real list: clearList replaces what is shown, otherwise the page is appended;
            // pages counts each call.
            if (clearList) shown = updatedList; else shown.addAll(updatedList);
            pages++;
        }
        // A change reloads the first page for the last created conversation id.
        @Override public void onParticipantsChanged() { presenter.loadParticipants(true, created, ""); }
        @Override public void onGroupNameChanged(String groupName) { renamed = groupName; }
        @Override public void onConversationCreated(int conversationId) { created = conversationId; }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void onError(String message) { errors.add(message); }
        @Override public void showToast(String message) { toasts.add(message); }
    };

    private DataManager attach() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        presenter = new CreateGroupPresenter<>(dataManager, app().getAppComponent().schedulerProvider(), new CompositeDisposable());
        presenter.onAttach(view);
        return dataManager;
    }

    @Test
    public void serverRefusalIsShownToTheUser() {
        attach();
        ArrayList<Integer> picked = new ArrayList<>();
        picked.add(2);
        // The name is a single space, and one participant is picked.
        presenter.createConversation(2, " ", picked);
        await(() -> errors.size() == 1);
        assertEquals("Group name required", errors.get(0));
        // Still -1, so no conversation was reported as created.
        assertEquals(-1, created);
    }

    @Test
    public void reloadRetriedAfterATokenRefreshReplacesTheList() {
        DataManager dataManager = attach();
        presenter.loadParticipants(true, 501, "");
        await(() -> pages == 1);
        // The access and refresh tokens change between the two loads; the second load must still
        // reach showParticipants for pages to become 2.
        dataManager.setAccessToken("tok-asha-old");
        dataManager.setRefreshToken("ref-asha-old");
        presenter.loadParticipants(true, 501, "");
        await(() -> pages == 2);
        // 3 and not 6, because the reload's clearList replaces the first page instead of adding to
        // it.
        assertEquals(3, shown.size());
    }
}
