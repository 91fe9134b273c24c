package co.valmera.app.ui.tutor.composemessage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.edut.R

/**
 * Composes an announcement (param_message_type) for the batches picked; PARAM_TWO, when given, is
 * the code of a batch picked first. The preview sends it.
 */
class CreateMessageActivity : BaseActivity() {

    lateinit var presenter: BasePresenter<CreateMessageActivity>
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
        val dataManager = presenter.dataManager
        presenter.compositeDisposable.add(dataManager.getAnnouncementBatches(dataManager.accessToken)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                batches.clear()
                batches.addAll(model.data?.batches ?: ArrayList())
                batches.forEach { it.setIsSelected(it.batchCode == intent.getStringExtra("PARAM_TWO")) }
                findViewById<RecyclerView>(R.id.rv_batches).adapter?.notifyDataSetChanged()
            }, { onError(it.message) }))
    }

    private fun openPreview() {
        val message = findViewById<EditText>(R.id.et_message).text.toString().trim()
        val codes = ArrayList(batches.filter { it.isSelected }.mapNotNull { it.batchCode })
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
        }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    private inner class BatchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = holder.itemView as CheckedTextView
            val batch = batches[position]
            row.text = batch.name
            row.isChecked = batch.isSelected
            row.setOnClickListener {
                batch.setIsSelected(!batch.isSelected)
                row.isChecked = batch.isSelected
            }
        }

        override fun getItemCount() = batches.size
    }

    companion object {
        private const val REQUEST_SEND = 61
    }
}
