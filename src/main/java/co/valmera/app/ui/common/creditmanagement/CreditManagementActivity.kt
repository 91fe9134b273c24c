/*
 * Shows the credit limit and the used and available amounts from a single getCreditInfo request
 * made on create, each prefixed with the rupee symbol. The data manager, scheduler provider and
 * disposable container are filled by activityComponent.inject, which must run before
 * fetchCreditInfo. The EMI button only opens EzCreditSchemesActivity.
 */
package co.valmera.app.ui.common.creditmanagement

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.credit.CreditInfoModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity
import co.valmera.app.utils.SchedulerProvider
import co.valmera.edut.R
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The institute's EzCredit account: its credit limit, what is used and what is left, and the EMI
 * schemes it can offer (EzCreditSchemesActivity).
 */
class CreditManagementActivity : BaseActivity() {

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_management)
        // Comes after setContentView but before fetchCreditInfo, the first use of the injected
        // fields.
        activityComponent.inject(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.credit_management)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Button>(R.id.btnEmiSchemes).setOnClickListener {
            startActivity(Intent(this, EzCreditSchemesActivity::class.java))
        }
        fetchCreditInfo()
    }

    private fun fetchCreditInfo() {
        // Loading is hidden on both paths; an error shows the server's message when it is
        // non-empty, or else the throwable's own message.
        showLoading()
        compositeDisposable.add(dataManager.getCreditInfo(dataManager.accessToken)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    hideLoading()
                    showCreditInfo(it.data)
                }, {
                    hideLoading()
                    onError((it as? RetrofitException)?.errorMessage?.takeIf { m -> m.isNotEmpty() } ?: it.message)
                }))
    }

    private fun showCreditInfo(info: CreditInfoModel.CreditInfo?) {
        // A null data section leaves the three fields as the layout draws them.
        if (info == null) return
        val rupee = getString(R.string.rupee_symbol)
        // Each value is the model's number turned to text; a limit of 50000 shows as the symbol, a
        // space and 50000.
        findViewById<TextView>(R.id.tvCreditLimit).text = "$rupee ${info.creditLimit}"
        findViewById<TextView>(R.id.tvUsedCredit).text = "$rupee ${info.usedCredit}"
        findViewById<TextView>(R.id.tvAvailableCredit).text = "$rupee ${info.availableCredit}"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts as back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing stops a pending request from updating the destroyed views; the container
        // cannot take new requests afterwards.
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
