/*
 * Declares the calls the tab-settings screen makes: load a batch's tabs, and save a tab payload
 * for a batch code.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

import com.google.gson.JsonObject

interface BatchTabsSettingsPresenter<V : MvpView> : MvpPresenter2<V> {

    fun loadTabs(batchCode : String)
    fun saveTabs(jsonObject: JsonObject, batchCode : String)
}
