/*
 * Lets a tutor write one announcement and choose the batches it goes to. onCreate loads the
 * tutor's batches into the batches list and checks the one named by PARAM_TWO. The isSelected
 * flags on those items are the only record of the choice, and the adapter, the picker launch and
 * the preview all read them. The picker's result resets the flags, and the adapter lists only
 * flagged batches. A RESULT_OK from the preview closes this screen with RESULT_OK too.
 */
package co.valmera.app.ui.tutor.composemessage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.common.utils.multipleselection.MultipleSelectionActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.edut.R

/**
 * Composes an announcement (param_message_type) for the batches picked in MultipleSelectionActivity;
 * PARAM_TWO, when given, is the code of a batch picked first. The preview sends it.
 */
class CreateMessageActivity : BaseActivity() {

    lateinit var presenter: BasePresenter<CreateMessageActivity>
    /**
     * Owned here and shared with BatchAdapter, which reads it on every bind.
     */
    private val batches = ArrayList<BatchList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_message)
        component.inject(this)
        presenter.onAttach(this)
        findViewById<RecyclerView>(R.id.rv_batches).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = BatchAdapter()
        }
        findViewById<android.view.View>(R.id.btn_preview).setOnClickListener { openPreview() }
        findViewById<TextView>(R.id.tv_pick_batches).setOnClickListener { pickBatches() }
        val dataManager = presenter.dataManager
        // The request runs on the io scheduler and its reply is handled on the ui one. The
        // disposable goes into the presenter's composite.
        presenter.compositeDisposable.add(dataManager.getAnnouncementBatches(dataManager.accessToken)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                batches.clear()
                // A reply with no data or no batches leaves the list empty.
                batches.addAll(model.data?.batches ?: ArrayList())
                // Every batch whose code differs from PARAM_TWO is unchecked.
                batches.forEach { it.setIsSelected(it.batchCode == intent.getStringExtra("PARAM_TWO")) }
                findViewById<RecyclerView>(R.id.rv_batches).adapter?.notifyDataSetChanged()
                // Enables the pick control once there is a list to pick from.
                findViewById<TextView>(R.id.tv_pick_batches).isEnabled = true
            }, { onError(it.message) }))
    }

    /** The tutor's batches to pick from, the picked ones checked. */
    private fun pickBatches() {
        // items is built in the same order as batches, so index i in items is batches[i]. The
        // filterIndexed below relies on that to find the checked ones.
        val items = ArrayList<Selectable>(batches.map { NameId(it.name, it.batchId) })
        startActivityForResult(Intent(this, MultipleSelectionActivity::class.java)
            .putExtra("extra_type", "TYPE_MULTI_ANNOUNCEMENT")
            .putParcelableArrayListExtra("extra_selectable_items", items)
            .putParcelableArrayListExtra("extra_selected_items", ArrayList(items.filterIndexed { i, _ -> batches[i].isSelected })), REQUEST_PICK)
    }

    private fun openPreview() {
        val message = findViewById<EditText>(R.id.et_message).text.toString().trim()
        // Checked batches without a code are left out.
        val codes = ArrayList(batches.filter { it.isSelected }.mapNotNull { it.batchCode })
        // The preview opens only with a message that is non-blank after trimming and at least one
        // batch code.
        if (message.isEmpty() || codes.isEmpty()) {
            showToast(getString(R.string.batch2_pick_batch_and_message))
            return
        }
        startActivityForResult(Intent(this, AnnouncementPreviewActivity::class.java)
            .putExtra(AnnouncementPreviewActivity.EXTRA_MESSAGE, message)
            .putStringArrayListExtra(AnnouncementPreviewActivity.EXTRA_BATCH_CODES, codes).putExtra("PARAM_TWO", intent.getStringExtra("PARAM_TWO")), REQUEST_SEND)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SEND && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            // With no result data nothing changes. Otherwise the ids come back as itemId strings
            // and are matched against batchId.toString().
            val picked = data?.getParcelableArrayListExtra<Selectable>("extra_selected_items")?.map { it.itemId } ?: return
            // Batches missing from the picked ids are unchecked, not left as they were.
            batches.forEach { it.setIsSelected(it.batchId.toString() in picked) }
            findViewById<RecyclerView>(R.id.rv_batches).adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /** The batches picked. */
    private inner class BatchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Recomputed on each call, so a position indexes only the checked batches. With batches A,
         * B and C and only C checked, the count is 1 and position 0 shows C.
         */
        private fun picked() = batches.filter { it.isSelected }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = picked()[position].name
        }

        override fun getItemCount() = picked().size
    }

    companion object {
        private const val REQUEST_SEND = 61
        private const val REQUEST_PICK = 62
    }
}
