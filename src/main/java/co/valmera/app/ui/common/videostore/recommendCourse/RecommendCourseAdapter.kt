/*
 * Shows recommendation recipients as name chips, each with a remove icon that can be hidden.
 * userList is the same list the caller passed in. Removal and replaceRecipients change that list
 * in place, so the caller's reference sees the same contents. Every change redraws the whole list.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ViewIds
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.edut.R

class RecommendCourseAdapter(
    private var context: Context,
    receipients: ArrayList<RecommendUser>,
    showRemoveIcon: Boolean,
    deleteItemListner: DeleteItemListener,
    private var inflater: LayoutInflater = LayoutInflater.from(context)
) : RecyclerView.Adapter<RecommendCourseAdapter.ViewHolder>() {
    private var listener: DeleteItemListener = deleteItemListner
    private var showRemoveIcon = showRemoveIcon
    var userList: ArrayList<RecommendUser> = receipients
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_capsule_click_to_remove, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(ViewIds.tv_name).text = userList[position].name
        if (showRemoveIcon) {
            holder.iv_remove.visibility = View.VISIBLE
        } else {
            holder.iv_remove.visibility = View.GONE
        }

        // The position is captured at bind time; the full refresh after each removal rebinds every
        // chip, so the positions stay current.
        holder.iv_remove.setOnClickListener { v: View? -> onRemoveClicked(position, v) }
    }

    private fun onRemoveClicked(position: Int, v: View?) {
        // Guards against removing from an empty list.
        if (userList.size < 1) return
        userList.remove(userList[position])
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    /**
     * Copies the new selection into the existing list instead of swapping the reference, so the
     * caller's list stays in step.
     */
    fun replaceRecipients(receipients: ArrayList<RecommendUser>) {
        userList.clear()
        userList.addAll(receipients)
        notifyDataSetChanged()
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tv_name: TextView
        val iv_remove: ImageView

        init {
            tv_name = itemView.findViewById(R.id.tv_name)
            iv_remove = itemView.findViewById(R.id.iv_remove)
        }
    }

    interface DeleteItemListener


}
