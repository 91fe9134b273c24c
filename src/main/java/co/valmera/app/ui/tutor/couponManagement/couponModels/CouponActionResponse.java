package co.valmera.app.ui.tutor.couponManagement.couponModels;

/**
 * The answer to a coupon delete or update (status, limits, minimum cart value).
 */
public class CouponActionResponse extends CouponBaseResponse {
}
