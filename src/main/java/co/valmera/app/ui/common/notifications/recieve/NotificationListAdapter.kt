/*
 * Shows a list of notifications in a RecyclerView and reports taps on them to a listener. The type
 * string decides the layout: "RECEIVED" maps each row straight to a notification, while any other
 * value, null included, puts a header row at position 0 and shifts every notification down by one.
 * getItemCount, getItemViewType, onBindNormalHolder and the click handler in NormalViewHolder must
 * all apply the same offset. The notifications list is mutated in place by clearNotification and
 * addNotification, and each change triggers a full rebind.
 */
package co.valmera.app.ui.common.notifications.recieve

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.notifications.NotificationResponseModel
import co.valmera.app.ui.common.utils.isNotNullOrEmpty
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R

/**
 * The adapter keeps a reference to the notifications list it is given, so clearing or adding here
 * also changes the caller's list.
 */
class NotificationListAdapter(private var context: Context, private var notifications: ArrayList<NotificationResponseModel.NotificationData>, private var type: String? = null, private var notificationListListner: NotificationListListener, private var inflater: LayoutInflater = LayoutInflater.from(context)) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes that onCreateViewHolder and onBindViewHolder both switch on, so the two must
     * stay in step.
     */
    companion object {
        private const val TYPE_NORMAL: Int = 1
        private const val TYPE_HEADER: Int = 2

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Header rows inflate item_notification_default, which has no bound data.
            NotificationListAdapter.TYPE_HEADER -> DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification_default, parent, false))
            NotificationListAdapter.TYPE_NORMAL -> NormalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification_panel, parent, false))
            else -> throw IllegalArgumentException()
        }
    }

    override fun getItemCount(): Int {
        // Every list except RECEIVED reserves an extra row for the header at position 0.
        // RECEIVED counts just the notifications.
        return when (type) {
            "SCHEDULED" -> {
                // With type "SENT" and 3 notifications, this returns 4: position 0 is the header
                // and positions 1 to 3 show notifications 0 to 2.
                notifications.size + 1
            }
            "SENT" -> {
                notifications.size + 1
            }
            "RECEIVED" -> {
                notifications.size
            }
            else -> notifications.size + 1
        }

    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is a normal row only for "RECEIVED"; for every other type, null included, it
        // is the header.
        return if (position == 0 && type == "RECEIVED") {
            NotificationListAdapter.TYPE_NORMAL
        } else if (position == 0) {
            NotificationListAdapter.TYPE_HEADER
        } else {
            return NotificationListAdapter.TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            NotificationListAdapter.TYPE_HEADER -> onBindDefaultHolder(holder, position)
            NotificationListAdapter.TYPE_NORMAL -> onBindNormalHolder(holder, position)
            else -> throw IllegalArgumentException()
        }
    }

    private fun onBindNormalHolder(normalholder: RecyclerView.ViewHolder?, position: Int) {
        val holder = normalholder as NormalViewHolder

        // Lists other than the received one start with a header row
        val data = when (type) {
            "RECEIVED" -> notifications[position]
            else -> notifications[position - 1]
        }
        // Each optional field hides its view when empty, so a recycled holder never shows text
        // left over from an earlier row.
        if (!TextUtils.isEmpty(data.type)) {
            holder.tvTitle.text = data.type
            holder.tvTitle.visibility= View.VISIBLE
        }
        else
        {
            holder.tvTitle.visibility= View.GONE
        }
        if (!TextUtils.isEmpty(data.message)) {
            holder.tvDescription.text = data.message
            holder.tvDescription.visibility= View.VISIBLE

        }
        else
        {
            holder.tvDescription.visibility= View.GONE
        }
        if (!TextUtils.isEmpty(data.notificationDate)) {
            // Parses notificationDate with the date_format_Z_gmt pattern and writes it back out in
            // the hour-minute-month-name pattern.
            holder.tvTimeAgo.text = DateUtils.getDateTimeFromUtcString(data.notificationDate, context.getString(R.string.date_format_Z_gmt), context.getString(R.string.date_format_hour_minute_month_name))
            holder.tvTimeAgo.visibility = View.VISIBLE
            holder.ivTimeAgo.visibility = View.VISIBLE
        } else {
            holder.tvTimeAgo.visibility = View.GONE
            // The clock icon is set INVISIBLE rather than GONE, so it still takes up its space
            // while the time text is removed.
            holder.ivTimeAgo.visibility = View.INVISIBLE
        }
        if(data.imageUrl !=null)
        {
            if (!TextUtils.isEmpty(data.imageUrl)) {
                holder.ivNotification.visibility= View.VISIBLE
                ImageUtils2.setImageWithPlaceholder(holder.ivNotification, data.imageUrl, R.drawable.notification_placeholder)
            }
            else
            {
                holder.ivNotification.visibility= View.GONE
            }
        }
        else
        {
            holder.ivNotification.visibility= View.GONE
        }

        // The highlight and unread icon are used only for received notifications whose isRead is
        // 0; every other row, including every row in the sent and scheduled lists, gets a white
        // background and the read icon.
        if (!TextUtils.isEmpty(type) && type == "RECEIVED" && data.isRead == 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.lightblue))
            ImageUtils2.setImageWithPlaceholder(holder.ivLogo, data.iconUrl, R.drawable.ic_notification_unread)
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            ImageUtils2.setImageWithPlaceholder(holder.ivLogo, data.iconUrl, R.drawable.ic_notification_read)
        }

        // Visibility depends on whether ctaText has content, and the text is assigned only when it
        // is non-null.
        holder.tvCtaText.visibility = toVisibility(isNotNullOrEmpty(data.ctaText))
        data.ctaText?.let {
            holder.tvCtaText.text = it
        }
    }

    inner class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvDescription: TextView = itemView.findViewById(R.id.tv_detail)
        val tvTimeAgo: TextView = itemView.findViewById(R.id.tv_time_ago)
        val ivLogo: ImageView = itemView.findViewById(R.id.iv_notification_logo)
        val ivNotification: ImageView = itemView.findViewById(R.id.iv_notification)
        val ivTimeAgo: ImageView = itemView.findViewById(R.id.iv_time_ago)
        val tvCtaText: TextView = itemView.findViewById(R.id.tv_cta_text)
        init {
            // When the call-to-action is shown, only it handles clicks
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while the holder is detached or the data is being
                // reset, and indexing with it would fail.
                if (adapterPosition != RecyclerView.NO_POSITION && tvCtaText.visibility!=View.VISIBLE) {
                    onItemClick()
                }
            }

            tvCtaText.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClick()
                }
            }
        }

        private fun onItemClick() {
            if (isNotNullOrEmpty(type) && type == "RECEIVED") {
                // The position is read when the click happens, not when the row is bound, so it
                // matches the list as it is now.
                notificationListListner.onItemClicked(notifications[this.adapterPosition])
                // The row is restyled on the spot, without a rebind, so the tap shows at once.
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                ivLogo.setBackgroundResource(R.drawable.shape_circle_gray_no_outline)
            } else {
                // Removes the header offset so the click reports the same item that
                // onBindNormalHolder showed.
                notificationListListner.onItemClicked(notifications[this.adapterPosition - 1])
            }

        }

    }

    /**
     * Holds the header view without keeping any child views.
     */
    inner class DefaultViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private fun onBindDefaultHolder(holder: RecyclerView.ViewHolder?, position: Int) {

    }

    fun clearNotification() {
        notifications.clear()
        // For types other than "RECEIVED", an empty list still shows one row, the header, because
        // getItemCount adds it.
        notifyDataSetChanged()
    }

    fun addNotification(notificationList: ArrayList<NotificationResponseModel.NotificationData>) {
        notifications.addAll(notificationList)
        // Appends to the end; duplicates are not filtered out, and every row is rebound.
        notifyDataSetChanged()
    }

    /**
     * Called with the notification behind the tapped row or its call-to-action.
     */
    interface NotificationListListener {
        fun onItemClicked(data: NotificationResponseModel.NotificationData)
    }

}
