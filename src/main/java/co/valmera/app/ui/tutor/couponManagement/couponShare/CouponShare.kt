/*
 * Shows the coupon_share layout and connects it to its presenter: onCreate sets the content view
 * first, then the activity component injects the presenter field and the presenter is attached
 * with this activity as its view.
 */
package co.valmera.app.ui.tutor.couponManagement.couponShare

import android.os.Bundle
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.edut.R
import javax.inject.Inject

class CouponShare : BaseActivity(), CouponShareMvpView {

    @Inject
    lateinit var presenter: CouponShareMvpPresenter<CouponShareMvpView>

    private fun initPresenter() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_share)
        initPresenter()
    }

    override fun getBaseToolbarConfig(): BaseViewModel? = null

}
