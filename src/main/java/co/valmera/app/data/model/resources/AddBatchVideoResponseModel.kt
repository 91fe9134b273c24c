/*
 * Unwraps the optional share card from data; data and shareabilityDialogData are each null when
 * the answer has no card.
 */
package co.valmera.app.data.model.resources

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.ui.common.appSharability.data.AppSharingData

/** The answer to a resource added: the share card to offer, if any. */
class AddBatchVideoResponseModel : BaseResponseModel() {
    var data: Data? = null

    class Data {
        var shareabilityDialogData: AppSharingData? = null
    }
}
