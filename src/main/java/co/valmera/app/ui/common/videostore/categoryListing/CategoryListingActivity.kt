/*
 * Lists the categories under one parent category id, passed as the PARAM_ONE extra, with a search
 * box that filters the list. If the extra is missing or -1, setup is skipped and the screen backs
 * out. Otherwise the presenter is injected, attached and given the id, and it later delivers
 * categories to onCategoriesLoaded. Typed text flows through a PublishSubject, is debounced by 750
 * ms and is applied as an adapter filter on the main thread. onCountUpdate toggles the empty-state
 * view, and each tap is logged and routed through its deeplink.
 */
package co.valmera.app.ui.common.videostore.categoryListing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R.id as ViewIds
import co.valmera.app.data.analytics.AnalyticsHelper2
import co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.edut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import co.valmera.app.utils.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CategoryListingActivity : BaseActivity(),
    CategoryListingAdapter.CategoryListener,
    CategoryView {

    @Inject
    lateinit var presenter: co.valmera.app.ui.common.videostore.categoryListing.Presenter<CategoryView>

    /**
     * Created with empty lists in setupRecyclerView, filled when categories arrive and filtered by
     * the search text.
     */
    private var categoryAdapter: CategoryListingAdapter? = null
    /**
     * Carries each trimmed search text to the debounced subscription made in setupSearch.
     */
    private var searchSubject: PublishSubject<String>? = null
    private var categoryDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_listing)
        // -1 serves as the missing-value marker, so an explicit id of -1 is handled the same as no
        // extra.
        if (intent.hasExtra("PARAM_ONE") && intent.getIntExtra("PARAM_ONE", -1) != -1) {
            setupToolbar()
            setupPresenter()
            setupRecyclerView()
            setupSearch()
        } else {
            // Without a valid id none of the views or the presenter are set up.
            onBackPressed()
        }
    }

    private fun setupPresenter() {
        activityComponent?.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle("All Categories & Subcategories")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var id = item.itemId
        return if (id == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    private fun setupRecyclerView() {
        // The lateinit check avoids UninitializedPropertyAccessException if injection did not fill
        // the presenter.
        if (this::presenter.isInitialized) {
            presenter.setCategoryId(intent.getIntExtra("PARAM_ONE", -1))
        }

        categoryAdapter = CategoryListingAdapter(arrayListOf(), arrayListOf(), this)

        findViewById<RecyclerView>(ViewIds.rv_categories).apply {
            layoutManager = LinearLayoutManager(this@CategoryListingActivity, LinearLayoutManager.VERTICAL, false)
            adapter = categoryAdapter
        }

        // The hint goes on the et_search field nested inside the search view container.
        findViewById<View>(ViewIds.sv_category_listing).findViewById<EditText>(R.id.et_search).hint = "Search category here"
    }

    private fun setupSearch() {
        searchSubject = PublishSubject.create()
        //Observing search edit-text for text changes
        findViewById<AppCompatEditText>(ViewIds.et_search)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Emits on every keystroke, and the debounce passes on only the last text of a
                // burst; for example " art " is sent as "art".
                searchSubject?.onNext(p0.toString().trim())
            }
        })

        //setting up a debounce to filter after a delay
        categoryDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ query ->
                applyFilter(query)
            }, { error ->
                logError(error)
            })
    }

    /**
     * Both branches pass the query to the adapter filter, so an empty query simply filters with
     * the empty string.
     */
    private fun applyFilter(query : String) {
        if(query == "")
            categoryAdapter?.getFilter()?.filter("")
        else
            categoryAdapter?.getFilter()?.filter(query)
    }

    private fun logError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Logs the tap with the parent id and the category name, then opens the category's deeplink
     * only if it has one.
     */
    override fun onCategoryClicked(category: GetCategoryResponseModel.Category) {
        val map = hashMapOf<String,String>()
        map["ACTION"] = "Courses Category Clicked"
        // If the extra is missing, the fallback -1 is logged as "-1".
        map["tabCategoryId"] = intent.getIntExtra("PARAM_ONE",-1).toString()
        // If the name is null, toString yields the text "null" in the event.
        map["categoryName"] = category?.name.toString()
        AnalyticsHelper2.trackEvent(this,map)
        category.deeplink?.let { DeeplinkRouter.handleDeeplink(this, it) }
    }

    /**
     * The no-data layout is shown only when the count is exactly zero.
     */
    override fun onCountUpdate(count: Int) {
        if (count == 0)
            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
        else
            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
    }

    override fun onCategoriesLoaded(categoryList: GetCategoryResponseModel.CategoryList?) {
        // A null response or a null inner list leaves the adapter unchanged.
        categoryList?.categoryList?.let { categoryAdapter?.setCategories(it) }
    }

    companion object {
        /**
         * A null categoryId leaves no int value under the key, so getIntExtra reads -1 and
         * onCreate backs out.
         */
        fun getStartIntent(context: Context, categoryId: Int?): Intent {
            return Intent(context, CategoryListingActivity::class.java)
                .putExtra("PARAM_ONE", categoryId)
        }
    }

    /**
     * The toolbar is configured by hand in setupToolbar instead.
     */
    override fun getToolbarConfig(): BaseViewModel? = null
}
