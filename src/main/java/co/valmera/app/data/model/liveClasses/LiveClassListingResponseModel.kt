/*
 * Nests a page of classes and a count in a nullable data object. isAgora defaults to true, so a
 * class without that key counts as Agora.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel

/** A page of the live classes of a batch or course. */
class LiveClassListingResponseModel : BaseResponseModel() {
    var data: Data? = null

    /**
     * The list starts empty and the count starts at 0.
     */
    class Data {
        var liveClasses: ArrayList<LiveClass> = ArrayList()
        var count: Int = 0
    }

    class LiveClass {
        var id: Int = 0
        var title: String? = null
        var startTime: String? = null
        /** An Agora class (not an OpenVidu one). */
        var isAgora: Boolean = true
    }
}
