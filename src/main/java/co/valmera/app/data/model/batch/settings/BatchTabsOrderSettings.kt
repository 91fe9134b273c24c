/*
 * Gson maps the JSON onto three nested classes. Every constructor parameter has a default, so
 * Kotlin gives each class a no-argument constructor, and a model built in code starts with an
 * empty tab list.
 */
package co.valmera.app.data.model.batch.settings

import com.google.gson.annotations.SerializedName

/** A batch's tabs in their order, each switched on (isActive 1) or off, as {"data": {"tabs": [...]}}. */
class BatchTabsOrderSettings(@SerializedName("data") var data: BatchTabsBaseModel = BatchTabsBaseModel()) {

    /**
     * Gson fills the tabs in the order the JSON array lists them, and each tab also carries its
     * own order number.
     */
    class BatchTabsBaseModel(@SerializedName("tabs") var tabs: ArrayList<BatchTabsModel> = ArrayList()) {

        /**
         * Every field is nullable and defaults to null, so a tab that lacks a key reads as null
         * rather than zero.
         */
        class BatchTabsModel(
            @SerializedName("id") var id: Int? = null,
            @SerializedName("tabId") var tabId: String? = null,
            @SerializedName("label") var label: String? = null,
            @SerializedName("order") var order: Int? = null,
            @SerializedName("isActive") var isActive: Int? = null,
            @SerializedName("tabType") var tabType: String? = null
        )
    }
}
