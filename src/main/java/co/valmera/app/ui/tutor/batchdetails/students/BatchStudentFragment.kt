package co.valmera.app.ui.tutor.batchdetails.students

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R

/**
 * The batch page's students tab: hosts the batch's StudentsFragment, showing its members or,
 * when the host asks, its pending join requests; its buttons add students (through the host) and
 * open the join requests to accept.
 */
class BatchStudentFragment : BaseFragment() {

    private val students: StudentsFragment?
        get() = childFragmentManager.findFragmentById(R.id.fl_students) as? StudentsFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_student, container, false)

    override fun setUp(view: View) {
        view.findViewById<View>(R.id.btn_students_add).setOnClickListener { (activity as? StudentsFragment.StudentsListener)?.openAddStudents() }
        view.findViewById<View>(R.id.btn_students_requests).setOnClickListener { openJoinRequests() }
        if (students != null) return
        val args = requireArguments()
        childFragmentManager.beginTransaction().replace(R.id.fl_students, StudentsFragment.newInstance(
            args.getString(KEY_SHARE_MESSAGE), args.getString(KEY_BATCH_CODE), args.getInt(KEY_BATCH_ID),
            args.getInt(KEY_OWNER_ID), args.getBoolean(KEY_IS_ONLINE), AppConstants.BatchType.CURRENT.value,
            args.getParcelable(KEY_COOWNER_SETTINGS), false, false, false)).commitNow()
        isDataLoaded = true
    }

    /** The batch's pending join requests, to accept; the members are listed again on return. */
    private fun openJoinRequests() {
        val args = requireArguments()
        startActivityForResult(Intent(context, RequestedStudentsActivity::class.java)
            .putExtra("PARAM_BATCH_CODE", args.getString(KEY_BATCH_CODE))
            .putExtra("PARAM_BATCH_SHARE_MESSAGE", args.getString(KEY_SHARE_MESSAGE))
            .putExtra("PARAM_BATCH_ID", args.getInt(KEY_BATCH_ID))
            .putExtra("PARAM_BATCH_OWNER_ID", args.getInt(KEY_OWNER_ID))
            .putExtra("PARAM_IS_ONLINE_BATCH", args.getBoolean(KEY_IS_ONLINE))
            .putExtra("param_coowner_settings", args.getParcelable<BatchCoownerSettings>(KEY_COOWNER_SETTINGS)), REQUEST_JOIN_REQUESTS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_JOIN_REQUESTS) setStudentsType(AppConstants.BatchType.CURRENT.value)
    }

    /** Shows the batch's students of the type given (current or requested). */
    fun setStudentsType(type: String) {
        students?.fetchStudents(true, type)
    }

    /** The co-owner settings the batch page changed. */
    fun setCoownerSettings(settings: BatchCoownerSettings?) {
        requireArguments().putParcelable(KEY_COOWNER_SETTINGS, settings)
    }

    /** The batch's students again, after the batch (code, owner) was updated. */
    fun refreshStudents(batchCode: String?, ownerId: Int) {
        requireArguments().putString(KEY_BATCH_CODE, batchCode)
        requireArguments().putInt(KEY_OWNER_ID, ownerId)
        if (students == null) return
        val args = requireArguments()
        childFragmentManager.beginTransaction().replace(R.id.fl_students, StudentsFragment.newInstance(
            args.getString(KEY_SHARE_MESSAGE), batchCode, args.getInt(KEY_BATCH_ID),
            ownerId, args.getBoolean(KEY_IS_ONLINE), AppConstants.BatchType.CURRENT.value,
            args.getParcelable(KEY_COOWNER_SETTINGS), false, false, false)).commitNow()
    }

    companion object {
        private const val REQUEST_JOIN_REQUESTS = 102
        private const val KEY_SHARE_MESSAGE = "EXTRA_SHARE_MESSAGE"
        private const val KEY_BATCH_CODE = "EXTRA_BATCH_CODE"
        private const val KEY_BATCH_ID = "EXTRA_BATCH_ID"
        private const val KEY_OWNER_ID = "EXTRA_BATCH_OWNER_ID"
        private const val KEY_IS_ONLINE = "EXTRA_IS_ONLINE"
        private const val KEY_COOWNER_SETTINGS = "EXTRA_COOWNER_SETTINGS"

        fun newInstance(shareMessage: String?, batchCode: String?, batchId: Int, ownerId: Int, isOnlineBatch: Boolean,
                        coownerSettings: BatchCoownerSettings?) = BatchStudentFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_SHARE_MESSAGE, shareMessage)
                putString(KEY_BATCH_CODE, batchCode)
                putInt(KEY_BATCH_ID, batchId)
                putInt(KEY_OWNER_ID, ownerId)
                putBoolean(KEY_IS_ONLINE, isOnlineBatch)
                putParcelable(KEY_COOWNER_SETTINGS, coownerSettings)
            }
        }

        /** The students of a store course (the course page's tab). */
        fun newInstance(isOnlineBatch: Boolean, batchId: Int, batchCode: String?) = newInstance(null, batchCode, batchId, -1, isOnlineBatch, null)
    }
}
