/*
 * Presenter contract for the timings screen: fetch timings per tab and batch, expose the list,
 * check owner permission, delete by id.
 */
package co.valmera.app.ui.tutor.batchTimings

import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.ui.base.MvpPresenter2

interface BatchTimingsPresenter<V : BatchTimingView> : MvpPresenter2<V> {

    fun fetchTimings(tabId: Int, batchId: Int);

    fun getTimings(): ArrayList<Timing>

    fun hasPermission(batchOwnerId: Int):Boolean

    fun deleteTiming(timingId : Int)
}
