/*
 * Keeps its own list of share links, replaced wholesale by updateLinks, and binds each one to a
 * row showing the app's name. The click handler captures the link bound to its row, so a tap
 * reports exactly the entry shown there.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.Links
import co.valmera.edut.R

/** The apps a course can be shared to; a tap hands the app's link to the listener. */
class ShareCourseAdapter(private val listener: ShareCourseAdapterListener) :
    RecyclerView.Adapter<ShareCourseAdapter.LinkViewHolder>() {

    interface ShareCourseAdapterListener {
        fun onShareLinkSelected(linkModel: Links)
    }

    private val links = ArrayList<Links>()

    inner class LinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_app_name)
    }

    /**
     * Copies the entries, so later changes to the caller's list go unseen until the next call.
     */
    fun updateLinks(links: ArrayList<Links>) {
        this.links.clear()
        this.links.addAll(links)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LinkViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_share_course_link, parent, false))

    override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
        val link = links[position]
        holder.name.text = link.appName
        // Captures this position's link, so a recycled row reports the link it was last bound to.
        holder.itemView.setOnClickListener { listener.onShareLinkSelected(link) }
    }

    override fun getItemCount() = links.size
}
