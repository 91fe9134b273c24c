/*
 * Overwrites pagination state in place; null params does nothing, and the defaults reset offset,
 * hasMore and the list.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

fun updateParams(
    params: TestListPaginationParams?,
    offset: Int = 0,
    hasMore: Boolean = false,
    defDataSet: List<TestListItemModel> = mutableListOf(),
) {
    if (params == null) return
    params.offset = offset
    params.hasMore = hasMore
    params.dataSet.clear()
    params.dataSet.addAll(defDataSet)
}
