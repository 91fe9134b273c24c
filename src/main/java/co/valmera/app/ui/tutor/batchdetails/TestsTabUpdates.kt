/*
 * Adds two extension functions to the tests tab. updateBatch rewrites the tab's batch code and
 * batch arguments and reloads its tests when its view exists. setCoownerSettings ignores what it
 * is given.
 */
package co.valmera.app.ui.tutor.batchdetails

import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment

/** The batch page's tests tab after the batch was updated: its tests again. */
fun BatchDetailsTestsFragment.updateBatch(batch: BatchList?) {
    // A null batch, or a batch with no code, leaves the tab unchanged.
    val code = batch?.batchCode ?: return
    // Rewrites the arguments so that later reads by the tab use the new batch.
    requireArguments().putString("EXTRA_BATCH_CODE", code)
    requireArguments().putParcelable("EXTRA_BATCH", batch.toBaseModel())
    // Without a view only the arguments change, and no request is sent.
    if (view != null) presenter.getBatchTestsData(code)
}

/** The tests tab takes no co-owner settings: a co-owner's test rights are checked by the server. */
fun BatchDetailsTestsFragment.setCoownerSettings(settings: BatchCoownerSettings?) {
}
