/*
 * getList never returns null: a missing "list" gives a fresh empty list each call, so items added
 * to it are lost.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The "data" of a NameIdModel. */
public class NameIdList {

    @SerializedName("list")
    private ArrayList<NameId> list;

    public ArrayList<NameId> getList() {
        return list != null ? list : new ArrayList<>();
    }
}
