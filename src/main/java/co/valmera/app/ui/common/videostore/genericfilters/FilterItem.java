/*
 * Gson fills the server fields (id, name, type, key, count, list, min, max). The transient fields
 * hold the user's choices; Gson skips them, so a freshly parsed filter starts with nothing chosen.
 * The sheet and the option adapters read and write those choices through the getters and setters,
 * and several alias methods expose the same values under other names.
 */
package co.valmera.app.ui.common.videostore.genericfilters;

import co.valmera.app.data.model.base.NameId;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One filter of a list screen: its options (check or radio), or a range between the server's
 * bounds. The user's choice is kept here: the selected options by id, or the chosen min and max
 * (max 0 while no range is chosen). The filter is sent under its key.
 */
public class FilterItem {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("key")
    private String filterKey;
    /** How many options the filter has; list holds only the first ones. */
    @SerializedName("count")
    private int count;
    @SerializedName("list")
    private ArrayList<NameId> list;
    @SerializedName("min")
    private int defaultMin;
    @SerializedName("max")
    private int defaultMax;

    /**
     * Keyed by option id. Created empty on the first getSelectedIds call, so that getter never
     * returns null; setting it to null makes the next call start a new empty map.
     */
    private transient HashMap<Integer, NameId> selectedIds;
    /**
     * min and max are what the sheet's Clear resets to 0; selectedMin and selectedMax are set
     * separately, and nothing in this class keeps the two pairs equal.
     */
    private transient int min;
    private transient int max;
    private transient int selectedMin;
    private transient int selectedMax;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<NameId> getList() {
        return list;
    }

    public int getDefaultMin() {
        return defaultMin;
    }

    public int getDefaultMax() {
        return defaultMax;
    }

    public HashMap<Integer, NameId> getSelectedIds() {
        // The returned map is the stored one, not a copy, so putting or removing ids through it
        // changes this filter's choice directly.
        if (selectedIds == null) selectedIds = new HashMap<>();
        return selectedIds;
    }

    public void setSelectedIds(HashMap<Integer, NameId> selectedIds) {
        // Replaces the map outright; the sheet uses this to take the ids chosen on the all-options
        // screen.
        this.selectedIds = selectedIds;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getSelectedMin() {
        return selectedMin;
    }

    public void setSelectedMin(int selectedMin) {
        this.selectedMin = selectedMin;
    }

    public int getSelectedMax() {
        return selectedMax;
    }

    public void setSelectedMax(int selectedMax) {
        this.selectedMax = selectedMax;
    }

    /** The picked options under the other name the screens give them. */
    public HashMap<Integer, NameId> getSelectedFilters() {
        // Returns the same stored map as getSelectedIds, so changes made through either name are
        // seen by both.
        return getSelectedIds();
    }

    /** The query parameter the picked options are sent under (the filter's key). */
    public String getParamKey() {
        return filterKey;
    }

    /** The picked options, the range's bounds and the filter's query key, under the names the course listing calls. */
    public HashMap<Integer, NameId> selectedOptions() {
        return getSelectedIds();
    }

    public void setMinValue(int min) {
        // Writes the same field as setMin.
        setMin(min);
    }

    public int rangeMin() {
        // The server's lower bound, not the user's chosen min.
        return defaultMin;
    }

    public int rangeMax() {
        // The server's upper bound, not the user's chosen max.
        return defaultMax;
    }

    public String filterKey() {
        return filterKey;
    }
}
