/*
 * Gson maps the response's data object to Data and its list to FilterItems; getFiltersData is
 * another name for getData.
 */
package co.valmera.app.ui.common.videostore.genericfilters;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The filters endpoint's answer: data.list holds the filters a screen offers.
 */
public class GenericFiltersModel {

    /**
     * Gson leaves data, or its list, null when the response lacks them, so callers must check
     * both.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("list")
        private ArrayList<FilterItem> list;

        public ArrayList<FilterItem> getList() {
            return list;
        }
    }

    public Data getFiltersData() {
        return getData();
    }
}
