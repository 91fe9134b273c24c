/*
 * Shows a help screen with four collapsible steps and a back-arrow toolbar. onCreate sets the
 * layout, injects and attaches an empty presenter, then sets up the toolbar. It then wires a pair
 * of down and up arrows for each step. A down arrow hides itself, shows its up arrow and expands
 * the step's info block. An up arrow reverses this. Nothing is fetched or stored.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHelp

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.edut.R
import kotlinx.android.synthetic.main.coupon_help.*
import javax.inject.Inject

class CouponHelp : BaseActivity(), CouponHelpView {

    @Inject
    lateinit var presenter: CouponHelpPresenter<CouponHelpView>

    /**
     * Returns null, so no view model handles errors for this screen.
     */
    override fun getErrorHandler(): BaseViewModel? {
        return null
    }

    /**
     * Injection must come before onAttach because presenter is lateinit and would throw if read
     * while uninitialized.
     */
    private fun injectAndAttachPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        // The icon is set on the toolbar before it becomes the action bar, and the home-as-up flag
        // makes the icon raise android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Information")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The toolbar's home arrow behaves like the system back button.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the synthetic view references used below are read.
        setContentView(R.layout.coupon_help)
        injectAndAttachPresenter()
        setupToolbar()

        // In each step exactly one of the two arrows is meant to be visible, and the down arrow
        // opens the info block.
        stepOneArrowDown.setOnClickListener {
            stepOneArrowDown.visibility = View.GONE
            stepOneArrowUp.visibility = View.VISIBLE
            ll_stepOneInfo.visibility = View.VISIBLE
        }

        // Collapsing reverses the down arrow's three changes so the pair stays consistent.
        stepOneArrowUp.setOnClickListener {
            stepOneArrowUp.visibility = View.GONE
            stepOneArrowDown.visibility = View.VISIBLE
            ll_stepOneInfo.visibility = View.GONE
        }

        stepTwoArrowDown.setOnClickListener {
            stepTwoArrowDown.visibility = View.GONE
            stepTwoArrowUp.visibility = View.VISIBLE
            ll_stepTwoInfo.visibility = View.VISIBLE
        }

        stepTwoArrowUp.setOnClickListener {
            stepTwoArrowUp.visibility = View.GONE
            stepTwoArrowDown.visibility = View.VISIBLE
            ll_stepTwoInfo.visibility = View.GONE
        }

        stepThreeArrowDown.setOnClickListener {
            stepThreeArrowDown.visibility = View.GONE
            stepThreeArrowUp.visibility = View.VISIBLE
            ll_stepThreeInfo.visibility = View.VISIBLE
        }

        stepThreeArrowUp.setOnClickListener {
            stepThreeArrowUp.visibility = View.GONE
            stepThreeArrowDown.visibility = View.VISIBLE
            ll_stepThreeInfo.visibility = View.GONE
        }

        stepFourArrowDown.setOnClickListener {
            stepFourArrowDown.visibility = View.GONE
            stepFourArrowUp.visibility = View.VISIBLE
            ll_stepFourInfo.visibility = View.VISIBLE
        }

        stepFourArrowUp.setOnClickListener {
            stepFourArrowUp.visibility = View.GONE
            stepFourArrowDown.visibility = View.VISIBLE
            ll_stepFourInfo.visibility = View.GONE
        }
    }
}
