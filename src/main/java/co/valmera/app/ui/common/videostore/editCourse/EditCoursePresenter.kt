/*
 * Loads a course overview and its category lists for the edit-course screen and sends course
 * updates, each as an RxJava call run on the io scheduler, delivered on the ui scheduler, and kept
 * in the composite disposable. A successful overview load also starts loadCategories(-1), so the
 * top-level categories follow the overview, while loadCategories with a real id fetches that
 * category's sub-categories. When a call fails with an expired token, its arguments go into a
 * Bundle with a tag passed to scheduleApiRetry, and handleApiRetry reads them back and repeats the
 * same call. Every callback returns early once the view is detached, so no view method runs then.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.videostore.categories.GetCategoriesModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.StringUtils
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class EditCoursePresenter<V : EditCourseMvpView?> @Inject constructor(dataManager: DataManager,
                                                                      schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) :
        BasePresenter<V?>(dataManager, schedulerProvider, compositeDisposable), EditCourseMvpPresenter<V?> {

    override fun getCourseOverview(courseId: Int, isPublished: Boolean) {
        getMvpView()!!.showLoading()
        getCompositeDisposable()?.add(
                dataManager.getOverview(dataManager.getOrgId(), courseId, isPublished)
                        ?.subscribeOn(getSchedulerProvider()!!.io())
                        ?.observeOn(getSchedulerProvider()!!.ui())
                        !!.subscribe({ getOverviewModel: GetOverviewModel ->
                            if (!isViewAttached) {
                                return@subscribe
                            }
                            getMvpView()!!.hideLoading()
                            // loadCategories shows loading again right after it was hidden, so the
                            // indicator stays up until the categories arrive.
                            loadCategories(-1)
                            getMvpView()!!.showOverview(getOverviewModel.overviewModel)

                        }) { throwable: Throwable? ->
                            if (!isViewAttached)
                                return@subscribe
                            getMvpView()!!.hideLoading()
                            val e1 = throwable as? RetrofitException
                            // A 406 shows its message and an expired token is retried; any other
                            // failure only hides the loading indicator.
                            if (e1 != null && e1.errorCode == 406)
                                getMvpView()!!.showError(e1.errorMessage)
                            else if (e1 != null && e1.isTokenExpired) {
                                val bundle = Bundle()
                                bundle.putInt(PARAM_COURSE_ID, courseId)
                                // The published flag is stored with the id so the retry requests
                                // the same variant.
                                bundle.putBoolean(PARAM_IS_PUBLISHED, isPublished)
                                // The tag selects the branch of handleApiRetry that replays this
                                // call.
                                scheduleApiRetry(e1, bundle, API_GET_OVERVIEW)

                            }
                        })

    }

    /**
     * The JSON body is passed to the data manager as is, along with the organisation id.
     */
    override fun updateCourse(updateModel: JsonObject) {
        getMvpView()!!.showLoading()
        getCompositeDisposable()?.add(dataManager.updateCourse(dataManager.getOrgId(), updateModel)
                ?.subscribeOn(getSchedulerProvider()!!.io())
                ?.observeOn(getSchedulerProvider()!!.ui())
                !!.subscribe({ model: BaseResponseModel? ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    getMvpView()!!.hideLoading()
                    getMvpView()!!.onCourseUpdated()
                }, { throwable: Throwable? ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    getMvpView()!!.hideLoading()
                    val e = if (throwable is RetrofitException) throwable else null
                    // A 401 ends here after hiding the loading indicator, with no message shown.
                    if (e != null && e.errorCode == 401) {
                        return@subscribe
                    }
                    // Non-Retrofit errors pass a null message; an expired token both shows its
                    // message and schedules a retry.
                    getMvpView()!!.showError(e?.errorMessage)
                    if (e != null && e.isTokenExpired) {
                        val bundle = Bundle()
                        // The body is stored as its JSON text, which handleApiRetry parses back
                        // into a JsonObject.
                        bundle.putString(PARAM_UPDATE_MODEL, updateModel.toString())
                        scheduleApiRetry(e, bundle, API_UPDATE_COURSE)
                    }
                }))


    }

    /**
     * categoryId -1 fetches top-level categories for showCategories; any other id fetches that
     * category's children for showSubCategories.
     */
    fun loadCategories(categoryId: Int) {
        getMvpView()!!.showLoading()
        getCompositeDisposable()!!.add(
                dataManager.getCategories(dataManager.getOrgId(), buildCategoryQuery(categoryId))
                        ?.subscribeOn(getSchedulerProvider()!!.io())
                        ?.observeOn(getSchedulerProvider()!!.ui())
                        !!.subscribe({ getCategoriesModel: GetCategoriesModel ->
                            if (!isViewAttached) {
                                return@subscribe
                            }
                            getMvpView()!!.hideLoading()
                            if (categoryId == -1)
                                getMvpView()!!.showCategories(getCategoriesModel.data?.categories)
                            else
                                getMvpView()!!.showSubCategories(getCategoriesModel.data?.categories)

                        }) { throwable: Throwable ->
                            if (!isViewAttached) {
                                return@subscribe
                            }
                            getMvpView()!!.hideLoading()
                            val e = throwable as? RetrofitException
                            // A 406 is reported, an expired token is retried, other failures show
                            // their message.
                            if (e != null && e.errorCode == 406) {
                                getMvpView()!!.showError(e.errorMessage)
                            } else if (e != null && e.isTokenExpired) {
                                val bundle = Bundle()
                                bundle.putInt(PARAM_CATEGORY_ID, categoryId)
                                scheduleApiRetry(e, bundle, API_GET_CATEGORIES)
                            } else {
                                getMvpView()!!.showError(e?.errorMessage)
                            }
                        })
    }

    /**
     * getInt falls back to -1 when a key is missing, so a category retry without an id reloads the
     * top-level categories; an unknown tag does nothing.
     */
    override fun handleApiRetry(bundle: Bundle?, tag: String?) {
        when (tag) {
            API_GET_OVERVIEW -> bundle?.getInt(PARAM_COURSE_ID, -1)?.run { getCourseOverview(this, bundle.getBoolean(PARAM_IS_PUBLISHED, false)) }

            API_GET_CATEGORIES -> bundle?.getInt(PARAM_CATEGORY_ID, -1)?.run { loadCategories(this) }

            API_UPDATE_COURSE -> {
                val jsonObject = JsonParser().parse(bundle?.getString(PARAM_UPDATE_MODEL, ""))
                // updateCourse runs only when StringUtils reports the stored JSON text as not
                // empty.
                StringUtils.isTextNotEmpty(bundle?.getString(PARAM_UPDATE_MODEL, "")).run { if (this) updateCourse(jsonObject as JsonObject) }
            }
        }
    }

    /**
     * E.g. id 12 gives "[12]", while -1 gives an empty query.
     */
    private fun buildCategoryQuery(categoryId: Int): String {
        return if (categoryId != -1) "[$categoryId]" else ""
    }

    /**
     * Tags name the call to replay, and PARAM keys name the Bundle values that call needs.
     */
    companion object {
        private const val API_GET_OVERVIEW = "API_GET_OVERVIEW"
        private const val API_UPDATE_COURSE = "API_UPDATE_COURSE"
        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val PARAM_UPDATE_MODEL = "PARAM_UPDATE_MODEL"
        private const val PARAM_IS_PUBLISHED = "PARAM_IS_PUBLISHED"
        private const val API_GET_CATEGORIES = "API_GET_CATEGORIES"
        private const val PARAM_CATEGORY_ID = "PARAM_CATEGORY_ID"
    }
}
