/*
 * Checks that the created application has its dependency graph, local storage, image loader and
 * download managers ready. It also checks that nothing is cached and that the two socket event
 * buses are separate objects. A second test feeds a push-click payload to the app and reads the
 * tracking event it posts to the ApiStub server.
 */
package co.valmera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import co.valmera.app.testing.AppTest;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @Test
    public void applicationStartsWithItsGraphAndServices() {
        ValmeraApplication app = app();
        assertNotNull(app.getAppComponent().dataManager());
        assertNotNull(app.getLocalDataSource());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(app.getDownloadManager());
        assertNotNull(app.getOfflineDownloadManager());
        // A freshly started app has used no cache space.
        assertEquals(0, app.getCacheSpaceUsed());
        assertNotSame(app.getSocketEventBus(), app.getSocketEventBusSecondary());
    }

    @Test
    public void pushClickIsReportedAsTrackingEvent() {
        HashMap<String, Object> payload = new HashMap<>();
        // The metadata is a JSON string, not a nested object. Its source ends up at the event's
        // top level and its batchId inside the event's payload.
        payload.put("eventMetadata", "{\"source\":\"fee_reminder\",\"batchId\":7}");
        app().onNotificationClickedPayloadReceived(payload);

        // The event is sent in the background, so the test runs the looper until the ApiStub
        // server has recorded exactly one.
        await(() -> stub.data.getAsJsonArray("events").size() == 1);
        JsonObject event = stub.data.getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("notifications", event.get("index").getAsString());
        assertEquals("clicked", event.get("type").getAsString());
        assertEquals("fee_reminder", event.get("source").getAsString());
        // The clicked payload carried no orgId, so this value is added on the way to the event.
        assertEquals("101", event.getAsJsonObject("payload").get("orgId").getAsString());
        assertEquals(7, event.getAsJsonObject("payload").get("batchId").getAsInt());
    }
}
