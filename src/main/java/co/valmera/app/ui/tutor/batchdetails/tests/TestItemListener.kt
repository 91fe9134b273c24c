/*
 * Row callbacks from test items: the selection mode query, link taps and test taps.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

import co.valmera.app.data.model.base.TestBaseModel

interface TestItemListener {
    fun isSelectionEnabled(): Boolean
    fun onTestLinkClicked(test: TestBaseModel)
    fun onTestClicked(test: TestBaseModel)
}
