/*
 * Reuses CategoryResponseModel's nested CategoryResponse, so saving and fetching categories parse
 * the same shape.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel

/**
 * The answer to saved categories: a message and where to go next.
 */
class CategoryPostResponseModel : BaseResponseModel() {
    var categoryResponse: CategoryResponseModel.CategoryResponse? = null
}
