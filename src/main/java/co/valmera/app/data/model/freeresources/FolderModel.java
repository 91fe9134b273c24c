/*
 * Gson sets the private fields by reflection from the annotated keys, and the class offers only
 * getters, no setters.
 */
package co.valmera.app.data.model.freeresources;

import co.valmera.app.data.model.base.NameId;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A folder of resources, with its owner and tags. */
public class FolderModel {
    @SerializedName("id") private int id;
    @SerializedName("name") private String name;
    @SerializedName("createdByName") private String createdByName;
    @SerializedName("tags") private ArrayList<NameId> tags;

    /**
     * The id is 0 when the JSON has no id key.
     */
    public int getId() { return id; }

    public String getName() { return name; }

    public String getCreatedByName() { return createdByName; }

    /**
     * Returns the parsed list as it is, which is null when the tags key was absent.
     */
    public ArrayList<NameId> getTags() { return tags; }
}
