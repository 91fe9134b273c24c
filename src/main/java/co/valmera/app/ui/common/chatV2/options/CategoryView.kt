package co.valmera.app.ui.common.chatV2.options

import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.MvpView

/**
 * Presenter-facing view contract: it receives a loaded category level and the save confirmation
 * with its optional deeplink.
 */
interface CategoryView : MvpView {
    fun setCategoryResponse(categoryResponse: CategoryResponseModel.CategoryResponse?)
    fun showThankYou(message: String?, deeplink: DeeplinkModel?)
}
