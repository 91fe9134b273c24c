/*
 * Shows a settings screen for one batch, whose code comes from the PARAM_BATCH_CODE extra, with
 * entries to reorder its tabs or delete it. Deletion goes through a confirm dialog whose listener
 * calls the injected presenter. The presenter answers through showError, where null means success
 * and ends the screen with result code 70. The presenter is injected and attached in onCreate and
 * detached in onDestroy before the superclass call.
 */
package co.valmera.app.ui.common.videostore.batchdetail.settings

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import co.valmera.app.R.id as ViewIds
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.ConfirmDialog
import co.valmera.app.ui.common.utils.ConfirmDialogListener
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R
import javax.inject.Inject

class OnlineBatchSettingsActivity : BaseActivity(), BatchSettingsView {

    companion object {
    }

    /**
     * Set from the intent in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var batchCode: String

    @Inject
    lateinit var presenter: BatchSettingsPresenter<BatchSettingsView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_batch_settings)

        // Without a batch code there is nothing to configure
        intent.getStringExtra("PARAM_BATCH_CODE")?.also { batchCode = it } ?: finish()

        // Injection and attach must run before any click handler can reach the presenter.
        setupPresenter()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        setupToolbar()

        findViewById<LinearLayout>(ViewIds.ll_reorder_tabs).setOnClickListener {
            onBatchTabsOderClicked()
        }
        findViewById<LinearLayout>(ViewIds.ll_delete).setOnClickListener {
            AppConstants.trackEvent(this@OnlineBatchSettingsActivity, "Online batch delete")
            showDeleteDialog()
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("Settings")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupPresenter() {
        // Fills the injected presenter field, which onAttach on the next line needs.
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    fun onBatchTabsOderClicked() {
        startActivity(
            Intent(this@OnlineBatchSettingsActivity, BatchTabsSettingsActivity::class.java)
                .putExtra("PARAM_BATCH_CODE", batchCode)
        )
    }

    private fun showDeleteDialog() {
        val dialog = ConfirmDialog.newInstance(
            "Cancel",
            "Delete batch",
            "Delete batch?",
            "Are you sure ? All the batch data including students, attendance, announcements etc will be deleted."
        )
        dialog.setListener(DeleteDialogListener(dialog, this))
        dialog.show(supportFragmentManager, ConfirmDialog.TAG)
    }

    /**
     * Keeps the dialog and the activity so that onConfirm can reach the activity's presenter and
     * batchCode.
     */
    private class DeleteDialogListener(
        private val dialog: ConfirmDialog,
        private val activity: OnlineBatchSettingsActivity
    ) : ConfirmDialogListener {

        override fun onCancel() {
            dialog.dismiss()
        }

        override fun onConfirm() {
            // The dialog is dismissed right after the request starts; loading and the result are
            // shown through the presenter's callbacks.
            activity.presenter.deleteBatch(activity.batchCode)
            dialog.dismiss()
        }

    }

    /**
     * A non-null message shows a dismissible alert and keeps the screen open; null means the
     * deletion succeeded, so result code 70 is set for the caller and the screen closes.
     */
    override fun showError(message: String?) {
        if (message != null) {
            val builder = AlertDialog.Builder(this@OnlineBatchSettingsActivity)
                .setMessage(message)
                .setNeutralButton("OK") { dialogInterface, i -> dialogInterface.dismiss() }
                .setCancelable(true)
            val dialog = builder.create()
            dialog.show()
        } else {
            setResult(70)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var id = item.itemId

        // The up arrow closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun getToolbarConfig(): BaseViewModel? {
        return null
    }

    /**
     * Returns true without inflating anything, so the menu stays enabled but adds no items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }
}
