/*
 * Fetches the course overview as soon as setUp runs. showOverview then fills the text views,
 * decides which of the buy, state, publish and edit controls are visible, and pushes the name,
 * payable amount and recommend flag to the host. For a student who can still buy, it then asks the
 * presenter for coupons. The presenter answers through showCoupons, which records couponApplied
 * for the buy-click event and hands the coupon code and redemption id to the host. The last model
 * is kept so that sharing and copying the link can read its social links later.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.MetaData
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.SocialLinks
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.States
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.videostore.batchdetail.BatchDetailPresenterImpl
import co.valmera.app.ui.common.videostore.batchdetail.BatchDetailView
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ShareUtils
import co.valmera.edut.R

/**
 * A store course's overview tab: its name, description, price and validity, with buying for a
 * student who has not bought it (with the coupon the student claimed for it), and publishing and
 * editing for its owner. The course page carries the actions out.
 */
class OverviewFragmentNew : BaseFragment(), BatchDetailView {

    /** The course page the overview reports to and asks for the actions. */
    interface OverviewFragmentListener {
        /**
         * Called after every successful load with the metadata and the whole overview model.
         */
        fun onMetaDataLoaded(metaData: MetaData, overviewModel: OverViewModel)
        fun setCourseName(courseName: String?)
        fun setAmount(amount: Long)
        fun getAmount(): Long
        fun getAmountObject(): Long?
        fun setRecommendFlag(value: Boolean)
        fun setCouponDetails(couponApplied: Int, couponCode: String?)
        fun setRedemptionId(redemptionId: String?)
        fun trackEvent(eventName: String, couponApplied: Boolean)
        fun createCart()
        fun showStatePickerSheet()
        fun openShareSheet(shareLinks: SocialLinks?)
        fun showPublishDialog()
        fun openEditCourse()
        fun selectContentTab()
        fun restartActivity()
        fun closeActivity()
        fun hideRefreshingDelayed()
        fun onLoadingDismissed()
        fun onRefreshDismissed()
        fun onRecommendToggled(value: Boolean)
        fun onCouponToggled(value: Boolean)
        fun onPageChanged(newPosition: Int)
        fun refreshOverviewIfNeeded()
        fun allowBackNavigation(): Boolean
    }

