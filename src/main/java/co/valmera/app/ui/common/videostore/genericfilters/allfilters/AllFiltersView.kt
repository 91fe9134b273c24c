/*
 * Receives each loaded page of options, flagged as a refresh or not.
 */
package co.valmera.app.ui.common.videostore.genericfilters.allfilters

import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.MvpView

interface AllFiltersView : MvpView {

    fun updateFilters(isRefresh: Boolean, currentFilterList: ArrayList<NameId>)
}
