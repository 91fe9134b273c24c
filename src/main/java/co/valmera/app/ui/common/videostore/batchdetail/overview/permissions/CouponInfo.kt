package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

/** A coupon row of a course's overview: couponAction is "ASSIGN" or "REMOVE". */
class CouponInfo(val couponId: String?, val couponName: String?, val couponValidity: String?, val couponAction: String?)
