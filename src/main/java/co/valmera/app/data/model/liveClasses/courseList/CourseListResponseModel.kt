/*
 * Adds the course page under data to the common response fields; it is null when absent.
 */
package co.valmera.app.data.model.liveClasses.courseList

import co.valmera.app.data.model.base.BaseResponseModel

/** One page of the courses a multi-course live class can be for. */
class CourseListResponseModel : BaseResponseModel() {
    var data: CourseListModel? = null
}
