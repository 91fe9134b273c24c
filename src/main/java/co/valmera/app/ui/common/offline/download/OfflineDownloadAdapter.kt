/*
 * Shows downloaded offline videos as list rows, each with title, optional description,
 * remaining-view and duration limits, last-watched progress and a download status icon. setVideos
 * fills both the visible list and videoMap from one id-keyed map, so updateVideoStatus can later
 * change one item by id and rebuild the list from the map's values. A row tap sends analytics and
 * passes playable videos to the listener. A tap on the status icon asks the listener to delete
 * that video.
 */
package co.valmera.app.ui.common.offline.download

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R.id as ViewIds
import co.valmera.app.data.db.offlinePlayer.OfflineContent
import co.valmera.app.data.analytics.AnalyticsHelper2
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R

/**
 * videos is the backing list passed in by the caller, and setVideos and updateVideoStatus change
 * it in place; when listener is null, taps do nothing beyond analytics.
 */
class OfflineDownloadAdapter(
    val videos: ArrayList<OfflineContent>,
    val listener: VideoActionListener?
) :

    RecyclerView.Adapter<OfflineDownloadAdapter.OfflineVideoViewHolder>() {

    /**
     * onVideoPlay fires only for status 3 items that are not exhausted, while onVideoDelete fires
     * on any tap of the visible status icon, whatever the status.
     */
    interface VideoActionListener {
        fun onVideoPlay(content: OfflineContent)
        fun onVideoDelete(content: OfflineContent)
    }


    /**
     * Holds the entries from the last setVideos call, keyed by id; updateVideoStatus finds items
     * only here, so ids never passed to setVideos are not found.
     */
    private var videoMap: HashMap<String, OfflineContent>? = HashMap<String, OfflineContent>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfflineVideoViewHolder {
        return OfflineVideoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_offline_download_video, parent, false)
        )
    }

    override fun getItemCount(): Int = videos.size

    override fun onBindViewHolder(holder: OfflineVideoViewHolder, position: Int) {
        bindVideo(holder, position)
    }

    /**
     * Looks up every row view once when the holder is created, so bindVideo only has to set
     * content and visibility.
     */
    inner class OfflineVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val thumbnailView: ImageView = itemView.findViewById(ViewIds.iv_thumbnail)
        val titleView: TextView = itemView.findViewById(ViewIds.tv_title)
        val viewsRemainingView: TextView = itemView.findViewById(ViewIds.tv_viewsremaining)
        val descView: TextView = itemView.findViewById(ViewIds.tv_desc)
        val trashView: ImageView = itemView.findViewById(ViewIds.iv_trash)
        val durationView: TextView = itemView.findViewById(ViewIds.tv_duration)
        val exhaustedView: TextView = itemView.findViewById(ViewIds.tv_exhausted)
        val loadingProgress: ProgressBar = itemView.findViewById(ViewIds.pb_loading)
        val lastSeekProgress: ProgressBar = itemView.findViewById(ViewIds.pb_last_seek)
        val lineView: View = itemView.findViewById(ViewIds.v_line)
    }

    /**
     * Sets every view explicitly, including the ones it hides, because recycled holders would
     * otherwise keep the previous item's state.
     */
    private fun bindVideo(holder: OfflineVideoViewHolder, position: Int) {
        val video = videos[position]
        var exhausted = false

        // The divider is hidden only on the last row; with 3 videos, position 2 has no line.
        holder.lineView.visibility = if (position == videos.size.minus(1)) View.GONE else View.VISIBLE
        holder.titleView.text = video.contentName

        if (!TextUtils.isEmpty(video.description)) {
            holder.descView.visibility = View.VISIBLE
            holder.descView.text = video.description
        } else {
            holder.descView.visibility = View.GONE
        }

        // A video is exhausted once an enabled view-count or duration limit has run out
        if (video.isCountLimited == AppConstants.YesNo.YES.getValue() || video.isDurationLimited == AppConstants.YesNo.YES.getValue()) {
            if (video.isCountLimited == AppConstants.YesNo.YES.getValue()) {
                // The !! expects a count whenever the count flag is YES; a count of 0 or below
                // means no views are left.
                if (video.videoCountAvailable!! <= 0) {
                    exhausted = true
                }
            }

            if (video.isDurationLimited == AppConstants.YesNo.YES.getValue()) {
                if (video.videoDurationAvailable!! <= 0L)
                    exhausted = true
            }
        }

        // Exhausted rows are dimmed to half opacity and show the exhausted label, and the same
        // flag blocks playback in the click handler.
        holder.exhaustedView.visibility = if (exhausted) View.VISIBLE else View.GONE
        holder.itemView.alpha = if (exhausted) 0.5f else 1f

        if (video.videoCountAvailable != null) {
            // A count of -1 means there is nothing to show, so the label appears only for a real
            // count on a video whose count flag is not NO.
            if (video.isCountLimited != AppConstants.YesNo.NO.getValue() && video.videoCountAvailable != -1) {
                holder.viewsRemainingView.visibility = View.VISIBLE
                holder.viewsRemainingView.text = " Views remaining : ${video.videoCountAvailable}"
                holder.viewsRemainingView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_remove_red_eye_secondary,
                    0,
                    0,
                    0
                )
            } else {
                holder.viewsRemainingView.visibility = View.GONE
            }
        } else {
            holder.viewsRemainingView.visibility = View.GONE
        }

        if (video.videoDurationAvailable != null) {
            // As with the count, -1 means there is no duration to show; other values are formatted
            // by DateUtils.formatDuration.
            if (video.isDurationLimited != AppConstants.YesNo.NO.getValue() && video.videoDurationAvailable != -1L) {
                holder.durationView.visibility = View.VISIBLE
                holder.durationView.text =
                    " Max. view duration available: " + DateUtils.formatDuration(video.videoDurationAvailable!!)
                holder.durationView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_clock_time_colorsecondarytext_small,
                    0,
                    0,
                    0
                )
            } else {
                holder.durationView.visibility = View.GONE
            }
        } else {
            holder.durationView.visibility = View.GONE
        }

        // Hidden first so a recycled row shows no stale bar; the block below shows it again only
        // for a partly watched video.
        holder.lastSeekProgress.visibility = View.GONE
        kotlin.run {
            val seek = video.getLastSeek() ?: return@run
            // Seeks below 1, or at or past the total duration, show no bar; for example, a seek of
            // 30 with a total of 120 gives (30 / 120) * 100 = 25.
            if (seek < 1 || seek >= video.totalDuration!!) return@run
            val progress = ((seek.toFloat() / video.totalDuration!!.toFloat()) * 100).toInt()
            holder.lastSeekProgress.visibility = View.VISIBLE
            holder.lastSeekProgress.progress = progress
        }

        // Statuses -1, 0 and 2 show a spinner in place of the icon; 3 shows the trash icon, 4 a
        // red cross, and 1 and any other value the download icon.
        when (video.getStatus()) {
            -1, 0, 2 -> {
                holder.trashView.visibility = View.GONE
                holder.loadingProgress.visibility = View.VISIBLE
            }
            3 -> {
                holder.trashView.visibility = View.VISIBLE
                holder.loadingProgress.visibility = View.GONE
                holder.trashView.setImageDrawable(
                    ErrorLogger.getDrawable(
                        R.drawable.ic_trash,
                        holder.itemView.context
                    )
                )
            }
            1 -> {
                holder.trashView.visibility = View.VISIBLE
                holder.loadingProgress.visibility = View.GONE
                holder.trashView.setImageDrawable(
                    ErrorLogger.getDrawable(
                        R.drawable.ic_offline_dowload,
                        holder.itemView.context
                    )
                )
            }
            4 -> {
                holder.trashView.visibility = View.VISIBLE
                holder.loadingProgress.visibility = View.GONE
                holder.trashView.setImageDrawable(
                    ErrorLogger.getDrawable(
                        R.drawable.ic_close_cross_red,
                        holder.itemView.context
                    )
                )
            }
            else -> {
                holder.trashView.visibility = View.VISIBLE
                holder.loadingProgress.visibility = View.GONE
                holder.trashView.setImageDrawable(
                    ErrorLogger.getDrawable(
                        R.drawable.ic_offline_dowload,
                        holder.itemView.context
                    )
                )
            }
        }

        // Setting the listener on every bind replaces the one left from the holder's previous
        // item.
        holder.trashView.setOnClickListener {
            listener?.onVideoDelete(video)
        }
        // Analytics is sent on every row tap, before the code checks whether the video can be
        // played.
        holder.itemView.setOnClickListener {
            val map = HashMap<String, Any>()
            map["videoName"] = video.contentName
            map["contentId"] = video.id
            map["totalVideos"] = videos.size
            holder.itemView.context?.apply {
                AnalyticsHelper2.instance.trackVideoClick(this, map)
            }
            // Only a video whose status field is 3 and that is not exhausted goes to onVideoPlay.
            if (video.status == 3 && !exhausted)
                listener?.onVideoPlay(video)
            else
                println("NA VIDEO")
        }
    }

    /**
     * Replaces both videoMap and the visible list, then redraws every row; the list order follows
     * the HashMap's iteration order, not the order entries were added.
     */
    fun setVideos(offline: HashMap<String, OfflineContent>) {

        videoMap?.clear()
        videoMap?.putAll(offline)
        videos.clear()
        videos.addAll(offline.values)
        notifyDataSetChanged()
    }

    /**
     * Sets the new status on the stored object, then rebuilds videos from the map's values; an
     * unknown id still causes a full rebuild and redraw.
     */
    fun updateVideoStatus(id: String, newStatus: Int) {

        val p = videoMap?.get(id)
        if (p != null) p.status = newStatus

        videos.clear()
        videoMap?.values?.let { videos.addAll(it) }
        notifyDataSetChanged()
    }

}
