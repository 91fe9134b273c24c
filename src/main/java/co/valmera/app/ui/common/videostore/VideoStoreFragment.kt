/*
 * Fills HomeTabFragment's row hooks with the store's courses. rows calls dataManager().getCourses
 * with 0, 50, a null value and two empty maps, keeps the result in courses and returns the course
 * names. onRowClick opens OnlineBatchDetailActivity with the id and name of the course at the
 * tapped position. The courses list ties the two together, because a row's position is an index
 * into it.
 */
package co.valmera.app.ui.common.videostore

import android.content.Intent
import android.os.Bundle
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.tutor.home.HomeTabFragment
import io.reactivex.Observable

/** A home's older store tab: the store's courses; a course opens its page. */
class VideoStoreFragment : HomeTabFragment() {

    private val courses = ArrayList<CourseBaseModel>()

    override fun rows(): Observable<List<String>> = dataManager().getCourses(dataManager().accessToken, 0, 50, null, HashMap(), HashMap())
            .map { model ->
                courses.clear()
                // Each load replaces the list rather than appending, so positions match the latest
                // names; a null course list from the server gives no rows.
                courses.addAll(model.courseList.courses.orEmpty())
                // A course without a name shows as an empty row instead of being dropped, which
                // keeps row and course positions equal.
                courses.map { it.name ?: "" }
            }

    override fun onRowClick(position: Int) {
        startActivity(Intent(context, OnlineBatchDetailActivity::class.java)
                .putExtra(OnlineBatchDetailActivity.PARAM_COURSE_ID, courses[position].id)
                .putExtra(OnlineBatchDetailActivity.PARAM_COURSE_NAME, courses[position].name))
    }

    companion object {
        private const val KEY_TAB_ID = "EXTRA_TAB_ID"

        /** The same creator under the name the tutor home calls. */
        @JvmField
        val factory = this

        /**
         * factory is the companion object itself, so factory.create(tabId) and newInstance(tabId)
         * build the same fragment, with tabId (null allowed) stored under KEY_TAB_ID.
         */
        fun create(tabId: String?) = newInstance(tabId)

        fun newInstance(tabId: String?) = VideoStoreFragment().apply {
            arguments = Bundle().apply { putString(KEY_TAB_ID, tabId) }
        }
    }
}
