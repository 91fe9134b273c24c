/*
 * Gson sets the single private field from the data key.
 */
package co.valmera.app.data.model.freeresources;

import co.valmera.app.data.model.base.NameIdList;

import com.google.gson.annotations.SerializedName;

/** The resource tags, as {"data": {"list": [...]}}. */
public class TagsListModel {
    @SerializedName("data") private NameIdList tagsList;

    /**
     * A missing data key yields a new empty NameIdList on every call, so callers need no null
     * check.
     */
    public NameIdList getTagsList() { return tagsList != null ? tagsList : new NameIdList(); }
}
