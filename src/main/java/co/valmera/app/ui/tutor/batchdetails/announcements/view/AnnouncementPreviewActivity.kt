/*
 * Works in one of two modes, chosen by whether param_notice_item is present. Without it the screen
 * previews a composed message and sends it; with it the screen shows a sent notice and deletes it.
 * The one button changes its text and action to match. Sending posts the same body to each batch
 * code in turn and finishes with RESULT_OK after the last one. Deleting finishes with the
 * PARAM_DELETE_ANNOUNCEMENT result code and the deleted item. Requests go into the presenter's
 * disposable, and the presenter is detached in onDestroy.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.edut.R
import com.google.gson.JsonObject
import io.reactivex.Observable

/**
 * An announcement: a composed one (EXTRA_MESSAGE to EXTRA_BATCH_CODES) previewed and sent, the copy
 * of the batch composed from (PARAM_TWO) broadcast to its open batch page; or a sent one
 * (param_notice_item) shown, which can be deleted (result PARAM_DELETE_ANNOUNCEMENT).
 */
class AnnouncementPreviewActivity : BaseActivity() {

    lateinit var presenter: BasePresenter<AnnouncementPreviewActivity>
    private var notice: NoticeHistoryItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement_preview)
        // Injection comes before onAttach, because the presenter is lateinit until injected.
        component.inject(this)
        presenter.onAttach(this)
        notice = intent.getParcelableExtra("param_notice_item")
        val message = findViewById<TextView>(R.id.tv_message)
        val action = findViewById<TextView>(R.id.btn_action)
        // The mode is fixed here, once, from the intent.
        if (notice != null) {
            message.text = notice?.message
            action.setText(R.string.batch2_delete)
            action.setOnClickListener { delete() }
        } else {
            message.text = intent.getStringExtra(EXTRA_MESSAGE)
            action.setText(R.string.batch2_send)
            action.setOnClickListener { send() }
        }
    }

    private fun send() {
        val body = JsonObject().apply { addProperty("message", intent.getStringExtra(EXTRA_MESSAGE)) }
        val dataManager = presenter.dataManager
        // Disabled so that a second tap cannot start another round of sends; only an error turns
        // it back on.
        findViewById<View>(R.id.btn_action).isEnabled = false
        // concatMap sends to one batch at a time, in list order, pairing each response with its
        // code. An error stops the batches not yet reached, while earlier sends stand. An empty
        // list completes at once and finishes with RESULT_OK without sending anything.
        presenter.compositeDisposable.add(Observable.fromIterable(intent.getStringArrayListExtra(EXTRA_BATCH_CODES) ?: ArrayList())
            .concatMap { code -> dataManager.createBatchAnnouncement(dataManager.accessToken, code, body).map { code to it } }
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ (code, sent) ->
                // the open batch page (PARAM_TWO, the batch composed from) adds only its own batch's copy
                if (code != intent.getStringExtra("PARAM_TWO")) return@subscribe
                // Only the first announcement in the response is broadcast, and only if there is
                // one. For example, with codes [A, B] and PARAM_TWO equal to B, only B's copy is
                // broadcast.
                sent.data?.announcements?.firstOrNull()?.let {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("announcement_broadcast_event").putExtra("param_new_announcement", it))
                }
            }, {
                findViewById<View>(R.id.btn_action).isEnabled = true
                onError(it.message)
            }, {
                // Reached only after every batch has succeeded.
                setResult(Activity.RESULT_OK)
                finish()
            }))
    }

    private fun delete() {
        // Without a notice there is nothing to delete.
        val item = notice ?: return
        val dataManager = presenter.dataManager
        // The batch code comes from the PARAM_BATCH_CODE extra, not from the notice.
        presenter.compositeDisposable.add(dataManager.deleteBatchAnnouncement(dataManager.accessToken, intent.getStringExtra("PARAM_BATCH_CODE"), item.id)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({
                // The deleted item goes back with the result so the caller can tell which notice
                // was removed.
                setResult(PARAM_DELETE_ANNOUNCEMENT, Intent().putExtra("param_notice_item", item))
                finish()
            }, { onError(it.message) }))
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_MESSAGE = "EXTRA_MESSAGE"
        const val EXTRA_BATCH_CODES = "EXTRA_BATCH_CODES"
        private const val PARAM_DELETE_ANNOUNCEMENT = 768
    }
}
