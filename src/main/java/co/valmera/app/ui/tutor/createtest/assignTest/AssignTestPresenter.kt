/*
 * Declares the presenter contract that loads a batch's students page by page, optionally filtered
 * by search.
 */
package co.valmera.app.ui.tutor.createtest.assignTest

import co.valmera.app.ui.base.MvpPresenter2

interface AssignTestPresenter<V: StudentListView>: MvpPresenter2<V> {

    fun loadStudents(batchName: String?,reset: Boolean, search: String?)

    fun isLoading(): Boolean

    fun hasMorePages(): Boolean
}
