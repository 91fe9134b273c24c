/*
 * Shows the tutor's coupons in a paged list that can be searched, and gives each coupon a bottom
 * sheet of actions. onCreate wires injection, toolbar, list, sheet and search in that order. Every
 * load goes through the presenter's loadCoupons(reset, term). Results come back through
 * showCouponList, which replaces the list on a reset and appends otherwise. The search text is
 * kept in couponCode and shared by the search box, swipe-to-refresh, paging and post-action
 * reloads, so each reload keeps the current filter. Delete and status changes are confirmed in
 * dialogs, sent to the presenter, and their responses are handled in showStatusUpdate.
 */
package co.valmera.app.ui.tutor.couponManagement.couponListing

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.analytics.UserStoreEvents
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.ConfirmDialog2
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponActionResponse
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingModel
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.ShareUtils
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.coupon_listing.*
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CouponListing : BaseActivity(), CouponListAdapter.CouponListItemListener, CouponListingView {
    /**
     * Subscription to the debounced search stream, created in setUpSearch and disposed in
     * onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * Receives every trimmed search text; only values followed by 750 ms of quiet reach the
     * subscriber.
     */
    private var searchSubject: PublishSubject<String>? = null
    /**
     * Current search term, passed to every reload and page load; null until the user types, and
     * reset to null only by a restart of the search setup.
     */
    private var couponCode: String? = null
    /**
     * One sheet built once in setUpBottomSheet and reused for every coupon; only its visible rows
     * and click handlers change per coupon.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
        private set

    // incremented on every reset load that returned coupons
    private var count = 0

    /**
     * Lateinit, so it must be injected in setupInjection before setUpRecyclerView calls
     * loadCoupons.
     */
    @Inject
    lateinit var presenter: CouponListingPresenter<CouponListingView>
    /**
     * Created in setUpRecyclerView; showCouponList calls it with safe calls, so a result arriving
     * earlier is dropped rather than crashing.
     */
    private var adapter: CouponListAdapter? = null
    /**
     * Rows of the action sheet, looked up in setUpBottomSheet and stay null until then;
     * showCouponActions shows or hides them per coupon.
     */
    private var llShare: LinearLayout? = null
    private var llShareCoupon: LinearLayout? = null
    private var llEditCoupon: LinearLayout? = null
    private var llMakeInactive: LinearLayout? = null
    private var llMakeActive: LinearLayout? = null
    private var llViewEditHistory: LinearLayout? = null
    private var llDelete: LinearLayout? = null

    /**
     * Reuses a one-item menu and changes its only item into a help action with an info icon.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val menuItem = menu.findItem(R.id.option_1)
        menuItem.icon = ContextCompat.getDrawable(this, R.drawable.ic_info_help)
        menuItem?.title = "Help"
        return true
    }

    /**
     * Up navigation goes through onBackPressed, so it also returns to the home screen. The help
     * item hands a deeplink model to DeeplinkRouter.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.option_1 -> {
                DeeplinkRouter.handleDeeplink(this, buildHelpDeeplink())
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Fills a DeeplinkModel with a screen key and a help page address as its first parameter; an
     * exception while setting them is printed, and the model is still returned.
     */
    private fun buildHelpDeeplink(): DeeplinkModel {
        val helpDeeplink = DeeplinkModel()
        try {
            helpDeeplink.screen = "UTIL_WEBVIEW"
            helpDeeplink.paramOne = "http://couponhelp.example/"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return helpDeeplink
    }


    /**
     * The setup order matters: injection before anything that touches the presenter, and the list
     * before the first load result can arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_listing)
        // Attaches this activity as the presenter's view so that load results can be delivered
        // back here.
        setupInjection()
        setupToolbar()
        setUpRecyclerView()
        setUpBottomSheet()
        setUpSearch()

        // Both the empty-state button and the floating button log the same analytics event and
        // open coupon creation. A failure while logging is swallowed so that navigation still
        // happens.
        empty_button.setOnClickListener {
            try {
                val hmap = HashMap<String, Any>()
                hmap["ACTION"]="Coupon Code create click"
                UserStoreEvents.logStoreBaseEvent(this,hmap)
            }
            catch (e:Exception){}
            startActivity(Intent(this, CouponCreateDiscountType::class.java))
        }

        fabIcon.setOnClickListener {
            try {
                val hmap = HashMap<String, Any>()
                hmap["ACTION"]="Coupon Code create click"
                UserStoreEvents.logStoreBaseEvent(this,hmap)
            }
            catch (e:Exception){}
            startActivity(Intent(this, CouponCreateDiscountType::class.java))
        }
        // On a pull, when isLoading() returns false, the spinner is set and the first page is
        // reloaded with the current search term.
        swipe_refresh_layout.setOnRefreshListener {
            if (!isLoading()) {
                swipe_refresh_layout.isRefreshing = true
                presenter.loadCoupons(true, couponCode)
            }
        }
    }

    private fun setupInjection() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        listingToolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(listingToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Coupon Code"
    }

    /**
     * The first unfiltered load starts here, right after the adapter is attached, so the first
     * result has a list to fill.
     */
    private fun setUpRecyclerView() {
        val mLinearLayoutManager: LinearLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView).also {
            adapter = CouponListAdapter(this)
            mLinearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            it.layoutManager = mLinearLayoutManager
            it.adapter = adapter
            presenter.loadCoupons(true, null)

            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    // Fires when the last item is visible. For example, with 20 items and last
                    // visible position 19, 19 + 1 == 20, so the next page is asked for with the
                    // current term. This happens only if the presenter is idle and reports more
                    // items.
                    if (recyclerView.adapter?.let { lastVisibleItemPosition + 1 == it.itemCount } == true) {

                        if (!presenter.isLoading() && presenter.hasMoreItems()) {
                            presenter.loadCoupons(false, couponCode)
                        }
                    }
                }
            })
            // Tapping anywhere on the search bar hides its hint label and opens the collapsed
            // SearchView.
            layout_search.setOnClickListener {
                if (search_view.isIconified) {
                    tv_search.visibility = View.GONE
                    search_view.isIconified = false
                }
            }
        }
    }


    /**
     * Inflated with a null parent because the sheet becomes its container. Cancel only dismisses
     * the sheet.
     */
    private fun setUpBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        val view = this.layoutInflater.inflate(R.layout.coupon_bottomsheet_listingscreen, null)
        bottomSheetDialog?.setContentView(view)
        llShare = view.findViewById(R.id.llshare)
        llShareCoupon = view.findViewById(R.id.ll_sharecoupon)
        llEditCoupon = view.findViewById(R.id.ll_edit_coupon)
        llMakeInactive = view.findViewById(R.id.ll_make_inactive)
        llMakeActive = view.findViewById(R.id.ll_make_active)
        llViewEditHistory = view.findViewById(R.id.ll_view_edit_history)
        llDelete = view.findViewById(R.id.ll_delete)

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
    }

    /**
     * The sheet is shared, so every row is hidden first and then re-shown for this coupon; without
     * this, options from the last coupon opened would remain. Click handlers are also replaced on
     * each call so that they capture this coupon's code, status and label.
     */
    private fun showCouponActions(couponListingModel: CouponListingModel) {
        val status = couponListingModel.couponStatus?.text
        val couponType = couponListingModel.couponType?.type
        val couponCode = couponListingModel.couponCode?.value
        val couponDeeplinkUrl = couponListingModel.label
        // Only the integer 1 counts as editable; a null or any other value hides the edit, status
        // and delete rows.
        val isEditable = couponListingModel?.isEditable == 1

        llShare?.visibility = View.GONE
        llShareCoupon?.visibility = View.GONE
        llMakeInactive?.visibility = View.GONE
        llMakeActive?.visibility = View.GONE
        llEditCoupon?.visibility = View.GONE
        llViewEditHistory?.visibility = View.GONE
        llDelete?.visibility = View.GONE




        // Visibility rules: each of INACTIVE, EXPIRED, EXHAUSTED and COMING SOON shows history,
        // plus edit and delete when editable, and INACTIVE also shows make-active. An unknown
        // status shows no rows at all, leaving only Cancel.
        when (status){
            "INACTIVE" ->{
                if(isEditable){
                    llEditCoupon?.visibility = View.VISIBLE
                    llMakeActive?.visibility = View.VISIBLE
                    llDelete?.visibility = View.VISIBLE
                }
                llViewEditHistory?.visibility = View.VISIBLE
            }
            "EXPIRED" ->{
                if(isEditable){
                    llEditCoupon?.visibility = View.VISIBLE
                    llDelete?.visibility = View.VISIBLE
                }
                llViewEditHistory?.visibility = View.VISIBLE
            }
            "EXHAUSTED" ->{
                if(isEditable){
                    llEditCoupon?.visibility = View.VISIBLE
                    llDelete?.visibility = View.VISIBLE
                }
                llViewEditHistory?.visibility = View.VISIBLE
            }
            "COMING SOON" ->{
                if(isEditable){
                    llEditCoupon?.visibility = View.VISIBLE
                    llDelete?.visibility = View.VISIBLE
                }
                llViewEditHistory?.visibility = View.VISIBLE
            }

            "ACTIVE" ->{
                // Public and Private active coupons get the same rows: share and history, plus
                // edit, make-inactive and delete when editable. Any other type shows nothing. The
                // share-coupon row stays hidden in every case.
                when(couponType){
                    "Public" ->{
                        if(isEditable){
                            llEditCoupon?.visibility = View.VISIBLE
                            llMakeInactive?.visibility = View.VISIBLE
                            llDelete?.visibility = View.VISIBLE
                        }
                        llShare?.visibility = View.VISIBLE
                        llShareCoupon?.visibility = View.GONE
                        llViewEditHistory?.visibility = View.VISIBLE
                    }
                    "Private" ->{
                        if(isEditable){
                            llEditCoupon?.visibility = View.VISIBLE
                            llMakeInactive?.visibility = View.VISIBLE
                            llDelete?.visibility = View.VISIBLE
                        }
                        llShare?.visibility = View.VISIBLE
                        llShareCoupon?.visibility = View.GONE
                        llViewEditHistory?.visibility = View.VISIBLE
                    }
                }
            }
        }


        // Logs the share event, then hands the coupon's label as its link, its code and a store
        // text to ShareUtils.
        llShare?.setOnClickListener {
            try {
                val hmap = HashMap<String, Any>()
                hmap["ACTION"]="Coupon code WhatsApp share click"
                hmap["couponCode"]= "$couponCode"
                UserStoreEvents.logStoreBaseEvent(this,hmap)
            }
            catch (e:Exception){}

            // The text is the app name followed by a store address with the org code appended.
            val bodyTitle = "${getString(R.string.app_name)} App : http://store.example/app/store?orgCode=" + getString(R.string.valmera_org_code)  //store ka URL
            ShareUtils.getInstance().shareCoupon(this@CouponListing, bodyTitle, couponDeeplinkUrl, couponCode)
        }

        // An active coupon cannot be deleted from here: the user gets an explanation dialog
        // instead of a confirmation. The delete row can only appear for an active coupon when it
        // is editable.
        llDelete?.setOnClickListener {

            if (status == "ACTIVE") {
                showCannotDeleteDialog()
            } else {
                showDeleteConfirmation(couponCode)
            }
        }

        // Both status rows go through the same confirmation. The boolean is the target state: true
        // makes the coupon active, false makes it inactive.
        llMakeActive?.setOnClickListener {
            showStatusConfirmation(couponCode, true)
        }

        llMakeInactive?.setOnClickListener {
            showStatusConfirmation(couponCode, false)
        }

        llEditCoupon?.setOnClickListener {
            try {
                val hmap = HashMap<String, Any>()
                hmap["ACTION"]="Coupon code edit click"
                hmap["couponCode"]= "$couponCode"
                UserStoreEvents.logStoreBaseEvent(this,hmap)
            }
            catch (e:Exception){}
            bottomSheetDialog?.dismiss()
            val intent = Intent(this@CouponListing, CouponCreateDiscountType::class.java)
            intent.putExtra("PARAM_EDIT_COUPON", true)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            this@CouponListing.startActivity(intent)
        }

        // This row's handler only logs the event and shows a placeholder toast before closing the
        // sheet.
        llShareCoupon?.setOnClickListener {
            try {
                val hmap = HashMap<String, Any>()
                hmap["ACTION"]="Coupon code share click"
                hmap["couponCode"]= "$couponCode"
                UserStoreEvents.logStoreBaseEvent(this,hmap)
            }
            catch (e:Exception){}
            showToast("Coming Soon")
            bottomSheetDialog?.dismiss()
        }

        llViewEditHistory?.setOnClickListener {
            try {
                val hmap = HashMap<String, Any>()
                hmap["ACTION"]="Coupon code history click"
                hmap["couponCode"]= "$couponCode"
                UserStoreEvents.logStoreBaseEvent(this,hmap)
            }
            catch (e:Exception){}
            bottomSheetDialog?.dismiss()
            val intent = Intent(this@CouponListing, CouponHistory::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            this@CouponListing.startActivity(intent)
        }

    }

    /**
     * Rows must be configured before show() so the sheet opens already matching this coupon.
     */
    override fun onMoreOptionsClick(couponListingModel: CouponListingModel) {
        showCouponActions(couponListingModel)
        bottomSheetDialog?.show()
    }

    /**
     * Opens the coupon's details, passing its code and the same editable rule as the sheet, where
     * only isEditable == 1 is true. The analytics call is guarded so that a logging failure does
     * not block navigation.
     */
    override fun onCouponClick(couponListingModel: CouponListingModel) {
        try {
            val hmap = HashMap<String, Any>()
            hmap["ACTION"]="Coupon code card click"
            hmap["couponCode"]= "${couponListingModel?.couponCode?.value}"
            UserStoreEvents.logStoreBaseEvent(this,hmap)
        }
        catch (e:Exception){}
        val intent = Intent(this@CouponListing, CouponDetails::class.java)
        intent.putExtra("PARAM_COUPON_CODE", couponListingModel?.couponCode?.value)
        intent.putExtra("PARAM_IS_EDITABLE", couponListingModel?.isEditable == 1)

        this@CouponListing.startActivity(intent)

    }

    /**
     * Search setup has three parts: plate styling, hint label toggling, and a debounced stream
     * that turns typing into reset loads.
     */
    private fun setUpSearch() {
        val searchPlate = search_view.findViewById<View>(R.id.search_plate)
        searchPlate.setBackgroundColor(ContextCompat.getColor(this, R.color.white))

        search_view?.setOnSearchClickListener { tv_search.visibility = View.GONE }
        // Returning false keeps SearchView's default close behaviour; the hint label comes back
        // when the search closes.
        search_view?.setOnCloseListener {
            tv_search.visibility = View.VISIBLE
            search_view.visibility = View.VISIBLE
            false
        }
        searchSubject = PublishSubject.create()
        // Debounce collapses fast typing into one load. For example, "S", "SA" and "SAV" typed
        // within 750 ms cause a single reload for "SAV". Results are observed on the main thread
        // because the subscriber calls the presenter, which updates views. Errors are only printed
        // and end the stream.
        disposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    // Overwrites couponCode with the settled text, which may differ from what
                    // onQueryTextChange stored in between.
                    couponCode = it
                    presenter.loadCoupons(true, couponCode)
                }, {
                    it.printStackTrace()
                })

        search_view?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // couponCode is updated right away so that a scroll page load or a pull refresh during
            // the debounce window already uses the new term.
            override fun onQueryTextChange(newText: String): Boolean {
                val text = newText.trim().toString()
                couponCode = text
                searchSubject?.onNext(text)
                return true
            }
        })
    }

    /**
     * The listener passed in has empty callbacks, so pressing OKAY triggers no further action from
     * this screen. setCancelable(false) stops the dialog from being dismissed by tapping outside
     * it.
     */
    private fun showCannotDeleteDialog() {
        val dialog = ConfirmDialog2(this, 1, R.drawable.ic_close_cross_red_circle,
                "Cannot delete coupon",
                "Your coupon code is active and visible to students. Please make it inactive and then delete it.",
                "OKAY",
                CouponListingDialogListener(),
                false,
                "")

        dialog.setCancelable(false)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * On a reset, the UI state is chosen from totalCount, whether any earlier reset returned
     * coupons (count), and whether a search term is set. For example, a first load with 0 coupons
     * shows the creation empty state. After a non-empty load, a search for "AB" that returns 0
     * shows a no-results view under the search bar. The same 0 result with no term shows the empty
     * state again.
     */
    override fun showCouponList(reset: Boolean, list: CouponListingBaseModel?, search_term: String?) {
        var couponList: ArrayList<CouponListingModel>? = null
        if (reset) {
            // A missing response or missing data counts as zero coupons.
            val couponCount = list?.couponData?.totalCount ?: 0
            if (couponCount != 0) {
                couponContent.visibility = View.VISIBLE
                recyclerViewContent.visibility = View.VISIBLE
                layout_search.visibility = View.VISIBLE
                fabIcon.show()
                ll_empty_state.visibility = View.GONE
                tv_description.text = "YOUR COUPON CODES (${couponCount})"
                ll_no_content.visibility = View.GONE
                count++
            } else if (couponCount == 0 && count == 0) {
                couponContent.visibility = View.GONE
                fabIcon.hide()
                ll_empty_state.visibility = View.VISIBLE
            } else if (couponCount == 0 && count != 0 && !search_term.isNullOrEmpty()) {
                couponContent.visibility = View.VISIBLE
                recyclerViewContent.visibility = View.GONE
                fabIcon.show()
                ll_no_content.visibility = View.VISIBLE
                ll_empty_state.visibility = View.GONE
            } else if (couponCount == 0 && count != 0 && search_term.isNullOrEmpty()) {
                couponContent.visibility = View.GONE
                fabIcon.hide()
                ll_empty_state.visibility = View.VISIBLE
            }
            // The adapter's list is replaced in every reset case, even when the result is empty,
            // so stale rows do not remain under the empty views.
            couponList = list?.couponData?.list
            adapter?.setCoupons(couponList)
            swipe_refresh_layout.isRefreshing = false
        } else {
            // Paging result: the rows are appended, and the visibility of the surrounding views is
            // left unchanged.
            couponList = list?.couponData?.list
            adapter?.addCoupons(couponList)
        }
    }

    /**
     * Two response shapes are handled here. A delete is judged by data.success, and a null flag
     * gets its own message. A status change is judged only by whether data.id is present. After a
     * success, the reload keeps the current search term.
     */
    override fun showStatusUpdate(response: CouponActionResponse?, deleted: Boolean?, isCouponActive: Boolean) {

        // Tested against true, so a null flag is treated as a status update.
        if (deleted == true) {
            val success = response?.data?.success
            if (success != null) {
                if (success) {
                    showToast("Coupon code deleted successfully")
                    bottomSheetDialog?.dismiss()
                    presenter.loadCoupons(true, couponCode)
                } else {
                    showToast("Something went wrong. please try again")
                }
            } else {
                showToast("Something went wrong!!")
            }
        } else {
            // isCouponActive only selects which success message is shown; the list is reloaded
            // from the server either way.
            if (response?.data?.id != null) {
                bottomSheetDialog?.dismiss()
                if (isCouponActive) showToast("Coupon code made active successfully") else showToast("Coupon code made inactive successfully")
                presenter.loadCoupons(true, couponCode)
            } else {
                showToast("Something went wrong!!")
            }
        }

    }

    /**
     * Disposing stops a pending debounced search from calling the presenter after the activity is
     * gone.
     */
    override fun onDestroy() {
        disposable?.let {
            if (!it.isDisposed) it.dispose()
        }
        super.onDestroy()
    }

    /**
     * Reloads the first page without a search term; couponCode itself is not cleared here.
     */
    override fun onNewIntent(intent: Intent?) {
        presenter.loadCoupons(true, null)
        super.onNewIntent(intent)
    }

    /**
     * Confirm-dialog callbacks that do nothing; used by showCannotDeleteDialog, where the dialog
     * is informational only.
     */
    class CouponListingDialogListener() : ConfirmDialog2.ConfirmDialogListener{
        override fun onPositiveClick(code: Int) {

        }
        override fun onNegativeClick(code: Int) {

        }
    }

    /**
     * Not cancelable, so the user must choose CANCEL or DELETE.
     */
    private fun showDeleteConfirmation(couponCode: String?) {
        val alertDialog = AlertDialog.Builder(this)
                .setMessage("Are you sure you want to delete the coupon code " + couponCode + "?")
                .setCancelable(false)
                .setNegativeButton("CANCEL") { dialog, _ -> dialog?.dismiss() }
                .setPositiveButton("DELETE") { dialog, _ ->

                    try {
                        val hmap = HashMap<String, Any>()
                        hmap["ACTION"]="Coupon code list delete done"
                        hmap["couponCode"]= "$couponCode"
                        UserStoreEvents.logStoreBaseEvent(this,hmap)
                    }
                    catch (e:Exception){}
                    // The delete request is sent, and then this screen is started again before the
                    // dialog is dismissed.
                    presenter.deleteCoupon(couponCode)
                    startActivity(Intent(this, CouponListing::class.java))
                    dialog?.dismiss()
                }
        val dialog = alertDialog.create()
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * The action word is built from the target state and used in both the message and the button
     * label, for example "Make ACTIVE". Each direction logs its own analytics event before the
     * request.
     */
    private fun showStatusConfirmation(couponCode: String?, isActive: Boolean) {
        val action = if (isActive) "active" else "inactive"
        val alertDialog = AlertDialog.Builder(this)
                .setMessage("Are you sure you want to make coupon code $couponCode $action?")
                .setCancelable(false)
                .setNegativeButton("Cancel") { dialog, _ -> dialog?.dismiss() }
                .setPositiveButton("Make ${action.toUpperCase()}") { dialog, _ ->

                    if(isActive){
                        try {
                            val hmap = HashMap<String, Any>()
                            hmap["ACTION"]="Coupon code active done"
                            hmap["couponCode"]= "$couponCode"
                            UserStoreEvents.logStoreBaseEvent(this,hmap)
                        }
                        catch (e:Exception){}
                    }
                    else {
                        try {
                            val hmap = HashMap<String, Any>()
                            hmap["ACTION"]="Coupon code inactive done"
                            hmap["couponCode"]= "$couponCode"
                            UserStoreEvents.logStoreBaseEvent(this,hmap)
                        }
                        catch (e:Exception){}
                    }

                    // isActive is passed through as the requested new state; showStatusUpdate
                    // receives a flag with the same meaning to pick its toast.
                    presenter.updateCouponStatus(couponCode, isActive)
                    dialog?.dismiss()
                }
        val dialog = alertDialog.create()
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * The swipe-refresh spinner doubles as the loading indicator for presenter calls.
     */
    override fun showLoading() {
        swipe_refresh_layout.isRefreshing = true
    }

    override fun hideLoading() {
        swipe_refresh_layout.isRefreshing = false
    }

    override fun isLoading(): Boolean {
        return this.swipe_refresh_layout?.isRefreshing == false
    }

    /**
     * Restores the search bar to its collapsed look with the hint label visible, so that coming
     * back shows a closed search.
     */
    override fun onStop() {
        super.onStop()
        tv_search.visibility = View.VISIBLE
        search_view.onActionViewCollapsed()

    }

    /**
     * Back always goes to the home screen instead of the previous screen. CLEAR_TOP removes
     * activities above an existing home instance in the task, and this activity then finishes
     * itself.
     */
    override fun onBackPressed() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * No view model is supplied; this screen gets its data through the presenter.
     */
    override fun getViewModel(): BaseViewModel? {
        return null
    }
}
