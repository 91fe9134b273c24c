/*
 * Renders FacultyPermissionTextModel rows, each a text and an icon chosen by isAllowed. The
 * LayoutInflater is made once from the given context in init and reused for every row.
 * onCreateViewHolder goes through inflateViewHolder, and onBindViewHolder goes through
 * bindPermission. The adapter only reads permissionList and never notifies changes, so the list
 * must be complete before the adapter is attached, as StoreFacultyPermissionActivity does.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionTextModel
import co.valmera.edut.R

class StoreFacultyPermissionAdapter(private val context: Context, private val permissionList: ArrayList<FacultyPermissionTextModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mContext: Context
    private val inflater: LayoutInflater

    init {
        mContext = context
        // Built once here, so each row inflation reuses the same inflater.
        inflater = LayoutInflater.from(mContext)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val viewType_ = inflateViewHolder(parent, viewType)
        holder = viewType_
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because inflateViewHolder only returns PermissionViewHolder.
        val permissionViewHolder = holder as PermissionViewHolder
        bindPermission(permissionViewHolder, position)
    }

    override fun getItemCount(): Int {
        return permissionList.size
    }

    /**
     * viewType is ignored and every row uses item_store_faculty_permission. Passing false lets the
     * RecyclerView attach the view itself.
     */
    fun inflateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        val viewHolder: PermissionViewHolder
        val layoutRes = R.layout.item_store_faculty_permission
        val inflater = this.inflater
        val view = inflater.inflate(layoutRes, parent, false)
        viewHolder = PermissionViewHolder(view)
        return viewHolder
    }

    /**
     * Rows get no click listener. The holder exposes checkIcon and textView for bindPermission to
     * fill.
     */
    inner class PermissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        public val checkIcon: ImageView = itemView.findViewById(R.id.iv_permissions_check)
        val textView: TextView = itemView.findViewById(R.id.tv_permission_text)
        private val container: View

        init {
            val containerId = R.id.ll_store_faculty_permission
            val containerView = itemView.findViewById<View>(containerId)
            container = containerView as View
        }
    }


    /**
     * Sets both the text and the icon on every bind, so a recycled row never keeps the previous
     * item's icon.
     */
    fun bindPermission(holder: PermissionViewHolder, position: Int) {

        holder.textView.text = permissionList.get(position).permissionText
        // isAllowed true shows ic_check_circle and false shows ic_close_cross_red_circle_24.
        if (permissionList.get(position).isAllowed) holder.checkIcon.setImageResource(R.drawable.ic_check_circle) else holder.checkIcon.setImageResource(R.drawable.ic_close_cross_red_circle_24)
    }


}
