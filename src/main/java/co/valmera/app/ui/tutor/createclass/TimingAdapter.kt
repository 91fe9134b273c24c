/*
 * Shows one day's timings as from/to rows, with times formatted by DateUtils.formatTime. Taps are
 * reported to TimingListener with the row index and which side was tapped. The adapter changes
 * nothing itself: its owner edits the shared list and notifies.
 */
package co.valmera.app.ui.tutor.createclass

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.AppResources.ViewIds
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.utils.DateUtils
import co.valmera.edut.R

class TimingAdapter(
    private var list: ArrayList<DayV2.Timing>,
    val listener: TimingListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindTiming(holder as TimingViewHolder, i)
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createTimingViewHolder(group, i)
    }

    fun bindTiming(holder: TimingViewHolder, i: Int) {
        val day = list[i]
        // Hiding the cancel icon when there is only one timing means a day cannot lose its last
        // timing row through this UI.
        holder.cancelIcon.visibility = if (list.size == 1) View.GONE else View.VISIBLE
        holder.tvDayFromTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_black, 0)
        holder.tvDayToTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_black, 0)
        holder.tvDayFromTime.text = DateUtils.formatTime(day.dayStartTime)
        holder.tvDayToTime.text = DateUtils.formatTime(day.dayEndTime)

        // The click listeners capture i and the Timing as they were at bind time. They stay
        // correct only while the owner rebinds after a removal, as DayAdapter does with
        // notifyDataSetChanged.
        holder.rlDayFrom.setOnClickListener { onFromTimeClick(day, i) }
        holder.rlDayTo.setOnClickListener { onToTimeClick(day, i) }

        holder.cancelIcon.setOnClickListener { listener.onTimingRemoved(i) }
    }

    private fun onFromTimeClick(day: DayV2.Timing, index: Int) {
        listener.onTimeClicked(day, index, true)
    }

    private fun onToTimeClick(day: DayV2.Timing, index: Int) {
        listener.onTimeClicked(day, index, false)
    }

    fun createTimingViewHolder(parent: ViewGroup, viewType: Int): TimingViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_day_timing, parent, false)
        return TimingViewHolder(view)
    }

    inner class TimingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rlDayFrom: RelativeLayout = itemView.findViewById(ViewIds.rl_day_from)
        val rlDayTo: RelativeLayout = itemView.findViewById(ViewIds.rl_day_to)
        val tvDayFromTime: TextView = itemView.findViewById(ViewIds.tv_day_from_time)
        val tvDayToTime: TextView = itemView.findViewById(ViewIds.tv_day_to_time)
        val cancelIcon: ImageView = itemView.findViewById(ViewIds.iv_cancel_class)
    }


    /**
     * isFrom is true for the start side and false for the end side; index is the row position from
     * the last bind.
     */
    interface TimingListener {
        fun onTimeClicked(day: DayV2.Timing, index: Int, isFrom: Boolean)
        fun onTimingRemoved(index: Int)
    }

    override fun getItemCount() = list.size
}
