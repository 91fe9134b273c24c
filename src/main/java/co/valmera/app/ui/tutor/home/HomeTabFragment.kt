/*
 * Subclasses supply only rows(), an Observable of display strings. This class loads it once per
 * fragment, caches the result, and binds it to a plain ArrayAdapter list with an empty label.
 * BaseFragment's isDataLoaded flag decides whether onResume loads, and refresh reloads only after
 * a first load. The cached rows outlive a destroyed view, so a recreated view shows them without a
 * new request.
 */
package co.valmera.app.ui.tutor.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A tab of a home: it loads its rows the first time the pager shows it (or when the home asks it
 * to refresh) and lists them, one or two lines each; a tap on a row goes to onRowClick.
 */
abstract class HomeTabFragment : BaseFragment() {

    private val disposables = CompositeDisposable()
    /**
     * The last rows received; null until the first load succeeds.
     */
    private var rows: List<String>? = null

    protected fun dataManager(): DataManager = (ValmeraApplication.context as ValmeraApplication).appComponent.dataManager()

    /** The tab's rows from its endpoint. */
    protected abstract fun rows(): Observable<List<String>>

    protected open fun onRowClick(position: Int) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A view recreated after the rows arrived is filled from the cache, with no new request.
        rows?.let { showRows(it) }
    }

    /** The tab the pager shows (the one resumed) loads the first time. */
    override fun onResume() {
        super.onResume()
        if (!isDataLoaded) loadData()
    }

    override fun loadData() {
        // Marked loaded before the request, so a failed load is not retried on resume; only
        // refresh loads again.
        setDataLoaded(true)
        disposables.add(rows().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rows = it; if (view != null) showRows(it) }, { ErrorLogger.logException(it); onError(it.message) }))
    }

    /** The home asks the tab to load again (it loads when shown, if it has not yet). */
    fun refresh() {
        // Before the first load it does nothing and leaves that load to onResume.
        if (isDataLoaded && isAdded) loadData()
    }

    private fun showRows(rows: List<String>) {
        val list = requireView().findViewById<ListView>(R.id.lvItems)
        // A new adapter each time, so a reload replaces the whole list.
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
        list.setOnItemClickListener { _, _, position, _ -> onRowClick(position) }
        requireView().findViewById<TextView>(R.id.tvEmpty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        // Cleared in onDestroy, not onDestroyView, so a load can finish while the view is gone and
        // still fill the cache.
        disposables.clear()
        super.onDestroy()
    }
}
