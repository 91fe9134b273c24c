/*
 * Gson maps the response's "data" array onto UploadResponse entries. Each entry pairs the URL a
 * file is sent to with the key that names the file in storage afterwards.
 */
package co.valmera.app.data.model.s3Upload;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Signed upload URLs the server hands out, one per requested file.
 */
public class UploadResponseModel {

    @SerializedName("data")
    private ArrayList<UploadResponse> data;

    public ArrayList<UploadResponse> getData() {
        // Returns the parsed list itself, or null when the response has no "data" array.
        return data;
    }

    /** Where to PUT one file, and the storage key it will have. */
    public static class UploadResponse {
        @SerializedName("uploadSignedUrl")
        private String uploadSignedUrl;
        @SerializedName("key")
        private String key;

        public String getUploadSignedUrl() {
            return uploadSignedUrl;
        }

        public String getKey() {
            return key;
        }
    }
}
