/*
 * A screen that lists poster templates in a two-column grid and reacts to their loading state.
 * onCreate asks the view model to fetch posters, injects dependencies, builds the grid adapter and
 * then observes the posters LiveData. Each state the observer receives drives the loading
 * indicator, an error message or the adapter contents. Each SUCCESS state adds its list to the
 * adapter instead of replacing what is already shown.
 */
package co.valmera.app.ui.tutor.grow

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.edut.R

import kotlinx.android.synthetic.main.activity_posters.*

class PostersActivity : BaseActivity() {

    companion object {
    }

    private lateinit var viewModel: PostersViewModel
    // Created in setUpRecyclerView, and safe calls are used because the property is nullable.
    var adapter: PostersAdapter? = null
        private set

    override fun getBaseViewModel(): BaseViewModel {
        // This reads the lateinit viewModel, so it throws if called before onCreate assigns it.
        return viewModel.getBaseViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_posters)

        viewModel = ViewModelProvider(this, vmFactory)[PostersViewModel::class.java]
        viewModel.fetchPosters()

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        attachPresenter()
        setupViews()
        observeViewModel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the Back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun attachPresenter() {
        getActivityComponent().inject(this)
    }

    private fun setupViews() {
        setUpRecyclerView()
    }

    private fun setUpRecyclerView() {
        adapter = PostersAdapter()
        postersRecyclerView.adapter = adapter
        // Built with one span and then switched to two, so the grid shows two posters per row.
        val linearLayoutManager = GridLayoutManager(this, 1)
        linearLayoutManager.spanCount = 2
        postersRecyclerView.layoutManager = linearLayoutManager
    }

    private fun observeViewModel() {
        // With the activity as lifecycle owner, states arrive only while it is started, and
        // observation ends when it is destroyed.
        viewModel.getPosters().observe(this) { handleState(it) }
    }

    private fun handleState(state: Resource<*>) {
        when (state.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // The cast is unchecked, so the data is assumed to be a list of PosterItemModel. A
                // null payload ends handling without touching the adapter.
                val itemModels = state.data as ArrayList<PosterItemModel>? ?: return
                adapter?.addItems(itemModels)
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                onError(state.error?.localizedMessage)
            }
            else -> {}
        }
    }
}
