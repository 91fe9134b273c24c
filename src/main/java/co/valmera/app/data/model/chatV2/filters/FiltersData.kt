/*
 * Keeps two option lists under a non-null Data, one for batches and one for courses. Both hold the
 * serializable UserType id-and-name pair and start empty.
 */
package co.valmera.app.data.model.chatV2.filters

import co.valmera.app.data.model.base.BaseResponseModel

/**
 * A page of the options a recipient filter offers: batches (type 1) or courses (type 2).
 */
class FiltersData : BaseResponseModel() {
    var data: Data = Data()

    /**
     * Both parts default to empty holders, so a page of one type leaves the other list empty.
     */
    class Data {
        var batchData: BatchData = BatchData()
        var courseData: CourseData = CourseData()
    }

    class BatchData {
        var batchesList: ArrayList<UserType> = ArrayList()
    }

    class CourseData {
        var coursesList: ArrayList<UserType> = ArrayList()
    }
}
