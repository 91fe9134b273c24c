/*
 * Wraps one TestBaseModel as a content row of the list.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

import co.valmera.app.data.model.base.TestBaseModel

data class TestListContentModel(val data: TestBaseModel): TestListItemModel(TestListViewType.Content)
