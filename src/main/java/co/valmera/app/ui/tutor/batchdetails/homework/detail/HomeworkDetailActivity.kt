/*
 * Shows one homework's students, filtered by submission status, with a button that opens the
 * approval screen. onCreate reads the homework id and title from the intent, sets up the filter
 * list and the student list, and loads the first filter. Each filter selection fetches that
 * status's students into rows again. When the approval screen returns, the currently selected
 * filter is fetched again so changed statuses show.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.homework.StatusFilterModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.adapter.TextRowAdapter
import co.valmera.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity
import co.valmera.edut.R

/**
 * A homework's submissions: its students of the status picked (HomeworkFilterAdapter); approving
 * opens SelectHomeworkStudentActivity on the submitted ones.
 */
class HomeworkDetailActivity : BaseActivity(), HomeworkFilterAdapter.FilterSelectionListener {

    lateinit var presenter: BasePresenter<HomeworkDetailActivity>
    /**
     * The order matters: onCreate loads position 0, the "submitted" filter, first.
     */
    private val filters = arrayListOf(StatusFilterModel(SUBMITTED), StatusFilterModel("approved"), StatusFilterModel("assigned"))
    private val rows = ArrayList<String>()
    private lateinit var filterAdapter: HomeworkFilterAdapter
    /**
     * 0 when the intent carries no id.
     */
    private var homeworkId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_detail)
        component.inject(this)
        presenter.onAttach(this)
        homeworkId = intent.getIntExtra(EXTRA_HOMEWORK_ID, 0)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE)
        filterAdapter = HomeworkFilterAdapter(filters, this)
        findViewById<RecyclerView>(R.id.rv_filters).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = filterAdapter
        }
        findViewById<RecyclerView>(R.id.rv_students).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TextRowAdapter(rows)
        }
        findViewById<TextView>(R.id.btn_approve).setOnClickListener {
            // The extras use literal keys; REQUEST_APPROVE is what onActivityResult matches to
            // recognise the returning result.
            startActivityForResult(Intent(this, SelectHomeworkStudentActivity::class.java)
                .putExtra("EXTRA_HOMEWORK_ID", homeworkId).putExtra("EXTRA_IS_APPROVE", true), REQUEST_APPROVE)
        }
        // Loads the submitted students at start, without waiting for a tap.
        onFilterSelected(0)
    }

    override fun onFilterSelected(position: Int) {
        val dataManager = presenter.dataManager
        // Requests the first 50 students from offset 0 with the chosen filter's status string; for
        // example, position 1 sends "approved".
        presenter.compositeDisposable.add(dataManager.getHomeworkStudents(dataManager.accessToken, homeworkId, 50, 0, null, filters[position].value)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                rows.clear()
                // Since rows was cleared first, a null data or students list leaves the list
                // empty. A student with 2 attachments shows as "name (2 files)".
                model.data?.students?.forEach { rows.add("${it.name} (${it.attachments} files)") }
                findViewById<RecyclerView>(R.id.rv_students).adapter?.notifyDataSetChanged()
            }, { onError(it.message) }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads on any result code, including cancel, using whichever filter the adapter has
        // selected.
        if (requestCode == REQUEST_APPROVE) onFilterSelected(filterAdapter.getSelectedPosition())
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_HOMEWORK_ID = "EXTRA_HOMEWORK_ID"
        const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val SUBMITTED = "submitted"
        private const val REQUEST_APPROVE = 71
    }
}
