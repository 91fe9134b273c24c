/*
 * The student selection presenter hands its results to the screen through these callbacks: pages
 * of students, the filter model, and the coupon it created or updated.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel

/**
 * Callbacks from StudentSelectionPresenter. Its requests observe on the ui scheduler.
 */
interface StudentSelectionMvpView : MvpView {

    /**
     * reset is true when the first page was reloaded, not appended.
     */
    fun onStudentsLoaded(reset: Boolean, dataList: StudentListResponse?)

    /**
     * Unlike the other callbacks, the parameter is non-null, so an implementation needs no null
     * check.
     */
    fun onGenericFiltersLoaded(genericFiltersModel: GenericFiltersModel)

    /**
     * Both coupon callbacks get a nullable CouponBaseModel, so an implementation checks it, its
     * errors and data.coupon before use.
     */
    fun onCouponCreated(couponCreateResponse: CouponBaseModel?)

    fun onCouponUpdated(couponBaseModel: CouponBaseModel?)
}
