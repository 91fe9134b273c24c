/*
 * Shows recommendation recipients in a RecyclerView and tracks which ones are checked. Rows come
 * from the data list, while the selection lives separately in selectedUsers, keyed by user id, so
 * it survives setData calls that clear or append pages. Each time a row is bound, bindUser
 * reconciles the two: any item whose id is in the map is marked selected, and checkbox changes
 * write back into both the item and the map. selectUsers can preload the map, and getSelectedList
 * or getSelectedUsers read the result.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.AppResources.ViewIds
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ImageUtils
import co.valmera.edut.R
import com.github.siyamed.shapeimageview.CircularImageView

class RecommendUserAdapter(private var context: Context, private var showCheckbox: Boolean): RecyclerView.Adapter<RecommendUserAdapter.UserViewHolder>() {

    private val data = ArrayList<RecommendUser>()
    /**
     * Holds the users checked in any loaded page; only items with a non-null id are put in it.
     */
    private val selectedUsers: HashMap<Int?,RecommendUser> = HashMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {

        return createItemViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        bindUser(holder, position)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_signups, parent,
                false
            ),
            showCheckbox
        )
    }

    fun bindUser(holder: UserViewHolder, position: Int) {
        val item: RecommendUser = data.get(position)
        holder.menuView.visibility = View.GONE
        holder.nameView.text = item.name
        holder.dateView.text = item.joinDate
        holder.numberView.text = item.mobile
        ImageUtils.loadImage(holder.imageView,item.imageUrl,item.name)
        holder.badgeView.visibility = if (item.isNew() == AppConstants.YesNo.YES.value)
            View.VISIBLE else
            View.GONE

        if (showCheckbox){
            holder.checkBox.visibility = View.VISIBLE
        }else{
            holder.checkBox.visibility = View.GONE
        }

        // Tapping anywhere on the row toggles the checkbox, which then fires the listener set
        // below.
        holder.itemView.setOnClickListener {
            holder.checkBox.performClick()
        }

        // The holder may be recycled from another row; detaching its old listener first stops the
        // isChecked assignment below from changing that other user's selection.
        holder.checkBox.setOnCheckedChangeListener(null)
        // This only marks items as selected; an item absent from the map keeps whatever isSelected
        // flag it already has.
        if (selectedUsers.containsKey(item.id)){
            item.setIsSelected(true)
        }
        holder.checkBox.isChecked = item.isSelected
        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (showCheckbox) {
                item.setIsSelected(isChecked)
                if (item.isSelected){
                    item.id?.let { selectedUsers.put(it, item) }
                }else{
                    selectedUsers.remove(item.id)
                }
            }
        }
    }

    /**
     * With append false the list is replaced, otherwise the new page goes after the existing rows;
     * selectedUsers is left untouched in both cases.
     */
    fun setData(append: Boolean, list: ArrayList<RecommendUser>) {
        if(!append){
            data.clear()
        }
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own map, so changes made by the caller affect the selection directly.
     */
    fun getSelectedUsers(): HashMap<Int?,RecommendUser> {
        return selectedUsers
    }

    /**
     * Adds users to the selection without refreshing; rows show them checked the next time they
     * are bound.
     */
    fun selectUsers(list: ArrayList<RecommendUser>) {
        list.let {
            it.forEach { selectedItem ->
                selectedItem.id?.let {
                    selectedUsers.put(it,selectedItem)
                }
            }
        }
    }

    fun getSelectedList(): ArrayList<RecommendUser>{
        // A fresh list of the map's values; its order follows HashMap iteration, not the order of
        // selection.
        return ArrayList(selectedUsers.values)
    }

    fun clearSelection(){
        selectedUsers.clear()
        data.forEach { it.setIsSelected(false) }
        notifyDataSetChanged()
    }

    class UserViewHolder(itemView: View, private var showCheckbox: Boolean) :
        RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(ViewIds.tv_name)
        val numberView: TextView = itemView.findViewById(ViewIds.tv_number)
        val dateView: TextView = itemView.findViewById(ViewIds.tv_date)
        val imageView: CircularImageView = itemView.findViewById(ViewIds.imageViewUser)
        val badgeView: ImageView = itemView.findViewById(ViewIds.rl_badge)
        val checkBox: CheckBox = itemView.findViewById(ViewIds.cb_select)
        private val selectLayout: LinearLayout = itemView.findViewById(ViewIds.ll_select)
        val menuView: ImageView = itemView.findViewById(ViewIds.iv_dots)
    }
}
