/*
 * Shows fee payments for one of three tabs. Each load pairs a summary request, for the total and
 * count, with a transaction list request, both filtered by the current tab and the applied batch
 * ids. Changing tab, applying the filter and returning from FeeRecordActivity with RESULT_OK all
 * call loadPayments. It first cancels the previous pair, so an older response cannot overwrite a
 * newer one. The batch list loads once into the filter adapter, which reports its selection state
 * back through BatchFilterListener.
 */
package co.valmera.app.ui.tutor.feemanagement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.payments.transactions.FeeSummary
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity
import co.valmera.app.utils.SchedulerProvider
import co.valmera.edut.R
import com.google.android.material.tabs.TabLayout
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The institute's fees by tab (paid, unpaid, upcoming): the tab's total from the fee summary and
 * its fees from the transactions, both narrowed to the batches picked in the batch filter. The tab
 * to open first comes in EXTRA_TAB_NAME.
 */
class PaymentsActivity : BaseActivity(), BatchFilterAdapter.BatchFilterListener {

    companion object {
        const val EXTRA_TAB_NAME = "EXTRA_TAB_NAME"
        /**
         * Request code for FeeRecordActivity; RESULT_OK under it reloads the current tab.
         */
        const val REQUEST_RECORD_PAYMENT = 7101
        /**
         * TabLayout positions map to these keys by index, so payment_tabs must list its titles in
         * this order; the key is also sent as the transaction type.
         */
        val TABS = listOf("paid", "unpaid", "upcoming")
    }

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    private val batchFilterAdapter = BatchFilterAdapter()
    private val paymentsAdapter = PaymentsAdapter()
    /**
     * The current tab key, always one of TABS.
     */
    private var tab = TABS[0]
    /**
     * Comma-joined selected batch ids, or null for no filter; it changes only when Apply is
     * pressed, so ticking batches alone does not affect requests.
     */
    private var batchIds: String? = null
    /**
     * Kept apart from the injected compositeDisposable so loadPayments can cancel only its own
     * requests without cancelling the batch list load.
     */
    private val paymentsRequests = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payments)
        activityComponent.inject(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.fee_payments)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Matched ignoring case, so "Unpaid" opens the unpaid tab; a missing or unknown extra
        // falls back to "paid".
        tab = TABS.firstOrNull { it.equals(intent.getStringExtra(EXTRA_TAB_NAME), true) } ?: TABS[0]
        val tabs = findViewById<TabLayout>(R.id.tabs)
        // Tabs are added unselected, so adding them selects nothing.
        resources.getStringArray(R.array.payment_tabs).forEach { tabs.addTab(tabs.newTab().setText(it), false) }
        // Selected before the listener is registered, so this selection does not call
        // loadPayments; the call at the end of onCreate does the first load.
        tabs.getTabAt(TABS.indexOf(tab))?.select()
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(selected: TabLayout.Tab) {
                // Reselecting the current tab does not reload, since onTabReselected is empty.
                tab = TABS[selected.position]
                loadPayments()
            }

            override fun onTabUnselected(unselected: TabLayout.Tab) {}

            override fun onTabReselected(reselected: TabLayout.Tab) {}
        })

        batchFilterAdapter.setListener(this)
        findViewById<RecyclerView>(R.id.rvBatchFilter).apply {
            layoutManager = LinearLayoutManager(this@PaymentsActivity)
            adapter = batchFilterAdapter
        }
        findViewById<CheckBox>(R.id.cbSelectAll).setOnClickListener {
            if ((it as CheckBox).isChecked) batchFilterAdapter.selectAll() else batchFilterAdapter.clearSelection()
        }
        findViewById<TextView>(R.id.tvSeeAll).setOnClickListener {
            batchFilterAdapter.toggleSeeAll()
            (it as TextView).setText(if (batchFilterAdapter.isExpanded()) R.string.see_less else R.string.see_all)
        }
        findViewById<Button>(R.id.btnApplyFilter).setOnClickListener {
            // ifEmpty turns an empty selection into null, so applying no batches removes the
            // filter rather than sending an empty one.
            batchIds = batchFilterAdapter.getSelectedItems().sorted().joinToString(",").ifEmpty { null }
            loadPayments()
        }
        findViewById<RecyclerView>(R.id.rvPayments).apply {
            layoutManager = LinearLayoutManager(this@PaymentsActivity)
            adapter = paymentsAdapter
        }
        findViewById<Button>(R.id.btnRecordPayment).setOnClickListener {
            startActivityForResult(Intent(this, FeeRecordActivity::class.java), REQUEST_RECORD_PAYMENT)
        }

        // Both start together; payments do not wait for batches because the filter starts as null.
        loadBatches()
        loadPayments()
    }

    /**
     * -1 means no caretaker tutor, and null is sent in its place.
     */
    private fun tutorId(): Int? = dataManager.caretakerTutorId.takeIf { it != -1 }

    private fun loadBatches() {
        compositeDisposable.add(dataManager.getBatchListDetails(dataManager.accessToken)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ batchFilterAdapter.setBatchList(it.data ?: ArrayList()) }, { showError(it) }))
    }

    /**
     * Only "unpaid" and "upcoming" have their own summary call; every other tab uses the paid
     * summary. A null data becomes an empty FeeSummary, so the subscriber always gets a value.
     */
    private fun summary(): Observable<FeeSummary> {
        val token = dataManager.accessToken
        return when (tab) {
            "unpaid" -> dataManager.getUnpaidFeeSummary(token, null, null, null, tutorId(), batchIds).map { it.data ?: FeeSummary() }
            "upcoming" -> dataManager.getUpcomingFeeSummary(token, null, null, null, tutorId(), batchIds).map { it.data ?: FeeSummary() }
            else -> dataManager.getPaidFeeSummary(token, null, null, null, tutorId(), batchIds).map { it.data ?: FeeSummary() }
        }
    }

    private fun loadPayments() {
        // clear disposes in-flight requests but leaves the container usable for the adds below,
        // unlike dispose.
        paymentsRequests.clear()
        // Only the transaction request hides loading, on success or error; the summary's outcome
        // never does.
        showLoading()
        paymentsRequests.add(summary()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    findViewById<TextView>(R.id.tvTotalAmount).text = getString(R.string.rupee_symbol) + " " + it.totalAmount
                    // count chooses the plural form and also fills the format argument.
                    findViewById<TextView>(R.id.tvCount).text = resources.getQuantityString(R.plurals.fee_count, it.count, it.count)
                }, { showError(it) }))
        paymentsRequests.add(dataManager.getFeeTransactions(dataManager.accessToken, tab, null, 50, 0, null, null, tutorId(), batchIds)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    hideLoading()
                    paymentsAdapter.setPayments(it.data ?: ArrayList())
                }, {
                    hideLoading()
                    showError(it)
                }))
    }

    private fun showError(e: Throwable) {
        // Prefers the RetrofitException's non-empty error message and otherwise falls back to the
        // throwable's own message.
        onError((e as? RetrofitException)?.errorMessage?.takeIf { it.isNotEmpty() } ?: e.message)
    }

    override fun onSelectAllStateChanged(isChecked: Boolean) {
        // setChecked does not fire the checkbox's OnClickListener, so mirroring the adapter's
        // state here does not select or clear batches again.
        findViewById<CheckBox>(R.id.cbSelectAll).isChecked = isChecked
    }

    override fun onSelectedCountChanged(count: Int) {
        findViewById<TextView>(R.id.tvSelectedCount).text = resources.getQuantityString(R.plurals.batches_selected, count, count)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_RECORD_PAYMENT && resultCode == Activity.RESULT_OK) loadPayments()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposed separately because it is not part of the injected container.
        paymentsRequests.dispose()
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
