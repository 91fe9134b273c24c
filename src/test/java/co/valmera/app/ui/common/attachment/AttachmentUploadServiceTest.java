/*
 * Starts AttachmentUploadService with the same bundle the notification create screen builds and
 * waits until the stub records a notification from user 1. It then checks the notification's type
 * and that the uploaded banner bytes come back unchanged. The upload finishes asynchronously, so
 * the test polls the stub's data with await instead of asserting right after startCommand.
 */
package co.valmera.app.ui.common.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import co.valmera.app.testing.AppTest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A notification with a banner image, sent in the background as the create screen hands it over.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentUploadServiceTest extends AppTest {

    /**
     * Returns the first stored notification whose senderId matches, or null while nothing from
     * that user has arrived; the await below polls for exactly that null turning into a value.
     */
    private JsonObject sentBy(int userId) {
        for (JsonElement e : stub.data.getAsJsonArray("notifications")) {
            if (e.getAsJsonObject().get("senderId").getAsInt() == userId) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void theUploadedBannerGoesOutWithTheNotification() throws Exception {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        File banner = new File(app().getCacheDir(), "banner.png");
        // The content only needs to survive the upload unchanged; the last assertion compares it
        // byte for byte.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Files.write(banner.toPath(), image);
        // the bundle the create screen builds for a new notification with a picked image
        Bundle bundle = new Bundle();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(banner.getPath());
        bundle.putStringArrayList("PARAM_PHOTOS", photos);
        bundle.putInt("PARAM_ID", -1);
        bundle.putString("PARAM_NOTIF_TITLE", "Sending Notification");
        bundle.putString("PARAM_API_TAG", "API_CREATE_NEW_NOTIFICATION");
        // imageName matches the file written above, and notificationType is the value later
        // checked as the stored type.
        bundle.putString("PARAM_JSON_OBJECT", "{\"notificationText\":\"Lab opens at 9\",\"notificationType\":\"Physics lab\","
                + "\"recipients\":\"1 Batch(s)\",\"batchIdArr\":[201],\"allBatches\":0,\"deeplinkForEdit\":\"null\","
                + "\"scheduledAt\":\"\",\"sendSMS\":0,\"imageName\":\"banner.png\"}");
        Intent intent = new Intent(app(), AttachmentUploadService.class).putExtra("PARAM_BUNDLE", bundle);
        // The command is delivered directly with start id 1; the service runs its upload from
        // here.
        Robolectric.buildService(AttachmentUploadService.class, intent).create().startCommand(0, 1);

        await(() -> sentBy(1) != null);
        JsonObject sent = sentBy(1);
        assertEquals("Physics lab", sent.get("type").getAsString());
        // The stored imageUrl is the stub's uploads path followed by a key; removing that prefix
        // leaves the key under which the stub keeps the upload, Base64-encoded, in its uploads
        // object.
        String key = sent.get("imageUrl").getAsString().substring((stub.baseUrl() + "uploads/").length());
        assertArrayEquals(image, Base64.getDecoder().decode(stub.data.getAsJsonObject("uploads").get(key).getAsString()));
    }
}
