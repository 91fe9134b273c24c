/*
 * Shows one tab's class timings for a batch and lets permitted users add, edit or remove them. The
 * batch details arrive through the arguments Bundle built by newInstance and are read back in
 * onAttach before setUp runs. Loading goes through the presenter, which calls back showTimings or
 * showEmptyState; the list it holds is what bottom-sheet positions index into. Adding a class is
 * handed to the host activity through TimingIntentListener, while editing starts
 * UpdateClassActivity here and reloads when it returns RESULT_OK.
 */
package co.valmera.app.ui.tutor.batchTimings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.bottomSheet.BottomSheetDialog
import co.valmera.app.ui.common.bottomSheet.BottomSheetListener
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.utils.ConfirmDialog2
import co.valmera.app.ui.tutor.batchdetails.overview.BatchTimingAdapter
import co.valmera.app.ui.tutor.createclass.CreateClassActivity
import co.valmera.app.ui.tutor.createclass.UpdateClassActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import kotlinx.android.synthetic.main.fragment_batch_timings.*
import javax.inject.Inject

class BatchTimingsFragment : BaseFragment(), BottomSheetListener, BatchTimingView {

    /**
     * tabId picks the day whose timings this tab shows; openAddTiming maps it 0 to Sunday through
     * 6 to Saturday.
     */
    private var tabId = -1
    private var batchId = -1
    private var courseId = -1
    private var batchOwnerId = -1
    private var batchOwnerUid = -1
    private var batchOwnerName = ""
    private var batchCode = ""
    /**
     * canEdit comes from the arguments and decides whether add controls show; permission checks
     * also accept presenter.hasPermission when it is false.
     */
    private var canEdit = false
    /**
     * Created in setUp with this fragment as its listener, so chosen options come back through
     * onBottomSheetItemClick.
     */
    private var bottomSheet: BottomSheetDialog? = null
    private var listener: TimingIntentListener? = null

