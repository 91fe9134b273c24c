/*
 * Gives profile tabs a shared lazy-load path. The pager's loadData call asks the subclass for an
 * Observable of rows, runs it on an IO thread and delivers the result on the main thread. The
 * result is cached, so a view created later shows it from onViewCreated without another request.
 * Subclasses may also use load for other data.
 */
package co.valmera.app.ui.common.userprofile.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A tab of a user's profile: it loads its data (for the profile's user and the tab's category) the
 * first time the pager shows it. By default a tab lists its rows, one or two lines each.
 */
abstract class ProfileTabFragment : BaseFragment() {

    private val disposables = CompositeDisposable()
    /**
     * Holds the last loaded rows; they outlive the view and are kept until the fragment is
     * destroyed.
     */
    private var rows: List<String>? = null

    val metaData: MetaData? get() = arguments?.getParcelable(EXTRA_META_DATA)
    val tab: TabsResponseModel.Tab? get() = arguments?.getParcelable(EXTRA_TAB)

    protected fun dataManager(): DataManager = (ValmeraApplication.context as ValmeraApplication).appComponent.dataManager()

    /**
     * The user id is -1 when no metadata was passed, and the tab category falls back to 0.
     */
    protected val userId: Int get() = metaData?.userId ?: -1
    protected val tabCategoryId: Int get() = tab?.tabCategoryId ?: 0

    /** The tab's rows from its endpoint. */
    protected open fun rows(): Observable<List<String>>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rows?.let { showRows(it) }
    }

    /**
     * setDataLoaded(true) is called before the request starts, whatever its outcome; a subclass
     * whose rows() returns null makes no request at all.
     */
    override fun loadData() {
        setDataLoaded(true)
        // If the view is gone, the rows are only cached, and onViewCreated shows them later.
        rows()?.let { source -> load(source) { rows = it; if (view != null) showRows(it) } }
    }

    /**
     * Errors are only logged, so a failed load leaves the list as it was.
     */
    protected fun <T : Any> load(source: Observable<T>, onResult: (T) -> Unit) {
        disposables.add(source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onResult(it) }, { ErrorLogger.logException(it) }))
    }

    private fun showRows(rows: List<String>) {
        val list = requireView().findViewById<ListView>(R.id.lvItems)
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
        // An empty result shows the empty text in place of the list.
        requireView().findViewById<TextView>(R.id.tvEmpty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        // Cleared in onDestroy rather than onDestroyView, so a result that arrives while the view
        // is gone still fills the cache.
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_META_DATA = "EXTRA_META_DATA"
        const val EXTRA_TAB = "EXTRA_TAB"

        fun <T : ProfileTabFragment> withArgs(fragment: T, metaData: MetaData?, tab: TabsResponseModel.Tab?): T {
            fragment.arguments = Bundle().apply {
                putParcelable(EXTRA_META_DATA, metaData)
                putParcelable(EXTRA_TAB, tab)
            }
            return fragment
        }
    }
}
