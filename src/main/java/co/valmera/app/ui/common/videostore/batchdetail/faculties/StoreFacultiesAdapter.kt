/*
 * Lists faculties with a name, a circular avatar and a delete icon, and reports taps on the delete
 * icon to a StoreFacultyListener. Rows are created in inflateViewHolder and bound in bindFaculty,
 * which reads the faculties list by position. updateFaculties either replaces or extends that
 * list, which the adapter shares with its creator. The adapter never removes an item itself, so a
 * delete tap changes nothing on screen unless the listener acts on it.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.faculty.FacultiesInfoModel
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.github.siyamed.shapeimageview.CircularImageView

class StoreFacultiesAdapter(private val faculties: ArrayList<FacultiesInfoModel>, private val listener: StoreFacultyListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val viewType_ = inflateViewHolder(parent, viewType)
        holder = viewType_
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val storeFacultyViewHolder = holder as StoreFacultyViewHolder
        bindFaculty(storeFacultyViewHolder, position)
    }

    override fun getItemCount(): Int {
        return faculties.size
    }

    /**
     * With clear false the new items are appended, otherwise they replace the old ones. For
     * example, 10 items plus a list of 5 gives 15 with clear false and 5 with clear true.
     * Duplicates are not filtered.
     */
    fun updateFaculties(clear: Boolean, facultiesInfoModelList: ArrayList<FacultiesInfoModel>) {
        if (clear) {
            faculties.clear()
        }
        faculties.addAll(facultiesInfoModelList)
        notifyDataSetChanged()
    }

    /**
     * viewType is ignored, and every row uses item_store_faculty, inflated without attaching to
     * the parent.
     */
    fun inflateViewHolder(parent: ViewGroup, viewType: Int): StoreFacultyViewHolder {
        val viewHolder: StoreFacultyViewHolder
        val inflater = LayoutInflater.from(parent.context)

        val view = inflater.inflate(R.layout.item_store_faculty, parent, false)
        viewHolder = StoreFacultyViewHolder(view)
        return viewHolder
    }

    inner class StoreFacultyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val avatarImage: CircularImageView = itemView.findViewById(R.id.iv_store_faculty)
        private val deleteButton: ImageView = itemView.findViewById(R.id.iv_faculty_delete)
        private val nameText: TextView = itemView.findViewById(R.id.tv_store_faculty)
        private val container: View

        init {
            val containerId = R.id.ll_store_faculty
            val containerView = itemView.findViewById<View>(containerId)
            container = containerView as View
            // Only the delete icon gets a listener, so tapping elsewhere in the row reports
            // nothing.
            deleteButton.setOnClickListener { view -> onDeleteClick(this, this@StoreFacultiesAdapter, view) }
        }

        private fun onDeleteClick(holder: StoreFacultyViewHolder, adapter: StoreFacultiesAdapter, view: View) {
            val holderPosition = holder.adapterPosition

            // NO_POSITION (-1) means the holder is no longer tied to a row, and indexing with it
            // would throw.
            if (holderPosition == RecyclerView.NO_POSITION) return

            // Passes both the model and its current index, and leaves faculties unchanged. The
            // caller must update the list and notify the adapter to remove the row.
            adapter.listener.onFacultyDelete(adapter.faculties[holderPosition], holderPosition)

        }

        fun bind(facultiesInfoModel: FacultiesInfoModel) {
            nameText.text = facultiesInfoModel.name
            ImageUtils2.loadImage(avatarImage, facultiesInfoModel.image, ImageUtils2.textDrawable(facultiesInfoModel.name))

        }
    }

    interface StoreFacultyListener {
        fun onFacultyDelete(facultiesInfoModel: FacultiesInfoModel, position: Int)
    }

    /**
     * Reached only from onBindViewHolder, with position inside faculties.
     */
    fun bindFaculty(holder: StoreFacultyViewHolder, position: Int) {
        val viewHolder = holder
        val position_ = position
        val faculty = faculties[position_]
        viewHolder.bind(faculty)

    }


}