    /**
     * Typed to the course page presenter so the fragment can ask it for coupons and for isStudent.
     * The fragment itself is the BatchDetailView it reports to.
     */
    lateinit var presenter: BatchDetailPresenterImpl<OverviewFragmentNew>
    private var listener: OverviewFragmentListener? = null
    /**
     * The last overview received, or null before the first successful load; in that case sharing
     * sends no link and copying does nothing.
     */
    private var overviewModel: OverViewModel? = null
    /**
     * Written by showCoupons and read on each buy click, so the event reports whether a claimed
     * coupon was in effect.
     */
    private var couponApplied = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not an OverviewFragmentListener leaves this null, and every control then
        // does nothing.
        listener = context as? OverviewFragmentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_course_overview, container, false)

    override fun setUp(view: View) {
        component.inject(this)
        presenter.onAttach(this)
        // Tracks the click with the current coupon state first, then asks the host to create the
        // cart.
        view.findViewById<Button>(R.id.btn_buy_course).setOnClickListener {
            listener?.trackEvent("buy_now_clicked", couponApplied)
            listener?.createCart()
        }
        view.findViewById<Button>(R.id.btn_publish_course).setOnClickListener { listener?.showPublishDialog() }
        view.findViewById<Button>(R.id.btn_edit_course).setOnClickListener { listener?.openEditCourse() }
        view.findViewById<TextView>(R.id.tv_selected_state).setOnClickListener { listener?.showStatePickerSheet() }
        // Loads as soon as the views exist; the host's course name and amount stay unset until
        // this returns.
        loadData()
    }

    override fun loadData() {
        if (!this::presenter.isInitialized) return
        val dataManager = presenter.dataManager
        // requireArguments throws if the fragment was not built through newInstance.
        presenter.compositeDisposable.add(dataManager.fetchOverview(dataManager.accessToken, requireArguments().getInt(KEY_COURSE_ID), false)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                isDataLoaded = true
                // A reply with no overview model leaves the screen as it was, but still ends the
                // host's refresh indicator.
                model.overviewModel?.let { showOverview(it) }
                listener?.hideRefreshingDelayed()
            }, { onError(it.message) }))
    }

    fun refreshCourses() = loadData()

    private fun showOverview(model: OverViewModel) {
        // Stored before the early returns, so share and copy can still see the model when the
        // course part or the view is missing.
        overviewModel = model
        val course = model.overViewCourseModel ?: return
        val view = view ?: return
        val metadata = course.metadata
        val prices = course.priceDetails
        view.findViewById<TextView>(R.id.tv_course_name).text = course.details?.name
        view.findViewById<TextView>(R.id.tv_course_desc).text = course.details?.description
        // Missing parts count as 0. Example: price 1000 with discount 200 shows the rupee symbol
        // followed by "800/-"; %.0f rounds away any fraction.
        val price = (prices?.coursePrice ?: 0f) - (prices?.discount ?: 0f)
        view.findViewById<TextView>(R.id.tv_course_price).text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), price)
        // Lifetime wins over a fixed date. Otherwise the number is joined to the unit found at
        // expiryDateType, for example "6 Months", and an unknown type leaves the number followed
        // by a space.
        view.findViewById<TextView>(R.id.tv_course_validity).text = course.duration?.let {
            if (it.isLifetime == AppConstants.YesNo.YES.value) "Lifetime"
            else if (it.isExpiryFixed == AppConstants.YesNo.YES.value) it.fixedExpiryDate
            else String.format("%d %s", it.expiryDateValue, ShareUtils.getInstance().getPeriodUnits().getOrElse(it.expiryDateType) { "" })
        }
        val isOwner = metadata?.isOwn == AppConstants.YesNo.YES.value
        // Buying is offered only to students who have not bought the course.
        val canBuy = presenter.isStudent() && metadata?.isPurchased() != AppConstants.YesNo.YES.value
        view.findViewById<View>(R.id.btn_buy_course).visibility = if (canBuy) View.VISIBLE else View.GONE
        // The state picker appears only alongside the buy button, and only when the course lists
        // states.
        view.findViewById<View>(R.id.tv_selected_state).visibility = if (canBuy && course.states != null) View.VISIBLE else View.GONE
        // Publish needs ownership and permission to publish, and shows while isPublished is
        // anything other than 1.
        view.findViewById<View>(R.id.btn_publish_course).visibility =
            if (isOwner && metadata?.canPublishCourse == 1 && metadata.isPublished() != 1) View.VISIBLE else View.GONE
        // Editing depends only on canEditCourse, not on ownership.
        view.findViewById<View>(R.id.btn_edit_course).visibility = if (metadata?.canEditCourse == 1) View.VISIBLE else View.GONE

        listener?.setCourseName(course.details?.name)
        // Uses the total payable when it is positive, otherwise the shown price truncated: payable
        // 0 with price 799.6 sends 799. A positive total implies prices is non-null, which the !!
        // relies on.
        listener?.setAmount(if ((prices?.totalPayableAmount ?: 0) > 0) prices!!.totalPayableAmount else price.toLong())
        // All three must hold: preview flag YES, a positive payable amount, and a recommended
        // course available.
        listener?.setRecommendFlag(prices?.isPreview == AppConstants.YesNo.YES.value && (prices.totalPayableAmount) > 0
                && metadata?.isRecommendedCourseAvailable == 1)
        metadata?.let { listener?.onMetaDataLoaded(it, model) }
        // The coupon reply comes back later through showCoupons.
        if (canBuy) presenter.fetchCoupons(requireArguments().getInt(KEY_COURSE_ID))
    }

    /** The coupon the student claimed for the course, shown; the course page's purchase takes it. */
    override fun showCoupons(courseCouponsModel: CourseCouponsModel?) {
        // A reply without a label leaves the earlier coupon state untouched.
        val label = courseCouponsModel?.data?.label ?: return
        // A coupon counts only when both its text and its redemption id are present. Otherwise the
        // host receives NO and nulls, which replaces any earlier coupon.
        couponApplied = label.text != null && label.redeemId != null
        listener?.setCouponDetails(if (couponApplied) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value, label.text.takeIf { couponApplied })
        listener?.setRedemptionId(label.redeemId.takeIf { couponApplied })
        view?.findViewById<TextView>(R.id.tv_coupon_applied)?.apply {
            // The text is set even when the row is hidden.
            text = getString(R.string.label_coupon_applied, label.text)
            visibility = if (couponApplied) View.VISIBLE else View.GONE
        }
    }

    // the course page makes the order and reports the purchase; the overview is loaded above
    override fun onOrderCreated(orderId: String?) {}

    override fun onPurchaseComplete() {}

    override fun showOverview(overViewModel: OverViewModel?, states: States) {}

    /** The state the buyer picked, shown beside the purchase. */
    fun setSelectedState(state: States) {
        view?.findViewById<TextView>(R.id.tv_selected_state)?.text = state.name
    }

    /** Shares the course's link on WhatsApp; a student who bought it says so. */
    fun shareCourse(courseName: String?) {
        // With no model loaded, the purchase flag is false and the url is null.
        val metadata = overviewModel?.overViewCourseModel?.metadata
        ShareUtils.getInstance().shareCourse(metadata?.isPurchased() == AppConstants.YesNo.YES.value, courseName,
            overviewModel?.overViewCourseModel?.socialLinks?.copyUrl, requireContext())
    }

    fun copyCourseLink() {
        // Returns without a toast when there is no link.
        val link = overviewModel?.overViewCourseModel?.socialLinks?.copyUrl ?: return
        ErrorLogger.copyToClipboard(requireContext(), link)
        showToast(getString(R.string.copied_to_clipboard))
    }

    override fun onDestroy() {
        // Detaches only if injection happened; otherwise the lateinit access would throw.
        if (this::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        private const val KEY_COURSE_ID = "PARAM_COURSE_ID"
        private const val KEY_PURCHASED = "PARAM_COURSE_PURCHASED"

        fun newInstance(courseId: Int, coursePurchased: Boolean) = OverviewFragmentNew().apply {
            arguments = Bundle().apply {
                putInt(KEY_COURSE_ID, courseId)
                putBoolean(KEY_PURCHASED, coursePurchased)
            }
        }
    }
}
