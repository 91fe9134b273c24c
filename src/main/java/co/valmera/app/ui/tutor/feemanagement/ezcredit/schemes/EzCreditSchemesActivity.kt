/*
 * Shows a scrollable list of EMI schemes. On creation it injects dependencies, wires the toolbar,
 * the hint banner and the list, then builds a SchemesViewModel through its factory using the
 * injected data manager, disposable container and schedulers. The view model's schemes LiveData
 * feeds updateSchemes, which passes each list to the adapter, and fetchSchemes starts the load.
 * The activity and the view model share one CompositeDisposable, which the activity clears when it
 * is destroyed.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ViewIds
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.payments.ezcredit.EzCreditScheme
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.adapter.SchemesAdapter
import co.valmera.app.utils.SchedulerProvider
import co.valmera.edut.R
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class EzCreditSchemesActivity : BaseActivity() {

    private var viewModel: SchemesViewModel? = null
    private var adapter: SchemesAdapter? = null

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var dataManager: DataManager

    override fun getContentComponent(): BaseViewModel? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_ezcredit_schemes)
        // Injection must run before the view model is built, because the factory below reads the
        // injected lateinit fields, and reading them earlier throws.
        injectDependencies()
        setupToolbar()
        setupHintClose()
        // The adapter is created before observing, so updateSchemes finds it non-null when the
        // first list arrives.
        setupRecyclerView()

        viewModel = ViewModelProviders.of(
            this,
            SchemesViewModelFactory(dataManager, compositeDisposable, schedulerProvider)
        ).get(SchemesViewModel::class.java)

        // The activity is the lifecycle owner here, so lists reach the adapter only while the
        // activity is started.
        viewModel?.schemes?.observe(this, Observer { updateSchemes(it) })
        viewModel?.fetchSchemes()
    }

    private fun updateSchemes(data: ArrayList<EzCreditScheme>) {
        adapter?.setData(data)
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(ViewIds.Id.toolbar))
        supportActionBar?.title = "EMI Schemes"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupHintClose() {
        // Hiding the hint with GONE lets the list take over its space; it shows again only when
        // the layout is inflated anew.
        findViewById<ImageView>(ViewIds.Id.iv_close_hint).setOnClickListener {
            findViewById<LinearLayout>(ViewIds.Id.ll_hint).visibility = View.GONE
        }
    }

    private fun setupRecyclerView() {
        adapter = SchemesAdapter()
        findViewById<RecyclerView>(ViewIds.Id.rvSchemes).adapter = adapter
        findViewById<RecyclerView>(ViewIds.Id.rvSchemes).layoutManager = LinearLayoutManager(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear cancels the fetch subscription but, unlike dispose, leaves the container usable.
        if (!compositeDisposable.isDisposed) compositeDisposable.clear()
    }

}
