/*
 * Runs the test wizard's server calls through DataManager with the stored access token. Each
 * request is subscribed on the io scheduler, answered on the ui scheduler and added to the shared
 * CompositeDisposable. Replies reach the view only while it is attached, and every failure goes to
 * onError with a tag naming the request. Both save paths send a Gson JSON copy of the wizard's
 * TestBaseModel. When a reply carries no test, they fall back to that local one.
 */
package co.valmera.app.ui.tutor.createtest

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Loads what the test wizard offers (the batch's settings and subjects) and sends the test it
 * builds: offline and online tests as a batch test, practice tests with their question paper.
 */
class CreateTestPresenter<V : CreateTestCallbacks> @Inject constructor(
        dataManager: DataManager,
        schedulerProvider: Schedulers.SchedulerProvider,
        compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun getUserId(): Int = dataManager.userId

    fun getTutorName(): String? = dataManager.userName

    /** The batch's owners and what its co-owners may do. */
    fun fetchBatch(batchCode: String?) {
        // A reply without data changes nothing on screen.
        compositeDisposable.add(dataManager.getBatchSettings(dataManager.accessToken, batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    response.data?.let { if (isViewAttached) view.applyBatchSettings(it) }
                }, { onError(it, "API_GET_BATCH_SETTINGS") }))
    }

    /** The subjects set for the batch. */
    fun fetchBatchSettings(batchId: Int, courseId: Int) {
        // The call passes courseId first, then batchId, the reverse of this method's own parameter
        // order.
        compositeDisposable.add(dataManager.getBatchSubjects(dataManager.accessToken, courseId, batchId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    if (isViewAttached) view.setSubjects(response.data.list)
                }, { onError(it, "API_GET_BATCH_SUBJECTS") }))
    }

    /** An offline or online test. */
    fun saveTest(test: TestBaseModel?) {
        // A null test or a detached view sends nothing and shows no loading.
        if (test == null || !isViewAttached) return
        view.showLoading()
        compositeDisposable.add(dataManager.createBatchTest(dataManager.accessToken, Gson().toJsonTree(test).asJsonObject)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // If the reply has no test, the one that was sent is reported as created.
                    val created = response.data ?: test
                    view.onTestCreated(created)
                    view.onTestSaved(created, response.sharingData)
                }, { onError(it, "API_CREATE_TEST") }))
    }

    /**
     * A practice test with its uploaded question paper. Without CMS sizes the server may answer
     * with the CMS page where the questions are set; with them the test is done.
     */
    fun submitTest(attachments: ArrayList<Attachment>, test: TestBaseModel?, maxMarks: Double, passMarks: Double,
                   totalMarks: Double, marksCount: Int, cmsWidth: Int? = null, cmsHeight: Int? = null) {
        if (test == null || !isViewAttached) return
        // The keys below are added after the test's own JSON, so a same-named field from the test
        // is replaced by the passed value.
        val body = Gson().toJsonTree(test).asJsonObject
        body.add("attachments", Gson().toJsonTree(attachments))
        body.addProperty("maxMarks", maxMarks)
        body.addProperty("passMarks", passMarks)
        body.addProperty("totalMarks", totalMarks)
        body.addProperty("marksCount", marksCount)
        // Null sizes leave these keys out of the body instead of sending null.
        cmsWidth?.let { body.addProperty("cmsWidth", it) }
        cmsHeight?.let { body.addProperty("cmsHeight", it) }
        view.showLoading()
        compositeDisposable.add(dataManager.createPracticeTest(dataManager.accessToken, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    val created = response.data ?: test
                    val cmsUrl = response.cmsUrl
                    // Only cmsWidth decides this case. With cmsWidth null and a non-blank cmsUrl,
                    // the page opens with the server's sizes. With cmsWidth 800, say, the test
                    // finishes even if a cmsUrl comes back, and with a blank URL it finishes too.
                    if (cmsWidth == null && !cmsUrl.isNullOrBlank()) {
                        view.openCmsWebview(cmsUrl, response.cmsWidth, response.cmsHeight)
                    } else {
                        view.onTestCreated(created)
                        view.onTestSaved(created, null)
                    }
                }, { onError(it, "API_CREATE_PRACTICE_TEST") }))
    }

    private fun onError(throwable: Throwable, apiTag: String) {
        // A throwable that is not a RetrofitException reaches handleApiError as null.
        if (isViewAttached) handleApiError(throwable as? RetrofitException, null, apiTag)
    }
}
