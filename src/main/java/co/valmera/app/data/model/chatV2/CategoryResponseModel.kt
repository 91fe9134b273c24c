/*
 * Wraps one nullable CategoryResponse in the shared base response, and its categories are
 * value-equal Category items.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/**
 * The categories under the given parents, with the sheet's texts.
 */
class CategoryResponseModel : BaseResponseModel() {
    var categoryResponse: CategoryResponse? = null

    /**
     * The deeplink holds the next screen and its parameters as a DeeplinkModel.
     */
    class CategoryResponse {
        var heading: String? = null
        var subHeading: String? = null
        var categories: ArrayList<Category>? = null
        var deeplink: DeeplinkModel? = null
    }
}