    @Inject
    lateinit var presenter: BatchTimingsPresenter<BatchTimingView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_batch_timings, container, false)
    }

    /**
     * The presenter must be injected and attached before any load, so setUp calls this first;
     * onDestroy detaches it.
     */
    private fun injectDependencies() {
        getActivityComponent()!!.inject(this)
        presenter.onAttach(this)
    }

    override fun setUp(view: View) {
        injectDependencies()
        recyclerView.layoutManager = LinearLayoutManager(context)
        bottomSheet = BottomSheetDialog(childFragmentManager, this)

        // Load only when the tab is visible and nothing has been loaded yet
        if (isVisibleToUser && !isDataLoaded()) {
            loadTimings()
        }
        // Pull-to-refresh always reloads, whether or not data was already loaded.
        swipe_refresh_layout.setOnRefreshListener { loadTimings() }
        fab_add_batch_time.setOnClickListener { openAddTiming() }
        empty_button.setOnClickListener { openAddTiming() }
        // Without edit rights both ways to add a class are hidden, though showTimings and
        // showEmptyState set them again on each result.
        if (!canEdit) {
            empty_button.visibility = View.GONE
            fab_add_batch_time.hide()
        }
    }

    private fun openAddTiming() {
        // Goes ahead if either the argument flag or the presenter's owner check allows it.
        if (!canEdit && !presenter.hasPermission(batchOwnerId)) {
            showToast("You don’t have permissions!")
            return
        }

        // Classes need a course: courseId must be set and must not equal the NO value, or only a
        // toast is shown.
        if (courseId != -1 && courseId != AppConstants.YesNo.NO.value) {
            val intent = Intent(requireContext(), CreateClassActivity::class.java)
            intent.putExtra("PARAM_BATCH_CODE", batchCode)
            intent.putExtra("PARAM_COURSE_ID", courseId)
            intent.putExtra("PARAM_BATCH_ID", batchId)
            intent.putExtra("PARAM_BATCH_OWNER_ID", batchOwnerId)
            intent.putExtra("PARAM_BATCH_OWNER_NAME", batchOwnerName)
            intent.putExtra("PARAM_BATCH_OWNER_UID", batchOwnerUid)

            // Preselects the tab's day; for example tabId 3 sends Wednesday, and any value outside
            // 0 to 6 falls back to Monday.
            when (tabId) {
                0 -> {
                    intent.putExtra("PARAM_DAY_SELECTED", AppConstants.DayNumber.SUNDAY.dayNumber)
                    intent.putExtra("PARAM_DAY_SELECTED_STR", AppConstants.DayText.SUNDAY.dayString)
                }
                1 -> {
                    intent.putExtra("PARAM_DAY_SELECTED", AppConstants.DayNumber.MONDAY.dayNumber)
                    intent.putExtra("PARAM_DAY_SELECTED_STR", AppConstants.DayText.MONDAY.dayString)

                }
                2 -> {
                    intent.putExtra("PARAM_DAY_SELECTED", AppConstants.DayNumber.TUESDAY.dayNumber)
                    intent.putExtra("PARAM_DAY_SELECTED_STR", AppConstants.DayText.TUESDAY.dayString)
                }
                3 -> {
                    intent.putExtra("PARAM_DAY_SELECTED", AppConstants.DayNumber.WEDNESDAY.dayNumber)
                    intent.putExtra("PARAM_DAY_SELECTED_STR", AppConstants.DayText.WEDNESDAY.dayString)
                }
                4 -> {
                    intent.putExtra("PARAM_DAY_SELECTED", AppConstants.DayNumber.THURSDAY.dayNumber)
                    intent.putExtra("PARAM_DAY_SELECTED_STR", AppConstants.DayText.THURSDAY.dayString)
                }
                5 -> {
                    intent.putExtra("PARAM_DAY_SELECTED", AppConstants.DayNumber.FRIDAY.dayNumber)
                    intent.putExtra("PARAM_DAY_SELECTED_STR", AppConstants.DayText.FRIDAY.dayString)
                }
                6 -> {
                    intent.putExtra("PARAM_DAY_SELECTED", AppConstants.DayNumber.SATURDAY.dayNumber)
                    intent.putExtra("PARAM_DAY_SELECTED_STR", AppConstants.DayText.SATURDAY.dayString)
                }
                else -> {
                    intent.putExtra("PARAM_DAY_SELECTED", AppConstants.DayNumber.MONDAY.dayNumber)
                    intent.putExtra("PARAM_DAY_SELECTED_STR", AppConstants.DayText.MONDAY.dayString)
                }
            }
            // The intent is not started here; the host activity decides how to launch it.
            listener?.onTimingIntent(intent)
        } else {
            showToast("Please add course and subjects before creating classes!")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Arguments are read only when the host implements the listener, otherwise attaching fails
        // at once; a missing int key reads back as 0 from the Bundle, not -1.
        if (context is TimingIntentListener) {
            listener = context
            arguments?.let {
                tabId = it.getInt(KEY_TAB_ID)
                batchId = it.getInt(KEY_BATCH_ID)
                courseId = it.getInt(KEY_COURSE_ID)
                batchOwnerId = it.getInt(KEY_BATCH_OWNER_ID)
                batchOwnerUid = it.getInt(KEY_BATCH_OWNER_UID)
                batchOwnerName = it.getString(KEY_BATCH_OWNER_NAME, "")
                batchCode = it.getString(KEY_BATCH_CODE, "")
                canEdit = it.getBoolean(KEY_CAN_EDIT, false)
            }
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun showRefreshing() {
        // Only switches the spinner on when it is off, so a refresh already running is left alone.
        if (!swipe_refresh_layout.isRefreshing)
            swipe_refresh_layout.isRefreshing = true
    }

    override fun hideRefreshing() {
        swipe_refresh_layout.isRefreshing = false
    }

    /**
     * Delete progress uses the base fragment's own refreshing display rather than this fragment's
     * swipe spinner.
     */
    override fun showDeleteProgress() {
        super<BaseFragment>.showRefreshing()
    }

    override fun hideDeleteProgress() {
        super<BaseFragment>.hideRefreshing()
    }

    override fun loadTimings() {
        presenter.fetchTimings(tabId, batchId)
        // The loaded flag is set as soon as the fetch is requested, not when it finishes, so setUp
        // will not start a second load.
        setDataLoaded(true)
    }

    override fun showTimings() {
        empty_view.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        empty_button.visibility = View.GONE
        if (canEdit) {
            fab_add_batch_time.show()
        } else {
            fab_add_batch_time.hide()
        }
        // A new adapter is built from the presenter's current list on each call; rows can be
        // edited only when the user is a tutor and canEdit is true.
        val adapter = BatchTimingAdapter(context!!, presenter.getTimings(),
                1, if (presenter.isTutor()) canEdit else false)
        // Registered as the adapter's listener so row actions can reach this fragment's callbacks.
        adapter.setBatchTimingListener(this)
        recyclerView.adapter = adapter
    }

    override fun showEmptyState() {
        empty_view.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        // Sizes the empty-state icon to a 112dp square.
        courses_empty_imageView.layoutParams = LinearLayout.LayoutParams(ImageUtils2.dpToPx(112f), ImageUtils2.dpToPx(112f))
        courses_empty_imageView.setImageResource(R.drawable.ic_calendar_outline)
        courses_empty_title_text.text = "No Classes"
        // The add hint appears only for a tutor who can edit; everyone else just sees the title.
        if (presenter.isTutor() && canEdit) {
            courses__empty_subtitle_text.text = "Click \"Add\" button to create classes"
            courses__empty_subtitle_text.visibility = View.VISIBLE
        } else {
            courses__empty_subtitle_text.visibility = View.GONE
        }
        empty_button.text = "ADD CLASSES"

        fab_add_batch_time.hide()

        if (canEdit) {
            empty_button.visibility = View.VISIBLE
        } else {
            empty_button.visibility = View.GONE
        }
    }

    override fun onBottomSheetItemClick(item: MyBottomSheetDTO, type: String?) {
        // The row position travels as the sheet's type string from onTimingRemoved; a null type
        // gives -1.
        val position = type?.toInt() ?: -1

        if (!canEdit && !presenter.hasPermission(batchOwnerId)) {
            Toast.makeText(context, "You don’t have permissions!", Toast.LENGTH_LONG).show()
            return
        }

        // item.id is the action id given to the option in onTimingRemoved.
        if (item.id == ACTION_EDIT) {
            val intent = Intent(context, UpdateClassActivity::class.java)
            intent.putExtra("PARAM_BATCH_CODE", batchCode)
            intent.putExtra("PARAM_COURSE_ID", courseId)
            intent.putExtra("PARAM_BATCH_ID", batchId)
            intent.putExtra("PARAM_BATCH_OWNER_ID", batchOwnerId)
            intent.putExtra("PARAM_BATCH_OWNER_UID", batchOwnerUid)
            intent.putExtra("PARAM_BATCH_OWNER_NAME", batchOwnerName)
            intent.putExtra("PARAM_TIMING", presenter.getTimings()[position])
            // The same request code is matched in onActivityResult to reload after a saved edit.
            startActivityForResult(intent, 9435)
        } else if (item.id == ACTION_REMOVE) {
            // The sheet is closed first so the confirm dialog is not shown on top of it.
            bottomSheet?.dismiss()

            ConfirmDialog2(
                    context!!,
                    1,
                    R.drawable.ic_delete_dialog,
                    "Remove Confirmation",
                    "Are you sure you want to delete this class? All the related data will be lost forever.",
                    "YES, REMOVE",
                    object : ConfirmDialog2.ConfirmDialogListener {
                        override fun onPositiveClick(dialogType: Int) {
                            // The timing is looked up in the presenter's list when YES is pressed,
                            // not when the option was chosen.
                            presenter.deleteTiming(presenter.getTimings()[position].id)
                        }

                        override fun onNegativeClick(dialogType: Int) {
                        }

                    }).show()
        }
    }

    /**
     * Reloads the whole list after a delete instead of removing one row locally.
     */
    override fun onClassDeleted() {
        loadTimings()
    }

    /**
     * Opens the Edit/Remove sheet for the row, passing its position as text so
     * onBottomSheetItemClick can find the timing.
     */
    override fun onTimingRemoved(position: Int) {
        val items = ArrayList<MyBottomSheetDTO>()
        items.add(MyBottomSheetDTO("Edit Class", R.drawable.ic_edit_pencil_grey, ACTION_EDIT))
        items.add(MyBottomSheetDTO("Remove Class", R.drawable.ic_chat_delete_new, ACTION_REMOVE))
        bottomSheet?.showOptions(items, position.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the edit screen started with this code triggers a reload;
        // cancelling leaves the list as it is.
        if (requestCode == 9435
            && resultCode == Activity.RESULT_OK) {
            loadTimings()
        }
    }

    companion object {
        private const val KEY_TAB_ID = "EXTRA_TAB_ID"
        private const val KEY_BATCH_ID = "EXTRA_BATCH_ID"
        private const val KEY_COURSE_ID = "EXTRA_COURSE_ID"
        private const val KEY_BATCH_CODE = "EXTRA_BATCH_CODE"
        private const val KEY_BATCH_OWNER_ID = "EXTRA_BATCH_OWNER_ID"
        private const val KEY_BATCH_OWNER_UID = "EXTRA_BATCH_OWNER_UID"
        private const val KEY_BATCH_OWNER_NAME = "EXTRA_BATCH_OWNER_NAME"
        private const val KEY_CAN_EDIT = "EXTRA_CAN_EDIT"
        /**
         * Action ids stored on bottom-sheet items and compared in onBottomSheetItemClick.
         */
        private const val ACTION_EDIT = 1
        private const val ACTION_REMOVE = 2

        /**
         * Packs all batch details into the arguments Bundle so they can be restored from it;
         * onAttach reads them back with the same keys.
         */
        fun newInstance(tabId: Int, batchId: Int, courseId: Int, batchCode: String,
                        batchOwnerId: Int, canEdit: Boolean, batchOwnerName: String, batchOwnerUid: Int): BatchTimingsFragment {
            val args = Bundle()
            args.putInt(KEY_TAB_ID, tabId)
            args.putInt(KEY_BATCH_ID, batchId)
            args.putInt(KEY_COURSE_ID, courseId)
            args.putString(KEY_BATCH_CODE, batchCode)
            args.putInt(KEY_BATCH_OWNER_ID, batchOwnerId)
            args.putInt(KEY_BATCH_OWNER_UID, batchOwnerUid)
            args.putString(KEY_BATCH_OWNER_NAME, batchOwnerName)
            args.putBoolean(KEY_CAN_EDIT, canEdit)
            val fragment = BatchTimingsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The host activity must implement this; it receives the ready add-class intent built in
     * openAddTiming.
     */
    interface TimingIntentListener {
        fun onTimingIntent(intent: Intent)
    }
}
