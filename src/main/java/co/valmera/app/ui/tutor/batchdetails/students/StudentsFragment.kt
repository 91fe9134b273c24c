/*
 * Lists the students of a batch, found by its batch code, or of a course, found by its id. They
 * are loaded in pages of 20 through the presenter's data manager. The type shown is kept in the
 * arguments, and fetchStudents rewrites it before each call. onStudents drops a page whose type no
 * longer matches, so only the latest type fills the list. For join requests the host, when it
 * implements StudentsListener, hears the count and whether accept-all should show.
 * acceptAllStudents reloads the first page once the server has accepted all requests.
 */
package co.valmera.app.ui.tutor.batchdetails.students

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.studentlist.StudentListModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R
import io.reactivex.Observable

/**
 * The students of a batch (or a course) of one type: its members, or its pending join requests,
 * which can all be accepted. The host hears the request count.
 */
class StudentsFragment : BaseFragment() {

    interface StudentsListener {
        fun updateJoinRequestCount(requestCount: Int)
        fun setAcceptAllVisible(isVisible: Boolean)
        /**
         * Methods with bodies here are optional for a host to implement.
         */
        fun onRefreshComplete() {}
        fun isBatchPremium(): Boolean = false
        /** The list's "add students" action. */
        fun openAddStudents() {}
    }

    /** A course host of the list. */
    interface StudentsFragmentListener

    /** The search the list is filtered by. */
    class SearchFilter(var query: String? = null)

    /**
     * Set by component.inject in setUp; any use before that throws.
     */
    lateinit var presenter: BasePresenter<StudentsFragment>
    /**
     * The query is read on every fetch; a null filter or query sends a null query.
     */
    var searchFilter: SearchFilter? = SearchFilter()
    private var listener: StudentsListener? = null
    private val students = ArrayList<StudentBaseModel>()
    private var list: RecyclerView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a StudentsListener leaves this null, and every report to it is
        // skipped.
        listener = context as? StudentsListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_students, container, false)

    override fun setUp(view: View) {
        component.inject(this)
        // Attached before the first fetch, which uses the presenter's data manager and schedulers.
        presenter.onAttach(this)
        list = view.findViewById<RecyclerView>(R.id.rv_students).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = StudentsAdapter()
        }
        // Uses the type from the arguments, or CURRENT when none was given.
        fetchStudents(true, requireArguments().getString(KEY_TYPE, AppConstants.BatchType.CURRENT.value))
    }

    /** Loads the first page again (reset) or the next one, of students of the given type. */
    fun fetchStudents(reset: Boolean, type: String) {
        val args = requireArguments()
        // Storing the type before the call is what lets onStudents reject a page of a type that
        // has since changed.
        args.putString(KEY_TYPE, type)
        val dataManager = presenter.dataManager
        // The offset is the number of rows already held, e.g. 40 after two full pages, or 0 on
        // reset.
        val offset = if (reset) 0 else students.size
        // A batch code selects the batch call with its type; without one, the course call uses the
        // course id (0 if absent) and passes no type.
        val call: Observable<StudentListModel> = args.getString(KEY_BATCH_CODE)?.let {
            dataManager.getBatchStudents(dataManager.accessToken, it, type, PAGE_SIZE, offset, searchFilter?.query)
        } ?: dataManager.getCourseStudents(dataManager.accessToken, args.getInt(KEY_COURSE_ID), PAGE_SIZE, offset, searchFilter?.query)
        presenter.compositeDisposable.add(call.subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ onStudents(reset, type, it) }, { onError(it.message) }))
    }

    private fun onStudents(reset: Boolean, type: String, model: StudentListModel) {
        // A page of the type shown before a switch (e.g. to the join requests) comes too late.
        if (type != requireArguments().getString(KEY_TYPE)) return
        // Clearing waits for the new page, so the old rows stay on screen until it arrives.
        if (reset) students.clear()
        students.addAll(model.studentsList.students)
        list?.adapter?.notifyDataSetChanged()
        if (type == AppConstants.BatchType.REQUESTED.value) {
            // Reports the total count from the response, not the rows loaded: 35 pending requests
            // with 20 loaded report 35.
            listener?.updateJoinRequestCount(model.studentsList.count)
            listener?.setAcceptAllVisible(model.studentsList.count > 0)
        }
        listener?.onRefreshComplete()
    }

    /** Accepts every pending request, then shows the list again. */
    fun acceptAllStudents() {
        val dataManager = presenter.dataManager
        // On success, reloads from offset 0 the stored type, which falls back to REQUESTED only if
        // none is stored.
        presenter.compositeDisposable.add(dataManager.acceptAllRequests(dataManager.accessToken, requireArguments().getString(KEY_BATCH_CODE))
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ fetchStudents(true, requireArguments().getString(KEY_TYPE, AppConstants.BatchType.REQUESTED.value)) },
                { onError(it.message) }))
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /**
     * An inner class so binding reads the fragment's students list directly.
     */
    private inner class StudentsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        /**
         * simple_list_item_1 has a TextView as its root, so the cast holds.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = students[position].name
        }

        override fun getItemCount() = students.size
    }

    companion object {
        const val TAG = "StudentsFragment"
        /**
         * Used both as each request's limit and, through students.size, as the step by which the
         * offset grows for full pages.
         */
        private const val PAGE_SIZE = 20
        private const val KEY_SHARE_MESSAGE = "EXTRA_SHARE_MESSAGE"
        private const val KEY_BATCH_CODE = "EXTRA_BATCH_CODE"
        private const val KEY_BATCH_ID = "EXTRA_BATCH_ID"
        private const val KEY_BATCH_OWNER_ID = "EXTRA_BATCH_OWNER_ID"
        private const val KEY_IS_ONLINE = "EXTRA_IS_ONLINE"
        private const val KEY_COURSE_ID = "EXTRA_COURSE_ID"
        private const val KEY_TYPE = "EXTRA_TYPE"
        private const val KEY_COOWNER_SETTINGS = "EXTRA_COOWNER_SETTINGS"

        /** The students of a batch. */
        fun newInstance(shareMessage: String?, batchCode: String?, batchId: Int, batchOwnerId: Int, isOnlineBatch: Boolean,
                        studentsType: String, coownerSettings: BatchCoownerSettings?, flag1: Boolean, flag2: Boolean,
                        flag3: Boolean) = StudentsFragment().apply {
            // A batch code in the arguments makes fetchStudents use the batch call.
            arguments = Bundle().apply {
                putString(KEY_SHARE_MESSAGE, shareMessage)
                putString(KEY_BATCH_CODE, batchCode)
                putInt(KEY_BATCH_ID, batchId)
                putInt(KEY_BATCH_OWNER_ID, batchOwnerId)
                putBoolean(KEY_IS_ONLINE, isOnlineBatch)
                putString(KEY_TYPE, studentsType)
                putParcelable(KEY_COOWNER_SETTINGS, coownerSettings)
            }
        }

        /** The students of a course. */
        fun newInstance(isOnlineCourse: Boolean, courseId: Int, studentsType: String, coownerSettings: BatchCoownerSettings?,
                        flag1: Boolean, flag2: Boolean) = StudentsFragment().apply {
            // No batch code is stored, so fetchStudents takes the course call.
            arguments = Bundle().apply {
                putBoolean(KEY_IS_ONLINE, isOnlineCourse)
                putInt(KEY_COURSE_ID, courseId)
                putString(KEY_TYPE, studentsType)
                putParcelable(KEY_COOWNER_SETTINGS, coownerSettings)
            }
        }
    }
}
