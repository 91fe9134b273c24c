/*
 * Hosts the category picker. On create it injects and attaches the presenter, shows a
 * CategoryBottomSheet that reports back to this activity, and fetches top-level categories. Sheet
 * events become presenter calls. Presenter results come back through showProgress, hideProgress
 * and setCategoryResponse, which forward them to the sheet. After a successful save, showThankYou
 * swaps the sheet for a confirmation dialog that closes the activity and routes onward.
 */
package co.valmera.app.ui.common.chatV2.options

import android.os.Bundle
import android.text.TextUtils
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.ConfirmDialog2
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.edut.R
import javax.inject.Inject

class CategoryActivity : BaseActivity(), CategoryView, CategoryBottomSheet.BottomSheetListener {
    private var bottomSheet: CategoryBottomSheet? = null
    /**
     * Copy of the categories picked before the subcategory step, filled by onNextCategories and
     * sent as parent ids in the next fetch.
     */
    private val selectedCategories = HashSet<Category>()

    @Inject
    lateinit var presenter: CategoryPresenter<CategoryView>

    override fun getViewModel(): BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)

        // Injection has to come before onAttach, because presenter is a lateinit field and throws
        // if it is read unset.
        getActivityComponent().inject(this)
        presenter.onAttach(this)

        // The fragment manager creates the sheet's view later. Until then the sheet's rootView is
        // null, so progress and data calls forwarded to it do nothing.
        bottomSheet = CategoryBottomSheet(this)
        bottomSheet?.show(supportFragmentManager, "OptionsBottomSheet")
        presenter.fetchCategories()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
    }

    /**
     * Cancelling the sheet by back press or an outside tap ends the whole screen. The dismiss() in
     * showThankYou does not reach this.
     */
    override fun onSheetCancelled() {
        finish()
    }

    /**
     * With the default empty set the fetch reloads the top-level categories.
     */
    override fun onBackClicked() {
        presenter.fetchCategories()
    }

    override fun onApplyCategories(selectedItems: HashSet<Category>) {
        presenter.saveCategories(selectedItems)
    }

    override fun onNextCategories(selectedItems: HashSet<Category>) {
        selectedCategories.clear()
        selectedCategories.addAll(selectedItems)
        presenter.fetchCategories(selectedCategories)
    }

    override fun onApplySubcategories(selectedItems: HashSet<Category>) {
        presenter.saveCategories(selectedItems)
    }

    override fun showProgress() {
        bottomSheet?.showProgress()
    }

    override fun hideProgress() {
        bottomSheet?.hideProgress()
    }

    override fun setCategoryResponse(categoryResponse: CategoryResponseModel.CategoryResponse?) {
        bottomSheet?.setCategoryResponse(categoryResponse)
    }

    override fun showThankYou(message: String?, deeplink: DeeplinkModel?) {
        bottomSheet?.dismiss()
        val title = "Thank You, ${presenter.getUserBaseModel().name}!"
        // A null or empty message falls back to the fixed community-group text, so the !! below
        // only runs on a non-empty string.
        val subtitle = if (TextUtils.isEmpty(message)) {
            "We will add you to a community group, where you can interact and learn with your coaching friends online."
        } else {
            message!!
        }
        val dialog = ConfirmDialog2(
            this,
            3,
            R.drawable.ic_publish_dialog,
            title,
            subtitle,
            "OKAY",
            object : ConfirmDialog2.ConfirmDialogListener {
                override fun onPositiveClick(from: Int) {
                    // The activity finishes first and then routes onward from its context. With no
                    // deeplink from the server, the user goes to the chats screen.
                    finish()
                    if (deeplink == null) {
                        val model = DeeplinkModel().apply { screen = "SCREEN_CHATS" }
                        DeeplinkRouter.handleDeeplink(this@CategoryActivity, model, presenter.getUserBaseModel().type)
                    } else {
                        DeeplinkRouter.handleDeeplink(this@CategoryActivity, deeplink, presenter.getUserBaseModel().type)
                    }
                }

                // Left empty, so the negative action does nothing.
                override fun onNegativeClick(from: Int) {
                }
            },
            false
        )
        dialog.show()
    }
}
