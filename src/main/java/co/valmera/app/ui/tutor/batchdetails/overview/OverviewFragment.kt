/*
 * Shows a batch's name, code and weekly class timings, and forwards each button to the host
 * activity through OverviewListener. The name, code and id come from the arguments that
 * newInstance builds; updateBatch writes new values back into those arguments, so a rebuilt view
 * shows them too. loadData requests the timings one day at a time for days 1 to 7 and hands the
 * combined list to setTimings, which the host can also call directly. refreshOverview and
 * loadOverviewData are aliases of loadData for the host.
 */
package co.valmera.app.ui.tutor.batchdetails.overview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.edut.R
import io.reactivex.Observable

/**
 * The batch page's overview tab: the batch's name and code and its class timings of the week
 * (BatchTimingAdapter); the timing row opens the batch's timings through the host, and its
 * buttons the batch's settings, its edit, adding students, its join requests (shown on the
 * students tab), its announcements and its attendance.
 */
class OverviewFragment : BaseFragment() {

    /**
     * Implemented by the host and fetched in onAttach by a cast. When the host doesn't implement
     * it, the listener is null and every button does nothing.
     */
    interface OverviewListener {
        fun getBatch(): BatchList?
        fun openBatchSettings()
        fun openUpdateBatch(type: Int, open_from_settings: Boolean)
        fun openBatchTimings()
        fun onAddStudentsClick()
        fun onJoinRequestsToggled(isShowRequests: Boolean)
        fun onAnnouncementTabRequested()
        fun onAttendanceTabRequested()
        fun updateBatchDays(batchDays: ArrayList<Day>, isBatchAdded: Boolean)
        fun isPremium(): Boolean
        fun onPremiumChanged(isPremium: Boolean)
        fun getOrganizationDetails(): OrganizationDetails?
        fun isHostActive(): Boolean
    }

    lateinit var presenter: BasePresenter<OverviewFragment>
    private var listener: OverviewListener? = null
    /**
     * Owned by this fragment and shared with BatchTimingAdapter, which renders it; setTimings
     * refills it in place.
     */
    private val timings = ArrayList<Timing>()
    private var timingList: RecyclerView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OverviewListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_overview, container, false)

    override fun setUp(view: View) {
        component.inject(this)
        presenter.onAttach(this)
        val args = requireArguments()
        view.findViewById<TextView>(R.id.tv_batch_name).text = args.getString(KEY_NAME)
        view.findViewById<TextView>(R.id.tv_batch_code).text = args.getString(KEY_CODE)
        view.findViewById<View>(R.id.tv_timings_title).setOnClickListener { listener?.openBatchTimings() }
        view.findViewById<View>(R.id.btn_batch_settings).setOnClickListener { listener?.openBatchSettings() }
        view.findViewById<View>(R.id.btn_edit_batch).setOnClickListener { listener?.openUpdateBatch(BatchDetailsActivity.BATCH_UPDATE_CODE, false) }
        view.findViewById<View>(R.id.btn_add_students).setOnClickListener { listener?.onAddStudentsClick() }
        view.findViewById<View>(R.id.btn_announcements).setOnClickListener { listener?.onAnnouncementTabRequested() }
        view.findViewById<View>(R.id.btn_attendance).setOnClickListener { listener?.onAttendanceTabRequested() }
        // Reports every change of the switch, including changes made in code.
        view.findViewById<CompoundButton>(R.id.switch_join_requests).setOnCheckedChangeListener { _, checked -> listener?.onJoinRequestsToggled(checked) }
        timingList = view.findViewById<RecyclerView>(R.id.rv_timings).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = BatchTimingAdapter(context, timings, RecyclerView.VERTICAL, false)
        }
        loadData()
    }

    /** Loads the classes of each day of the week. */
    override fun loadData() {
        val dataManager = presenter.dataManager
        // 0 when the arguments have no id, as after newInstance with a null batch.
        val batchId = requireArguments().getInt(KEY_ID)
        // Emits 1 through 7. concatMap runs the day requests one after another in day order, and
        // toList emits only after all seven have answered, so one failed day fails the whole load
        // and nothing new is shown.
        presenter.compositeDisposable.add(Observable.range(1, 7)
            .concatMap { dataManager.getBatchTimings(dataManager.accessToken, batchId, it) }
            .toList()
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ days ->
                isDataLoaded = true
                // isDataLoaded is set only on success. Days without data add nothing; for example,
                // two timings on day 1 and one on day 3 give a list of three, with day 1's first.
                setTimings(ArrayList(days.flatMap { it.data?.timings ?: ArrayList() }))
            }, { onError(it.message) }))
    }

    fun setTimings(list: ArrayList<Timing>) {
        // The list's contents are replaced rather than the list itself, because the adapter holds
        // this same reference.
        timings.clear()
        timings.addAll(list)
        timingList?.adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /** The co-owner settings the batch page changed. */
    fun setCoownerSettings(settings: BatchCoownerSettings?) {
        // Overwrites the value newInstance stored in the arguments.
        requireArguments().putParcelable(KEY_COOWNER_SETTINGS, settings)
    }

    fun refreshOverview() = loadData()

    /** The batch as its update screen saved it: its name and code shown again. */
    fun updateBatch(batch: BatchList?) {
        // A null batch changes nothing.
        batch ?: return
        // Saved to the arguments so that setUp shows the new values if the view is rebuilt.
        requireArguments().putString(KEY_NAME, batch.name)
        requireArguments().putString(KEY_CODE, batch.batchCode)
        view?.findViewById<TextView>(R.id.tv_batch_name)?.text = batch.name
        view?.findViewById<TextView>(R.id.tv_batch_code)?.text = batch.batchCode
    }

    fun loadOverviewData() = loadData()

    companion object {
        const val TAG = "OverviewFragment"
        private const val KEY_ID = "EXTRA_BATCH_ID"
        private const val KEY_CODE = "EXTRA_BATCH_CODE"
        private const val KEY_NAME = "EXTRA_BATCH_NAME"
        private const val KEY_COOWNER_SETTINGS = "EXTRA_COOWNER_SETTINGS"

        fun newInstance(batch: BatchList?, coownerSettings: BatchCoownerSettings?) = OverviewFragment().apply {
            arguments = Bundle().apply {
                // With a null batch the id is 0 and the name and code are null.
                putInt(KEY_ID, batch?.batchId ?: 0)
                putString(KEY_CODE, batch?.batchCode)
                putString(KEY_NAME, batch?.name)
                putParcelable(KEY_COOWNER_SETTINGS, coownerSettings)
            }
        }
    }
}
