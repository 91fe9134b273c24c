/*
 * data is null when the response lacks it. Both lists start empty, so an absent key gives no tabs
 * or no buttons.
 */
package co.valmera.app.data.model.tabs

import co.valmera.app.data.model.base.ToolbarItem

/** A home's bottom tabs and toolbar buttons (v2/org/home/tabs). */
class BottomTabsResponse {
    var data: Data? = null

    class Data {
        var tabs: ArrayList<BottomTabs> = ArrayList()
        var toolbarItems: ArrayList<ToolbarItem> = ArrayList()
    }
}
