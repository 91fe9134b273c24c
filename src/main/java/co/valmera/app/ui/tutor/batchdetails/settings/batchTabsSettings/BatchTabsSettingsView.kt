/*
 * Contract through which the tab-settings presenter shows a loaded tab order and asks for a
 * refresh after saving.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings

import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.ui.base.MvpView

interface BatchTabsSettingsView : MvpView {

    fun showTabsOrder(tabsOrderSettings: BatchTabsOrderSettings)

    fun promptRefresh()
}
