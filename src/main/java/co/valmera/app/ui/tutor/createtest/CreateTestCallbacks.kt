/*
 * Declares what CreateTestPresenter calls on the test wizard as its requests answer, always on the
 * ui scheduler. After a save, onTestCreated and then onTestSaved get the same test, unless a
 * practice test is first sent to its content page.
 */
package co.valmera.app.ui.tutor.createtest

import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.common.appSharability.data.AppSharingData

/**
 * What CreateTestPresenter tells the wizard.
 */
interface CreateTestCallbacks : MvpView {

    /** The batch's subjects, for the online test's subject step. */
    fun setSubjects(subjects: java.util.ArrayList<NameId>)

    /**
     * Called only when the settings reply carries data.
     */
    fun applyBatchSettings(batchSettings: BatchSettingsModel.BatchSettings)

    /** The server made the test. */
    fun onTestCreated(test: TestBaseModel)

    /** The wizard is done: the test and what may be shared about it. */
    fun onTestSaved(createdTest: TestBaseModel, data: AppSharingData?)

    /** The practice test's questions are set on the content system's page. */
    fun openCmsWebview(webViewUrl: String, cmsWidth: Int, cmsHeight: Int)
}
