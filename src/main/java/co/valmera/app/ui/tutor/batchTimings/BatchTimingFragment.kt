/*
 * Wraps one day's BatchTimingsFragment. newInstance packs the day and the batch details into
 * arguments, setUp unpacks them into the child fragment, and syncData asks that child to fetch its
 * classes again. The child is added only when the frame is empty, so a restored child fragment
 * manager keeps the fragment it already has instead of stacking a second one.
 */
package co.valmera.app.ui.tutor.batchTimings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.ui.base.BaseFragment
import co.valmera.edut.R

/**
 * One day's page of BatchTimingActivity's pager: it shows that day's BatchTimingsFragment.
 */
class BatchTimingFragment : BaseFragment() {

    /** The host that starts the add and edit screens for the page. */
    interface TimingIntentListener : BatchTimingsFragment.TimingIntentListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_timing, container, false)

    override fun setUp(view: View) {
        // An existing child, such as one restored after recreation, is kept.
        if (childFragmentManager.findFragmentById(R.id.fl_timings) == null) {
            // requireArguments throws if the fragment was not built through newInstance.
            val args = requireArguments()
            // Arguments go in the same positional order that newInstance took them. Missing
            // strings default to "", and ints and the boolean to 0 and false. commitNow adds the
            // child at once, so syncData can find it as soon as setUp returns.
            childFragmentManager.beginTransaction().add(R.id.fl_timings, BatchTimingsFragment.newInstance(
                args.getInt(KEY_DAY), args.getInt(KEY_BATCH_ID), args.getInt(KEY_COURSE_ID), args.getString(KEY_BATCH_CODE, ""),
                args.getInt(KEY_BATCH_OWNER_ID), args.getBoolean(KEY_CAN_EDIT), args.getString(KEY_BATCH_OWNER_NAME, ""),
                args.getInt(KEY_BATCH_OWNER_UID))).commitNow()
        }
    }

    /** Fetches the day's classes again. */
    override fun syncData() {
        (childFragmentManager.findFragmentById(R.id.fl_timings) as BatchTimingsFragment?)?.loadTimings()
    }

    companion object {
        private const val KEY_DAY = "EXTRA_DAY"
        private const val KEY_BATCH_ID = "EXTRA_BATCH_ID"
        private const val KEY_COURSE_ID = "EXTRA_COURSE_ID"
        private const val KEY_BATCH_CODE = "EXTRA_BATCH_CODE"
        private const val KEY_BATCH_OWNER_ID = "EXTRA_BATCH_OWNER_ID"
        private const val KEY_BATCH_OWNER_UID = "EXTRA_BATCH_OWNER_UID"
        private const val KEY_BATCH_OWNER_NAME = "EXTRA_BATCH_OWNER_NAME"
        private const val KEY_CAN_EDIT = "EXTRA_CAN_EDIT"

        /**
         * The day and batch fields are stored under the keys above and read back by setUp; canEdit
         * comes before batchOwnerName here as well as in setUp.
         */
        fun newInstance(day: Int, batchId: Int, courseId: Int, batchCode: String, batchOwnerId: Int, canEdit: Boolean,
                        batchOwnerName: String, batchOwnerUid: Int) = BatchTimingFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_DAY, day)
                putInt(KEY_BATCH_ID, batchId)
                putInt(KEY_COURSE_ID, courseId)
                putString(KEY_BATCH_CODE, batchCode)
                putInt(KEY_BATCH_OWNER_ID, batchOwnerId)
                putBoolean(KEY_CAN_EDIT, canEdit)
                putString(KEY_BATCH_OWNER_NAME, batchOwnerName)
                putInt(KEY_BATCH_OWNER_UID, batchOwnerUid)
            }
        }
    }
}
