/*
 * Nests the card two levels deep, under data and then referCard. Both are nullable, so readers
 * must null-check each step.
 */
package co.valmera.app.data.model.dynamiccards.ShareCard

import co.valmera.app.data.model.base.BaseResponseModel

/** The referral card (GraphQL answer): its title, text and the message shared. */
class ShareCardBaseResponseModel : BaseResponseModel() {
    var data: Data? = null

    class Data {
        var referCard: ShareCard? = null
    }

    class ShareCard {
        var title: String? = null
        var description: String? = null
        var shareText: String? = null
    }
}
