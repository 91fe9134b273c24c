/*
 * Wraps the paging state inside TestListPaginationParams (its row list, offset and more-pages
 * flag) and the test inside a TestListContentModel in plain get and set functions, so each can be
 * read and changed through a call.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

// BatchTestsPresenterImpl reaches TestListPaginationParams and TestListContentModel through these accessors.

fun TestListPaginationParams.getDataSet(): MutableList<TestListItemModel> = dataSet

fun TestListPaginationParams.getOffset(): Int = offset

fun TestListPaginationParams.setOffset(value: Int) {
    offset = value
}

fun TestListPaginationParams.isHasMore(): Boolean = hasMore

fun TestListPaginationParams.setHasMore(value: Boolean) {
    hasMore = value
}

/**
 * Called with no arguments, it forwards offset 0 and hasMore false together with the receiver.
 */
fun TestListPaginationParams.updateParams(offset: Int = 0, hasMore: Boolean = false) = updateParams(this, offset, hasMore)

fun TestListContentModel.getTestData(): co.valmera.app.data.model.base.TestBaseModel = data
