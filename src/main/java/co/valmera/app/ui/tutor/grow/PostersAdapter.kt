/*
 * A grid adapter that shows each poster's template image and opens the poster editor when a poster
 * is tapped. Items arrive through addItems, which appends to the internal list and redraws
 * everything, so two calls show both batches together. A tap starts EditPosterActivity with the
 * tapped PosterItemModel and then records an analytics event. The event carries the poster id and,
 * when it is present, the poster type.
 */
package co.valmera.app.ui.tutor.grow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ImageUtils
import co.valmera.edut.R

import kotlinx.android.synthetic.main.layout_poster_item.view.*

class PostersAdapter : RecyclerView.Adapter<PostersAdapter.PosterViewHolder>() {

    // Owned by the adapter; outside code can only add to it through addItems.
    private val posterItems = ArrayList<PosterItemModel>()

    inner class PosterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.iv_poster
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PosterViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_poster_item, parent, false)
        return PosterViewHolder(itemView)
    }

    // Appends without de-duplicating, so passing the same posters twice shows them twice.
    fun addItems(posterItem: ArrayList<PosterItemModel>) {
        posterItems.addAll(posterItem)
        notifyDataSetChanged()
    }

    override fun getItemCount() = posterItems.size

    override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
        ImageUtils.loadImage(holder.imageView, posterItems[position].templateImage)
        // Items are only ever appended, so the position captured at bind time still points to the
        // same poster when the tap happens.
        holder.imageView.setOnClickListener {
            // Click properties are built here but not sent anywhere
            HashMap<String, Any>().apply {
                val id = posterItems[position].id
                put("imageId", id)
            }
            holder.itemView.context.startActivity(EditPosterActivity.createIntent(holder.itemView.context, posterItems[position]))
            // Tracking runs after the editor is launched and catches its own exceptions, so an
            // analytics failure cannot interrupt the tap.
            trackPosterClick(posterItems[position].id, posterItems[position].type, holder.itemView.context)
        }
    }

    // Builds key-value properties and hands them to AnalyticsTracker. Any exception thrown along
    // the way is passed to ErrorLogger and goes no further.
    private fun trackPosterClick(posterId: Int, posterType: String?, context: Context) {
        try {
            val bundle = HashMap<String, Any>()
            bundle["ACTION"] = "Home card click"
            bundle["POSTER_ID"] = posterId
            // POSTER_TYPE is left out rather than sent as null when the poster has no type.
            posterType?.let { bundle["POSTER_TYPE"] = it }
            bundle["CT_APP_VERSION"] = "1.4.28.1"
            AnalyticsTracker.trackEvent(context, bundle)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }
}
