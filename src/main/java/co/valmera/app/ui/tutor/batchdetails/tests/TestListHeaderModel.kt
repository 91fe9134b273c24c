/*
 * Wraps a title string as a header row of the list.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

data class TestListHeaderModel(val headerText: String): TestListItemModel(TestListViewType.Header)
