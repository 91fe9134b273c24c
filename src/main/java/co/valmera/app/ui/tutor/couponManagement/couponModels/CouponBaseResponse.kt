package co.valmera.app.ui.tutor.couponManagement.couponModels

open class CouponBaseResponse
