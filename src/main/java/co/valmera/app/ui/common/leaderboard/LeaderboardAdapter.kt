/*
 * Renders leaderboard entries; each row shows a student's photo, name, and optional marks,
 * accuracy and time. The rank is drawn as a medal for the top three or as "#n" text otherwise. The
 * adapter works directly on the list it is given, so clearItems and addItems change the caller's
 * list too, then redraw every row. An entry with an empty name and rank -1 is hidden. Because rows
 * are recycled, each bind of a shown row sets every optional view to visible or gone, so no row
 * keeps state from an earlier entry.
 */
package co.valmera.app.ui.common.leaderboard

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.leaderboard.Leaderboard
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.github.siyamed.shapeimageview.CircularImageView
import java.util.Locale

/**
 * leaderList is held by reference and is not copied.
 */
class LeaderboardAdapter(private val context: Context, private val leaderList: ArrayList<Leaderboard>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as LeaderboardViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): LeaderboardViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_student_stats_leaderboard, parent, false)
        return LeaderboardViewHolder(view)
    }

    override fun getItemCount(): Int {
        return leaderList.size
    }

    fun clearItems() {
        leaderList.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends after the rows already present; call clearItems first to replace them.
     */
    fun addItems(list: ArrayList<Leaderboard>) {
        leaderList.addAll(list)
        notifyDataSetChanged()
    }

    fun bindItem(holder: LeaderboardViewHolder, position: Int) {
        val leaderboardItem = leaderList[position]
        // An empty name together with rank -1 marks an entry that should take no visible space.
        // The row still counts in getItemCount but is set to GONE, and only the outer view
        // changes, so its child views keep whatever they last showed.
        if (TextUtils.isEmpty(leaderboardItem.name) && leaderboardItem.rank == -1) {
            holder.itemView.visibility = View.GONE
        } else {
            holder.itemView.visibility = View.VISIBLE
            holder.nameView.text = leaderboardItem.name

            // The placeholder is built from the student's name and a fixed colour string, and is
            // shown when there is no image.
            ImageUtils2.loadImage(holder.studentImage, leaderboardItem.imageUrl, ImageUtils2.createPlaceholder(leaderboardItem.name,
                    "#1e88f5"))

            // Marks
            holder.marksView.apply {
                if (leaderboardItem.scoredMarks != null) {
                    this.visibility = View.VISIBLE
                    // Locale.US keeps a dot as the decimal separator whatever the device locale,
                    // so 87.5 shows as "87.50".
                    this.text = String.format(Locale.US, "%.2f", leaderboardItem.scoredMarks)
                    this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star_outline_colour_secondary, 0, 0, 0)
                } else
                    this.visibility = View.GONE
            }

            // Accuracy
            holder.percentileView.apply {
                if (leaderboardItem.accuracy != null) {
                    this.visibility = View.VISIBLE
                    // Accuracy is shown as given, with a leading space and a percent sign: 92.5
                    // becomes " 92.5 %".
                    this.text = " ${leaderboardItem.accuracy} %"
                    this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_percentile, 0, 0, 0)
                } else
                    this.visibility = View.GONE
            }

            // Time
            holder.timeTakenView.apply {
                // Hidden when the duration text is empty; the shown format comes from
                // DateUtils.formatDuration.
                if (DateUtils.isTextNotEmpty(leaderboardItem.duration)) {
                    this.visibility = View.VISIBLE
                    this.text = "  ${DateUtils.formatDuration(leaderboardItem.duration)}"
                    this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock_time_colorsecondarytext_small, 0, 0, 0)
                } else
                    this.visibility = View.GONE
            }

            // Rank -1 means no rank: both rank views hide while the name and stats still show.
            if (leaderboardItem.rank != -1) {
                // Ranks 1 to 3 replace the text with a medal image, and any other rank, say 7,
                // shows "#7". Each branch hides the view the other uses, so a recycled row never
                // shows both.
                when (leaderboardItem.rank) {
                    1 -> {
                        holder.hrankView.visibility = View.GONE
                        holder.rankImage.apply {
                            this.visibility = View.VISIBLE
                            this.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_leaderboard_first, this.context))
                        }
                    }
                    2 -> {
                        holder.hrankView.visibility = View.GONE
                        holder.rankImage.apply {
                            this.visibility = View.VISIBLE
                            this.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_leaderboard_second, this.context))
                        }
                    }
                    3 -> {
                        holder.hrankView.visibility = View.GONE
                        holder.rankImage.apply {
                            this.visibility = View.VISIBLE
                            this.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_leaderboard_third, this.context))
                        }
                    }
                    else -> {
                        holder.rankImage.visibility = View.GONE
                        holder.hrankView.apply {
                            this.visibility = View.VISIBLE
                            this.text = "#${leaderboardItem.rank}"
                        }
                    }
                }
            } else {
                holder.rankImage.visibility = View.GONE
                holder.hrankView.visibility = View.GONE
            }
        }
    }

    /**
     * The views are looked up once per holder and stored as non-null types, so the layout must
     * contain every id or creating the holder fails.
     */
    class LeaderboardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val studentImage: CircularImageView = itemView.findViewById(R.id.iv_student_image)
        val nameView:TextView = itemView.findViewById(R.id.tv_student_name)
        val marksView:TextView = itemView.findViewById(R.id.tv_marks)
        val percentileView:TextView = itemView.findViewById(R.id.tv_percentile)
        val timeTakenView:TextView = itemView.findViewById(R.id.tv_time_taken)
        val hrankView:TextView = itemView.findViewById(R.id.tv_hrank)
        val rankImage: ImageView = itemView.findViewById(R.id.iv_rank)
    }
}
