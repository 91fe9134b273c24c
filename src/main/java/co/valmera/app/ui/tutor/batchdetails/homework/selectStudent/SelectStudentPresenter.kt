/*
 * Contract the selection screen calls to load students by batch or homework, page through them
 * with refresh flags and queries, and submit a bulk approval. hasMorePages and isLoading gate its
 * scroll-triggered fetches.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.selectStudent

import co.valmera.app.ui.base.MvpPresenter2

interface SelectStudentPresenter<V: SelectStudentView>: MvpPresenter2<V> {
    fun fetchStudentsByBatch(batchCode: String, shouldShowProgress: Boolean, query: String?)
    fun fetchStudentsByHomework(homeworkId: Int, shouldShowProgress: Boolean, query: String?)
    fun approveAssignment(homeworkId: Int, selectedItems: ArrayList<Int>, unselectedItems: ArrayList<Int>, isAllSelected: Boolean, notificationFlag: Int)
    fun hasMorePages(): Boolean
    fun isLoading(): Boolean
}
