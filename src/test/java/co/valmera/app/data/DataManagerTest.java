/*
 * Fetches the org login settings through the app's own DataManager against the ApiStub server,
 * then checks both the parsed model and the request the server recorded. This covers the query
 * parameters and the client headers added to every call.
 */
package co.valmera.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.app.testing.AppTest;
import co.valmera.stub.ApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest extends AppTest {

    @Test
    public void orgSettingsCallCarriesClientHeadersAndParsesModel() {
        DataManager dataManager = app().getAppComponent().dataManager();

        // blockingFirst waits on the calling thread for the Observable's first value and rethrows
        // its error if the call fails.
        OrgSettingsResponse response = dataManager.getOrgSettings("IN", "Asia/Kolkata", 101, "valmera").blockingFirst();

        assertEquals(1, response.getData().getLoginType());
        assertEquals(1, response.getData().getGuestLoginEnabled());
        // last returns the most recent request the ApiStub server recorded for this path.
        ApiStub.Request request = stub.last("/v2/org/settings/login");
        assertEquals("101", request.query("orgId"));
        assertEquals("Asia/Kolkata", request.query("appTimeZone"));
        assertEquals("Mobile-Android", request.header("User-Agent"));
        assertEquals("1.4.28.1", request.header("App-Version"));
        assertEquals("14", request.header("Api-Version"));
        // This is the ANDROID_ID that AppTest stores before each test, sent as the device id.
        assertEquals("a1b2c3d4e5f60718", request.header("Device-Id"));
        // Only the end of the header is fixed here.
        assertTrue(request.header("Device-Details").endsWith("_SDK-35"));
    }
}
