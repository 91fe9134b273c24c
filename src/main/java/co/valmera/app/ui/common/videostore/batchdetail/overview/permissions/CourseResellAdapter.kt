/*
 * Binds ResellPermissionModel items to rows with a name, a description and a switch. The canEdit
 * flag picks between two paths: the switch either edits each model's status or hands the tap to a
 * CourseResellListener. setPermissions replaces the rows, and getPermissions returns the same
 * backing list, so status edits made in the rows show up for any later reader.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.edut.R

class CourseResellAdapter(private var context: Context, private var permissionList: ArrayList<ResellPermissionModel>, private var listener: CourseResellListener, private var canEdit:Int = 0, private var inflater: LayoutInflater = LayoutInflater.from(context) ) : RecyclerView.Adapter<CourseResellAdapter.PermissionViewHolder>() {

    /**
     * Passing the list from getPermissions empties it, since clear runs before addAll.
     */
    fun setPermissions(permission: ArrayList<ResellPermissionModel>){
        permissionList.clear()
        permissionList.addAll(permission)
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun getPermissions(): ArrayList<ResellPermissionModel>{
        return permissionList

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        val view = inflater.inflate(R.layout.item_course_resell_permission, parent, false)
        return PermissionViewHolder(view)
    }

    override fun getItemCount(): Int =
            permissionList.size

    /**
     * Status 0 shows the switch unchecked and 1 shows it checked; -1 and any other value hide it
     * but keep its space in the layout.
     */
    private fun updateSwitchState(holder : PermissionViewHolder, status : Int ){
        when(status){
            -1 -> holder.switchView.visibility = View.INVISIBLE
            0 -> {
                holder.switchView.visibility = View.VISIBLE
                holder.switchView.isChecked = false
            }
            1 -> {
                holder.switchView.visibility = View.VISIBLE
                holder.switchView.isChecked = true
            }
            else -> holder.switchView.visibility = View.INVISIBLE
        }
    }


    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        val model = permissionList[position]
        holder.nameView.text = model.label
        holder.descriptionView.text = model.description
        // Clears the old listener first, so setting isChecked for this model does not fire a
        // listener left over from the item this recycled view last showed.
        holder.switchView.setOnCheckedChangeListener(null)
        updateSwitchState(holder, model.status)
        holder.switchView.setOnCheckedChangeListener { _, isChecked ->
            if (canEdit == 1) {
                if (isChecked) model.status = 1 else model.status = 0
                updateSwitchState(holder,model.status)
            } else {
                // Otherwise the switch is set back to the stored status, and the listener is told
                // about the tap.
                updateSwitchState(holder,model.status)
                listener.onPermissionSwitchClicked(model)
            }
        }
    }


    interface CourseResellListener {
        fun onPermissionSwitchClicked(permission: ResellPermissionModel)
    }

    inner class PermissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_permission_name)
        val descriptionView: TextView = itemView.findViewById(R.id.tv_permission_description)
        val switchView: Switch = itemView.findViewById(R.id.permission_switch)
    }
}
