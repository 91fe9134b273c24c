/*
 * Presenter contract for coupon student selection, bound to a StudentSelectionMvpView. It receives
 * raw JSON arrays tagged by identifier and coupon creation outcomes with optional metadata, and it
 * exposes submission-state checks.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.MvpPresenter2

interface StudentSelectionView<V : StudentSelectionMvpView> : MvpPresenter2<V> {
    fun onDataResponse(data: com.google.gson.JsonArray, identifier: String)
    fun onCouponCreated(model: CouponCreateModel?, isOfflineFlow: Boolean)
    fun onCouponCreateResult(
        isSuccess: Boolean,
        identifier: String?,
        metaDataResult: java.util.HashMap<String,String>?
    )
    fun showStudentList()
    fun isSubmitting():Boolean
    fun canSubmit():Boolean
}
