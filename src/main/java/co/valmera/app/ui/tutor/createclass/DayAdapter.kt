/*
 * Lists class days, each row holding a nested TimingAdapter over that day's timing list, so
 * timings are edited in place on the DayV2 objects. Adding and removing timings is handled here,
 * while time taps and day removal are passed to DayListener. setDays replaces the days after
 * saving the current first day's timings as defaults. bindDay then copies those defaults into any
 * day that has none. getDays hands back the edited list.
 */
package co.valmera.app.ui.tutor.createclass

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.AppResources.ViewIds
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.utils.DateUtils
import co.valmera.edut.R

/**
 * The working list; setDays and updateDay change it in place.
 */
class DayAdapter(
    private var list: ArrayList<DayV2>,
    val listener: DayListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Timings copied from the first day, given to days that have none yet
    private val defaultTimings : ArrayList<DayV2.Timing> = arrayListOf()
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindDay(holder as DayViewHolder, i)
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createDayViewHolder(group, i)
    }

    /**
     * A new TimingAdapter is built on every bind over data.timingList, so the day and its timing
     * rows share one list.
     */
    fun bindDay(holder: DayViewHolder, i: Int) {
        val data = list[i]
        holder.dayLayout.visibility = View.VISIBLE
        holder.title.text = data.dayText
        // Example: if setDays saved two timings from the previous first day, a new day with no
        // timings gets those two when it is first bound.
        if(data.timingList.size<=0){
           data.timingList.addAll(defaultTimings)
        }

        val timingAdapter = TimingAdapter(
            data.timingList,
            object : TimingAdapter.TimingListener {
                // index is the timing's position when it was bound. Notifying the whole day list
                // rebinds every row, giving each a new TimingAdapter with fresh indexes.
                override fun onTimingRemoved(index: Int) {
                    data.timingList.removeAt(index)
                    notifyDataSetChanged()
                }

                override fun onTimeClicked(
                    day: DayV2.Timing,
                    index: Int,
                    isFrom: Boolean
                ) {
                    // i is the day's position when it was bound, which lets the listener find the
                    // day row.
                    data.timingList.set(index, day)
                    listener.onTimingChanged(data, index, i, isFrom)
                }

            })

        holder.timingRecycler.layoutManager = LinearLayoutManager(
            holder.itemView.context,
            LinearLayoutManager.VERTICAL,
            false
        )

        holder.timingRecycler.adapter = timingAdapter
        holder.addTimingButton.setOnClickListener {  onAddTimingClick(data, timingAdapter)}
        holder.removeDayButton.setOnClickListener { onAddDayClick(data)}
    }

    /**
     * Example: if the last timing ends at T, the new one runs from T to DateUtils.offsetTime(T,
     * 1); an empty day gets a default Timing(). Only the inner adapter is notified.
     */
    private fun onAddTimingClick(data: DayV2, timingAdapter: TimingAdapter) {
        if (data.timingList.size <= 0) {
            data.timingList.add(DayV2.Timing())
        } else {
            val last = data.timingList.last()
            data.timingList.add(DayV2.Timing(last.dayEndTime,DateUtils.offsetTime(last.dayEndTime, 1), false))
        }
        timingAdapter.notifyDataSetChanged()
    }

    private fun onAddDayClick(data: DayV2) {
        listener.onDayRemoved(data.dayNumber, data.dayText)
    }

    /**
     * Defaults are taken from the list held before it is replaced, so they come from the previous
     * first day. With no previous days, a single default Timing() is used. Start and end are
     * copied into new Timing objects, so the first day's own entries are not shared.
     */
    fun setDays(days: MutableCollection<DayV2>) {
        if(list.size > 0) {
            defaultTimings.clear()
            list[0].timingList.forEach {time ->
                defaultTimings.add(DayV2.Timing(time.dayStartTime, time.dayEndTime, false))
            }
        }else{
            defaultTimings.clear()
            defaultTimings.add(DayV2.Timing())
        }

        list.clear()
        list.addAll(days)
        notifyDataSetChanged()
    }

    /**
     * Replaces one day and rebinds every row.
     */
    fun updateDay(day: DayV2, index: Int) {
        list[index] = day
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list, not a copy, so the caller sees every edit made through the rows.
     */
    fun getDays(): ArrayList<DayV2> = list


    interface DayListener {
        fun onDayRemoved(index: Int, day: String?)
        fun onTimingChanged(day: DayV2, index: Int, dayPosition: Int, isFrom: Boolean)
    }

    fun createDayViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_day_new, parent, false)
        return DayViewHolder(view)
    }

    inner class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(ViewIds.tv_day_name)
        val timingRecycler: RecyclerView = itemView.findViewById(ViewIds.rv_timing)
        val addTimingButton: TextView = itemView.findViewById(ViewIds.tv_add_new)
        val dayLayout: RelativeLayout = itemView.findViewById(ViewIds.ll_day)
        val removeDayButton: TextView = itemView.findViewById(ViewIds.tv_remove_day)
    }

    override fun getItemCount() = getDays().size
}
