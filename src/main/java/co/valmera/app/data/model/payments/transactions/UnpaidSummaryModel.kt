/*
 * Adds one FeeSummary under data to the common response fields.
 */
package co.valmera.app.data.model.payments.transactions

import co.valmera.app.data.model.base.BaseResponseModel

class UnpaidSummaryModel : BaseResponseModel() {
    var data: FeeSummary? = null
}
