/*
 * Callbacks the presenter drives on the UI thread: a page of recipients with a flag saying whether
 * to replace the list, the filter model, and error messages.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel
import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersModel

interface SelectReceiptView : MvpView {
    fun showRecommendUsers(clear: Boolean, response: RecommendUserResponseModel.RecommendUserResponse?)
    fun showFilters(genericFiltersModel: GenericFiltersModel)
    fun showError(error:String?)
}
