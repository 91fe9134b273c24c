/*
 * Tests BaseViewModel's shared calls against the ApiStub server. Each test first stores a tutor's
 * login through the view model's own save methods, with the tokens that pick how the server
 * answers. Every action the view model posts is recorded in order. lastAction finds the newest one
 * of a given type, so each test can await an outcome and read what it carries. The cases cover org
 * details, an expired token that is refreshed and retried, a refresh that fails and logs out, fee
 * settings and their error, blocked packages, and logout persisted to storage.
 */
package co.valmera.app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.valmera.app.data.AppDataManager;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.ApiServiceImpl;
import co.valmera.app.data.network.NetworkClientsProvider;
import co.valmera.app.data.source.local.LocalDataSource;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.testing.AppTest;
import co.valmera.app.utils.AppConstants;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * BaseViewModel's shared calls, with the seeded tutor logged in as the login screen saves a user.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseViewModelTest extends AppTest {

    private BaseViewModel viewModel;
    private DataManager dataManager;
    /**
     * Filled in posting order by the observer added in setUp, so the newest action is at the end.
     */
    private final List<BaseViewModel.Companion.Action> actions = new ArrayList<>();

    /**
     * A login response with the access and refresh tokens left as %s slots. It names user 1 in org
     * 101 with tutor id 11, and the user type is the one isTutor reads.
     */
    private static final String LOGIN = "{\"user\":{\"id\":1,\"name\":\"Asha Rao\",\"email\":\"asha@valmera.example\","
            + "\"mobile\":\"919876543210\",\"type\":3},\"userSettings\":{\"sms\":1,\"emails\":1,\"notifications\":1},"
            + "\"organizationDetails\":{\"id\":101,\"code\":\"valmera\"},\"token\":\"%s\",\"refreshToken\":\"%s\","
            + "\"tokenExpiryTime\":4102444800000,\"tutorId\":11,\"premiumType\":\"premium\"}";

    private void login(String token, String refreshToken) {
        TutorLoginDetails details = new Gson().fromJson(String.format(LOGIN, token, refreshToken), TutorLoginDetails.class);
        // These are the three save calls a login makes: the user, the tokens and the tutor
        // details.
        viewModel.saveUserLoginDetails(details);
        viewModel.saveTokens(details);
        viewModel.saveTutorLoginDetails(details);
    }

    @Before
    public void setUp() {
        viewModel = app().getAppComponent().viewModelFactory().create(BaseViewModel.class);
        dataManager = app().getAppComponent().dataManager();
        // The observer is added before any test step, so no action posted during a test is missed.
        viewModel.getActionsLiveData().observeForever(actions::add);
    }

    /**
     * Scans from the end, so the newest action of that type is returned, or null if none was
     * posted.
     */
    private <T> T lastAction(Class<T> type) {
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (type.isInstance(actions.get(i))) return type.cast(actions.get(i));
        }
        return null;
    }

    @Test
    public void orgDetailsAreFetchedAndSaved() {
        login("tok-asha", "ref-asha");
        viewModel.fetchOrgDetails();
        await(() -> lastAction(BaseViewModel.Companion.Action.OrgDetailsLoaded.class) != null);
        assertEquals("valmera", viewModel.getSavedOrganizationDetails().getOrgCode());
        assertEquals(1, viewModel.getSavedOrganizationDetails().getIsStoreEnabled());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() {
        // The ApiStub server treats this token as expired, so the first org details call fails.
        // The view model then refreshes with the stored refresh token and calls again.
        login("tok-asha-old", "ref-asha-old");
        viewModel.fetchOrgDetails();
        await(() -> lastAction(BaseViewModel.Companion.Action.OrgDetailsLoaded.class) != null);
        assertTrue(dataManager.getAccessToken().startsWith("tok-"));
        assertNotEquals("tok-asha-old", dataManager.getAccessToken());
        // The refresh request carries the refresh token saved at login.
        assertEquals("ref-asha-old", stub.last("/users/refreshAccessToken").json().get("refreshToken").getAsString());
        // The retried call is sent with the new token, not the expired one.
        assertEquals(dataManager.getAccessToken(), stub.last("/v2/org/details").header("x-access-token"));
    }

    @Test
    public void failedRefreshLogsTheUserOut() {
        // The ApiStub server does not know this refresh token, so the refresh fails and ends the
        // session.
        login("tok-asha-old", "no-such-refresh-token");
        viewModel.fetchOrgDetails();
        await(() -> lastAction(BaseViewModel.Companion.Action.SessionLogout.class) != null);
        assertEquals(AppConstants.LoginMode.MODE_LOGGED_OUT.getType(), dataManager.getLoginMode());
    }

    @Test
    public void feeSettingsGiveTheTax() {
        login("tok-asha", "ref-asha");
        // -1 is the tax before any fee settings have arrived.
        assertEquals(-1f, viewModel.getTaxValue(), 0f);
        // Nothing here calls fetchFeeSettings, so the view model must load the settings on its own
        // once the login is stored.
        await(() -> lastAction(BaseViewModel.Companion.Action.FeeSettingsLoaded.class) != null);
        assertEquals(18f, viewModel.getTaxValue(), 0f);
    }

    @Test
    public void missingFeeSettingsShowTheServerMessage() {
        login("tok-asha", "ref-asha");
        // Tutor 99 has no fee settings. The server's message comes back as an ErrorMessage action,
        // and a TaxError is posted as well.
        viewModel.fetchFeeSettings(99);
        await(() -> lastAction(BaseViewModel.Companion.Action.TaxError.class) != null);
        // Read after TaxError arrives, so the ErrorMessage is expected to have been posted by
        // then.
        assertEquals("No fee settings for this tutor", lastAction(BaseViewModel.Companion.Action.ErrorMessage.class).getMsg());
    }

    @Test
    public void blockedPackagesArePublished() {
        login("tok-asha", "ref-asha");
        viewModel.fetchBlockedPackages();
        await(() -> lastAction(BaseViewModel.Companion.Action.BlockedPackagesLoaded.class) != null);
        assertEquals("com.example.screenrecorder",
                lastAction(BaseViewModel.Companion.Action.BlockedPackagesLoaded.class).getBlockedPackages().get(0));
    }

    @Test
    public void logoutClearsTheStoredUser() {
        login("tok-asha", "ref-asha");
        assertTrue(viewModel.isTutor());
        // Logout takes effect before the call returns, so the checks below need no await.
        viewModel.logoutUser(true);

        assertEquals(AppConstants.LoginMode.MODE_LOGGED_OUT.getType(), dataManager.getLoginMode());
        assertNull(dataManager.getAccessToken());
        assertFalse(viewModel.isTutor());
        assertTrue(lastAction(BaseViewModel.Companion.Action.SessionLogout.class) != null);
        // the next start reads the same storage
        DataManager next = new AppDataManager(new ApiServiceImpl(new NetworkClientsProvider()), new LocalDataSource(app()));
        assertEquals(AppConstants.LoginMode.MODE_LOGGED_OUT.getType(), next.getLoginMode());
        // -1 is the user id when no user is stored.
        assertEquals(-1, next.getUserId());
    }
}
