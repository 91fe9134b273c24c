/*
 * Calls loginAsGuest on a LoginActivityViewModel from the app component's factory and waits for
 * guestLoginState to report success. The guest token must then be stored and used as the access
 * token. The view model must also report both a login and a guest session.
 */
package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.ResourceStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login landing's guest login through LoginActivityViewModel.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityViewModelTest extends AppTest {

    @Test
    public void aGuestGetsAGuestTokenAndASession() {
        LoginActivityViewModel viewModel = app().getAppComponent().viewModelFactory().create(LoginActivityViewModel.class);
        DataManager dataManager = app().getAppComponent().dataManager();
        // A LiveData built from other sources updates only while it is observed, so the empty
        // observer keeps it active for getValue below.
        viewModel.getGuestLoginState().observeForever(r -> { });

        viewModel.loginAsGuest(101);
        await(() -> viewModel.getGuestLoginState().getValue().getStatus() == ResourceStatus.SUCCESS);

        assertNotNull(dataManager.getGuestToken());
        // Equality shows the guest token became the access token, not merely that both exist.
        assertEquals(dataManager.getGuestToken(), dataManager.getAccessToken());
        assertTrue(viewModel.isLoggedIn());
        assertTrue(viewModel.isGuest());
    }
}
