/*
 * Shows recommended faculties in a RecyclerView, each row with a name and a circular avatar, and
 * passes the model of a tapped row to a listener. onCreateViewHolder hands off to
 * inflateViewHolder. onBindViewHolder casts the holder and calls bindFaculty, which looks up the
 * model by position and calls the holder's bind. The adapter keeps the ArrayList it was given and
 * changes it in place in replaceFaculties, so the caller's reference sees the same contents. Each
 * holder sets its click handling once, in its init block, and finds its row only when tapped.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.faculty.RecommendedFacultyModel
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.github.siyamed.shapeimageview.CircularImageView

class RecommendedFacultiesAdapter(private val recommendedFaculties: ArrayList<RecommendedFacultyModel>,
                                  private val listener: RecommendedFacultyClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val viewType_ = inflateViewHolder(parent, viewType)
        holder = viewType_
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because inflateViewHolder is the only factory and it always returns
        // RecommendedFacultyViewHolder. Adding another view type without changing this would throw
        // ClassCastException.
        val viewHolder = holder as RecommendedFacultyViewHolder
        bindFaculty(viewHolder, position)
    }


    override fun getItemCount(): Int {
        return recommendedFaculties.size
    }

    /**
     * The new items are copied into the existing list, so the argument must be a different list.
     * If the adapter's own list is passed, clear empties it first and no items remain.
     */
    fun replaceFaculties(recommendedFacultyModelList: ArrayList<RecommendedFacultyModel>) {
        recommendedFaculties.clear()
        recommendedFaculties.addAll(recommendedFacultyModelList)
        // Rebinds every visible row and rereads getItemCount. Without it the RecyclerView keeps
        // showing the old rows.
        notifyDataSetChanged()
    }

    /**
     * viewType is ignored, so every row uses item_overview_faculties. Passing false for
     * attachToRoot lets the RecyclerView add the view itself while the parent still supplies its
     * layout params.
     */
    fun inflateViewHolder(parent: ViewGroup, viewType: Int): RecommendedFacultyViewHolder {
        val viewHolder: RecommendedFacultyViewHolder
        val layoutRes = R.layout.item_overview_faculties
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(layoutRes, parent, false)
        viewHolder = RecommendedFacultyViewHolder(view)
        return viewHolder
    }

    /**
     * Declared inner so the click handler can reach the adapter's private listener and list.
     */
    inner class RecommendedFacultyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarImage: CircularImageView = itemView.findViewById(R.id.iv_faculty_course)
        private val nameText: TextView = itemView.findViewById(R.id.tv_faculty_course)
        private val container: View

        init {
            val containerId = R.id.ll_faculty_course
            val contanierView = itemView.findViewById<View>(containerId)
            container = contanierView as View
            val containerId_ = container
            // Set once per holder rather than on each bind, so recycled rows never stack
            // listeners. The position is read at tap time.
            containerId_.setOnClickListener { view -> onItemClick(this, this@RecommendedFacultiesAdapter, view) }
        }

        private fun onItemClick(holder: RecommendedFacultyViewHolder, adapter: RecommendedFacultiesAdapter, view: View) {
            val holderPosition = holder.adapterPosition

            // adapterPosition is NO_POSITION (-1) while the holder is being removed or layout has
            // not caught up with a data change. Using it as an index would throw.
            if (holderPosition == RecyclerView.NO_POSITION) return

            adapter.listener.onFacultySelected(adapter.recommendedFaculties[holderPosition])

        }

        fun bind(recommendedFacultyModel: RecommendedFacultyModel) {
            nameText.text = recommendedFacultyModel.name
            // The third argument is a drawable built from the faculty name by
            // ImageUtils2.textDrawable.
            ImageUtils2.loadImage(avatarImage, recommendedFacultyModel.image, ImageUtils2.textDrawable(recommendedFacultyModel.name))
        }
    }

    /**
     * Called only from onBindViewHolder, with a position in 0 until getItemCount().
     */
    fun bindFaculty(holder: RecommendedFacultyViewHolder, position: Int) {
        val viewHolder = holder
        val position_ = position
        val recommendedFacultyModel = recommendedFaculties[position_]
        viewHolder.bind(recommendedFacultyModel)

    }

    /**
     * Implemented by the adapter's owner. It receives the tapped row's model.
     */
    interface RecommendedFacultyClickListener {
        fun onFacultySelected(recommendedFacultyModel: RecommendedFacultyModel)
    }

}
