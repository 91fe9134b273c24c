/*
 * Wraps a page of announcements; the list starts empty, so a data object without announcements
 * yields none.
 */
package co.valmera.app.data.model.notices.history

import co.valmera.app.data.model.base.BaseResponseModel

/** A page of the announcements sent to a batch. */
class NoticeHistoryModel : BaseResponseModel() {
    var data: Data? = null

    class Data {
        var announcements: ArrayList<NoticeHistoryItem> = ArrayList()
        var count: Int = 0
    }
}
