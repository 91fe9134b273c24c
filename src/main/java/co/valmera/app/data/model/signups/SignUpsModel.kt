/*
 * Extends the base response. data starts as an empty list, so a response without it still gives a
 * list, and batchCount holds each sign-up's number of batches.
 */
package co.valmera.app.data.model.signups

import co.valmera.app.data.model.base.BaseResponseModel

/** The students who downloaded the app, with the batches each one is in. */
class SignUpsModel : BaseResponseModel() {
    var data: ArrayList<SignUp> = ArrayList()

    class SignUp {
        var id: Int = 0
        var name: String? = null
        var mobile: String? = null
        var batchCount: Int = 0
    }
}
