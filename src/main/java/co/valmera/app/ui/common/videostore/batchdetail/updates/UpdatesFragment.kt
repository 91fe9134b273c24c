/*
 * Reuses the course content layout to list a course's updates as plain text rows, and hides that
 * layout's buy button. loadData is the only place rows are built, and it does nothing until setUp
 * has injected the presenter.
 */
package co.valmera.app.ui.common.videostore.batchdetail.updates

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.adapter.TextRowAdapter
import co.valmera.edut.R

/** A course's updates (what was lately added to it), newest first as the server sends them. */
class UpdatesFragment : BaseFragment() {

    /** The course page that hosts the updates. */
    interface UpdatesFragmentListener

    lateinit var presenter: BasePresenter<UpdatesFragment>
    private val rows = ArrayList<String>()
    private var list: RecyclerView? = null
    private var emptyView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_course_content, container, false)

    override fun setUp(view: View) {
        component.inject(this)
        presenter.onAttach(this)
        list = view.findViewById<RecyclerView>(R.id.rv_content).apply {
            layoutManager = LinearLayoutManager(context)
            // No click handler is given, so the rows are display-only.
            adapter = TextRowAdapter(rows)
        }
        emptyView = view.findViewById(R.id.tv_no_content)
        // The shared layout carries a buy button, which this screen never shows.
        view.findViewById<View>(R.id.btn_buy_course).visibility = View.GONE
    }

    override fun loadData() {
        if (!this::presenter.isInitialized) return
        val dataManager = presenter.dataManager
        // requireArguments throws if the fragment was not built through newInstance.
        presenter.compositeDisposable.add(dataManager.getCourseUpdates(dataManager.accessToken, requireArguments().getInt(KEY_COURSE_ID))
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                isDataLoaded = true
                // Cleared before refilling so a reload replaces rows rather than appending them.
                rows.clear()
                // Title and description go on separate lines, skipping whichever is null: a title
                // alone gives one line, and neither gives an empty row.
                model.updates?.forEach { rows.add(listOfNotNull(it.title, it.description).joinToString("\n")) }
                list?.adapter?.notifyDataSetChanged()
                // The empty view shows only when the reply has no updates at all.
                emptyView?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            }, { onError(it.message) }))
    }

    override fun onDestroy() {
        if (this::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        private const val KEY_COURSE_ID = "PARAM_COURSE_ID"
        private const val KEY_COURSE_NAME = "PARAM_COURSE_NAME"

        fun newInstance(courseId: Int, courseName: String) = UpdatesFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_COURSE_ID, courseId)
                putString(KEY_COURSE_NAME, courseName)
            }
        }
    }
}
