/*
 * Paging contract: loadStudents with refresh true starts over, while isLoading and hasMore gate
 * further pages.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentDetails

import co.valmera.app.ui.base.MvpPresenter2

interface StudentDetailsMvpPresenter<V:CouponStudentDetailsMvpView>: MvpPresenter2<V>{
    fun hasMore():Boolean
    fun isLoading():Boolean
    fun loadStudents(refresh: Boolean, code:String?)
}
