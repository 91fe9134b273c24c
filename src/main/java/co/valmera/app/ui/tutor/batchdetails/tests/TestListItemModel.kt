/*
 * Base for list rows, whose viewType order selects the adapter's holder.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

abstract class TestListItemModel(val viewType: TestListViewType)
