/*
 * Shows a possibly null list of Timing items as RecyclerView rows and picks one of two layouts
 * from the orientation value passed in. Every row reports that value as its view type, so all rows
 * share one layout. Each row shows the subject, the faculty name and the faculty image. When
 * clickEnabled is true, a tap sends the row's adapter position to the listener set through
 * setBatchTimingListener.
 */
package co.valmera.app.ui.tutor.batchdetails.overview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.ui.tutor.batchTimings.BatchTimingView
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.github.siyamed.shapeimageview.CircularImageView

class BatchTimingAdapter(
        private val mContext: Context,
        private val timings: ArrayList<Timing>?,
        private val orientation: Int,
        val clickEnabled: Boolean?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setBatchTimingListener is called, and until then taps do nothing.
     */
    private var batchTimingListener: BatchTimingView? = null

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // The view type i is always the orientation, so 0 gives the overview layout and any other
        // value gives the plain timing layout.
        val layout = if (i == 0) R.layout.item_overview_batch_timing else R.layout.item_batch_timing
        val view = LayoutInflater.from(group.context).inflate(layout, group, false)
        return TimingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val option = timings?.get(i)
        option?.let { (holder as TimingViewHolder).setOption(it) }
    }

    /**
     * A null list gives zero rows, so onBindViewHolder is never reached with a null list.
     */
    override fun getItemCount(): Int = timings?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        return orientation
    }

    fun setBatchTimingListener(batchTimingView: BatchTimingView) {
        this.batchTimingListener = batchTimingView
    }


    inner class TimingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById returns null when the inflated layout has no such id, and the safe calls
         * below then skip that view.
         */
        private val moreIcon: ImageView? = itemView.findViewById(R.id.iv_more)
        private val headingText: TextView? = itemView.findViewById(R.id.tvHeading)
        private val timingDetail: TextView? = itemView.findViewById(R.id.tv_timings)
        private val tutorName: TextView? = itemView.findViewById(R.id.tv_tutor_name)
        private val tutorIcon: CircularImageView? = itemView.findViewById(R.id.iv_tutor_icon)

        fun setOption(option: Timing) {
            headingText?.text = option.subjectName
            tutorName?.text = option.facultyName
            if (itemViewType == 0) {
                // Day name, a comma with no space, then the start and end times joined by " - ".
                timingDetail?.text = "${DateUtils.getDayName(option.day)},${DateUtils.formatTime(option.start)} - ${DateUtils.formatTime(option.end)}"
            } else {
                timingDetail?.setPadding(0, 0, dpToPx(16), 0)
                timingDetail?.text = "${DateUtils.formatTime(option.start)} - ${DateUtils.formatTime(option.end)}"
            }
            ImageUtils2.setImage(tutorIcon, option.facultyImageUrl, ImageUtils2.getNameDrawable(option.facultyName, "#1e88f5"))
            // A null clickEnabled counts as false, which hides the icon and ignores taps.
            moreIcon?.visibility = if (clickEnabled == true) View.VISIBLE else View.GONE
            itemView.setOnClickListener { handleItemClick(it) }
        }

        private fun handleItemClick(view: View) {
            if (clickEnabled == true) {
                batchTimingListener?.onTimingRemoved(adapterPosition)
            }
        }
    }

    private fun dpToPx(dp: Int): Int {
        val scale = mContext.resources.displayMetrics.density
        // The result is truncated, so 16 dp at density 1.5 gives 24 px and at density 1.33 gives
        // 21 px.
        return (dp * scale).toInt()
    }
}
