/*
 * Declares the edit-course presenter calls: load a course overview, and send a course update as
 * JSON.
 */
package co.valmera.app.ui.common.videostore.editCourse

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView
import com.google.gson.JsonObject

interface EditCourseMvpPresenter<V : MvpView?> : MvpPresenter2<V> {

    fun getCourseOverview(courseId: Int, isPublished: Boolean)
    fun updateCourse(updateModel: JsonObject)

}
