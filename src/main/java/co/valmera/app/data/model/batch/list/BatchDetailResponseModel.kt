/*
 * Gson fills data as T only when it is given the full generic type.
 */
package co.valmera.app.data.model.batch.list

import co.valmera.app.data.model.base.BaseResponseModel

/** One batch's details (data). */
class BatchDetailResponseModel<T> : BaseResponseModel() {
    var data: T? = null
}
