/*
 * Mutable paging state; dataSet is changed by editing its contents, not by reassignment.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

data class TestListPaginationParams(
    var offset: Int = 0,
    var hasMore: Boolean = false,
    val dataSet: MutableList<TestListItemModel> = mutableListOf()
)
