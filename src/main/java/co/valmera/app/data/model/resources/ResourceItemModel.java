/*
 * Gson fills ResourceData from the response's "data" object. Callers read the list and totalCount
 * through getters, and the list getter never returns null.
 */
package co.valmera.app.data.model.resources;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A page of a batch's videos and how many there are. */
public class ResourceItemModel {
    @SerializedName("data") private ResourceData resourceData;

    public ResourceData getResourceData() { return resourceData; }

    public static class ResourceData {
        @SerializedName("resources") private ArrayList<ResourceItem> resourceItems;
        @SerializedName("totalCount") private int totalCount;

        /**
         * A missing "resources" key gives a new empty list on every call, so anything added to
         * that list is not kept.
         */
        public ArrayList<ResourceItem> getResourceItems() { return resourceItems != null ? resourceItems : new ArrayList<>(); }

        public int getTotalCount() { return totalCount; }
    }
}
