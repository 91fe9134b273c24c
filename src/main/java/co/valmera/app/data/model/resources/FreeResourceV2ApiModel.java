/*
 * Reads a page of resources whose lists are never handed out as null: the folder and video getters
 * replace a missing list with an empty one. The two counts are separate ints read from the answer,
 * not worked out from the lists.
 */
package co.valmera.app.data.model.resources;

import co.valmera.app.data.model.freeresources.FolderModel;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A page of shared resources: folders and videos, and the share card of the org. */
public class FreeResourceV2ApiModel {
    /**
     * Null when the answer has no data key, so callers must check getData before reading the
     * lists.
     */
    @SerializedName("data") private Data data;

    public Data getData() { return data; }

    public static class Data {
        @SerializedName("folders") private ArrayList<FolderModel> folders;
        @SerializedName("videos") private ArrayList<ResourceItem> videos;
        @SerializedName("shareabilityDialogData") private AppSharingData shareabilityDialogData;
        @SerializedName("foldersCount") private int foldersCount;
        @SerializedName("videoCount") private int videoCount;

        public int getFoldersCount() { return foldersCount; }

        public int getVideoCount() { return videoCount; }

        /**
         * When the list is null, a new empty list is returned on every call, so adding to that
         * list changes nothing stored here; getVideos works the same way.
         */
        public ArrayList<FolderModel> getFolders() { return folders != null ? folders : new ArrayList<>(); }

        public ArrayList<ResourceItem> getVideos() { return videos != null ? videos : new ArrayList<>(); }

        public AppSharingData getShareabilityDialogData() { return shareabilityDialogData; }
    }
}
