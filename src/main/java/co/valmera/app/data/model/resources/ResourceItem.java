/*
 * Maps one resource entry with plain getters. Ints default to 0, and strings and tags default to
 * null, when their keys are missing; isHidden and isLive stay ints as sent.
 */
package co.valmera.app.data.model.resources;

import co.valmera.app.data.model.base.NameId;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A video of a batch's or the org's resources: its link, thumbnail, length ("HH:mm:ss"), tags, owner and flags. */
public class ResourceItem {
    @SerializedName("id") private int id;
    @SerializedName("title") private String title;
    @SerializedName("url") private String url;
    @SerializedName("thumbnailUrl") private String thumbnailUrl;
    /**
     * Kept as the string sent; nothing here converts it to seconds.
     */
    @SerializedName("duration") private String duration;
    @SerializedName("createdByName") private String createdByName;
    @SerializedName("isHidden") private int isHidden;
    @SerializedName("isLive") private int isLive;
    @SerializedName("tags") private ArrayList<NameId> tags;
    @SerializedName("type") private String type;

    public int getId() { return id; }

    public String getTitle() { return title; }

    public String getUrl() { return url; }

    public String getThumbnailUrl() { return thumbnailUrl; }

    public String getDuration() { return duration; }

    public String getCreatedByName() { return createdByName; }

    public int getIsHidden() { return isHidden; }

    public int getIsLive() { return isLive; }

    /**
     * Returns the stored list itself, or null; unlike the getters in FreeResourceV2ApiModel, it
     * has no empty-list fallback.
     */
    public ArrayList<NameId> getTags() { return tags; }

    /** video, pdf, link ... */
    public String getType() { return type; }

    /** A video's key on its host (a YouTube video's id) and whether its speed may be changed (1). */
    @SerializedName("key") private String key;
    /**
     * Declared after the getters but mapped the same way, since Gson reads fields wherever they
     * sit; it is 0 when the key is missing.
     */
    @SerializedName("speedControl") private int speedControl;

    public String getKey() { return key; }

    public int getSpeedControl() { return speedControl; }
}
