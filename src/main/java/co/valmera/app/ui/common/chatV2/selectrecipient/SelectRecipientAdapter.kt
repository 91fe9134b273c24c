/*
 * Shows ChatUser rows with optional checkboxes and keeps two selection models: a plain map of
 * checked users for ordinary lists, and an include/exclude model with an inverted flag for the
 * "broadcast" type. Each bind hands the row an anonymous OnRecipientSelectionListener whose
 * callbacks update the adapter's own maps. The adapter then reports clicks, selection counts and
 * the select-all state outward through OnRecipientListener. In inverted mode a user counts as
 * selected unless excluded, so "select all" also covers rows appended later by updateData.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.github.siyamed.shapeimageview.CircularImageView

/**
 * The type is compared case-sensitively with "broadcast" in two places; only that exact value
 * switches rows to the include/exclude model.
 */
class SelectRecipientAdapter(
    private val context: Context,
    private val showCheckboxes: Boolean,
    private val type: String
) : RecyclerView.Adapter<SelectRecipientAdapter.RecipientViewHolder>() {

    /**
     * Rows in display order; updateData either replaces them or appends to them.
     */
    private val data = arrayListOf<ChatUser>()

    /**
     * Stays null until setListener is called, and every outward callback is skipped while it is
     * null.
     */
    private var listener: OnRecipientListener? = null

    /**
     * Keyed by userId, so the same user checked twice is stored once; this map is read only when
     * the type is not "broadcast".
     */
    var selectedUsers = hashMapOf<Int, ChatUser>()

    /**
     * When true, selectAll writes each loaded user into the include/exclude maps instead of
     * flipping invertedSelection.
     */
    var bulkSelectMode = false
    /**
     * When true, every user is treated as selected unless listed in excludedUsers, including users
     * not loaded yet.
     */
    var invertedSelection = false

    /**
     * Explicitly checked users; isUserSelected reads this map only while invertedSelection is
     * false.
     */
    var includedUsers = hashMapOf<Int, ChatUser>()

    // Stores users that are unchecked
    var excludedUsers = hashMapOf<Int, ChatUser>()

    override fun getItemCount(): Int = data.size

    /**
     * Every holder receives the same showCheckboxes flag, so checkboxes are shown on all rows or
     * on none.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder {
        return RecipientViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_item_chat_recipient,
                parent, false
            ), showCheckboxes
        )
    }

    /**
     * The checked state comes from the include/exclude model for "broadcast" and from
     * selectedUsers otherwise. A new callback object is built on each bind, bound to the row's
     * current user.
     */
    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        holder.bind(
            data[position],
            if (type.equals("broadcast", false)) isUserSelected(data[position].userId)
            else selectedUsers.containsKey(data[position].userId),
            type,
            object : OnRecipientSelectionListener {
                override fun onUserClicked(selectable: ChatUser) {
                    listener?.onRecipientClicked(selectable)
                }

                // Reports the map size after each change, e.g. checking three users and then
                // unchecking one reports 1, 2, 3, then 2.
                override fun onUserChecked(selectable: ChatUser, checked: Boolean) {
                    if (checked) selectedUsers[selectable.userId] = selectable
                    else selectedUsers.remove(selectable.userId)

                    listener?.onSelectionCountChanged(selectedUsers.size)
                }

                // The broadcast path reports no count; it updates the model and then recomputes
                // whether every loaded row is selected.
                override fun onBroadcastChecked(checked: Boolean, user: ChatUser) {
                    updateSelectionState(checked, user)
                    updateSelectAllState()
                }
            })

        // Admin status wins over userType. Type 2 is labelled PARENT and type 3 FACULTY; the else
        // hides the label so a recycled holder does not keep a stale one.
        if (data[position].permissions != null && data[position].permissions!!.isAdmin == AppConstants.YesNo.YES.value) {
            holder.labelView?.visibility = View.VISIBLE
            holder.labelView?.text = "ADMIN"
            holder.labelView?.setBackgroundColor(context.resources.getColor(R.color.admin_background))
            holder.labelView?.setTextColor(context.resources.getColor(R.color.admin_text))
        } else if (data[position].userType == 2) {
            holder.labelView?.visibility = View.VISIBLE
            holder.labelView?.text = "PARENT"
            holder.labelView?.setBackgroundColor(context.resources.getColor(R.color.parent_background))
            holder.labelView?.setTextColor(context.resources.getColor(R.color.parent_text))
        } else if (data[position].userType == 3) {
            holder.labelView?.visibility = View.VISIBLE
            holder.labelView?.text = "FACULTY"
            holder.labelView?.setBackgroundColor(context.resources.getColor(R.color.faculty_background))
            holder.labelView?.setTextColor(context.resources.getColor(R.color.faculty_text))
        } else {
            holder.labelView?.visibility = View.GONE
        }
    }

    /**
     * The selection maps are not touched, so selections survive both a reload and paging; the
     * whole list is rebound.
     */
    fun updateData(append: Boolean, data: ArrayList<ChatUser>) {
        if (!append) {
            this.data.clear()
        }
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnRecipientListener) {
        this.listener = listener
    }


    /**
     * Fills only the plain selectedUsers model and does not notify, so rows that are already bound
     * show the change only when they rebind.
     */
    fun preSelectUsers(selectedItems: ArrayList<ChatUser>) {
        for (user in selectedItems) {
            selectedUsers[user.userId] = user
        }
    }

    /**
     * Resets only the broadcast model; selectedUsers keeps its entries and the select-all listener
     * is not called.
     */
    fun clearSelection() {
        includedUsers.clear()
        excludedUsers.clear()
        invertedSelection = false
        bulkSelectMode = false
        notifyDataSetChanged()
    }


    /**
     * Outside bulk mode, selectAll(true) sets invertedSelection, so after 20 rows are selected a
     * further page of 20 also shows as checked. selectAll(false) clears both maps. In bulk mode
     * only the users currently in data are moved between the two maps.
     */
    fun selectAll(selected: Boolean) {
        if (bulkSelectMode) {
            if (selected) {
                // Select All: Add all to included and remove from excluded
                data.forEach { user ->
                    includedUsers[user.userId] = user
                    excludedUsers.remove(user.userId)
                }
            } else {
                // Clear All: Remove all from included and add them to excluded
                data.forEach { user ->
                    includedUsers.remove(user.userId)
                    excludedUsers[user.userId] = user
                }
            }
        } else {
            invertedSelection = selected
            if (selected) {
                excludedUsers.clear()  // Select All mode
            } else {
                includedUsers.clear()
                excludedUsers.clear()  // Deselect All mode
            }
        }

        notifyDataSetChanged()
        // Runs after the rebind so the listener hears the select-all state that the new maps
        // produce.
        updateSelectAllState()
    }


    /**
     * Returns whether a user is currently selected.
     */
    private fun isUserSelected(userId: Int): Boolean {
        return if (invertedSelection) {
            !excludedUsers.containsKey(userId)  // In inverted mode, only excluded users are unselected.
        } else {
            includedUsers.containsKey(userId)  // Otherwise, only explicitly selected users are checked.
        }
    }

    /**
     * Updates selection state when user checks/unchecks a checkbox.
     */
    private fun updateSelectionState(checked: Boolean, user: ChatUser) {
        if (checked) {
            // Explicitly selecting this user
            includedUsers[user.userId] = user
            excludedUsers.remove(user.userId)  // Remove from excluded if previously unchecked
        } else {
            // User manually deselected this item
            if (invertedSelection) {
                excludedUsers[user.userId] = user  // Track unchecked users only in inverted mode
            } else {
                includedUsers.remove(user.userId)  // Remove unchecked users explicitly
            }
        }
    }

    /**
     * Updates Select All checkbox status.
     */
    public fun updateSelectAllState() {
        val allSelected = data.all { user ->
            if (invertedSelection) {
                !excludedUsers.containsKey(user.userId)  // Check if all items are NOT in exclusion list
            } else {
                includedUsers.containsKey(user.userId)  // Check if all items are explicitly selected
            }
        }
        listener?.onSelectAllChanged(allSelected)
    }

    /**
     * Every view except the image is looked up as nullable, so a layout without one of them is
     * tolerated.
     */
    class RecipientViewHolder constructor(itemView: View, showCheckboxes: Boolean) :
        RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView? = itemView.findViewById(R.id.tv_recipient_name)
        private val subtitleView: TextView? = itemView.findViewById(R.id.tv_sub_title)
        val labelView: TextView? = itemView.findViewById(R.id.tv_label)
        private val imageView: CircularImageView = itemView.findViewById(R.id.iv_user_image)
        val checkBox: CheckBox? = itemView.findViewById(R.id.cb_selectable)
        val showCheckboxes: Boolean = showCheckboxes

        /**
         * The old change listener is removed before isChecked is set, so restoring a recycled
         * row's state does not fire a callback for the previous user.
         */
        fun bind(
            user: ChatUser,
            selected: Boolean,
            type: String,
            listener: OnRecipientSelectionListener
        ) {
            nameView?.text = user.name
            subtitleView?.text = user.subName

            ImageUtils2.loadUserImage(imageView, user.imageUrl, user.name)

            if (showCheckboxes) checkBox?.visibility = View.VISIBLE
            else checkBox?.visibility = View.GONE

            checkBox?.setOnCheckedChangeListener(null)
            checkBox?.isChecked = selected
            checkBox?.setOnCheckedChangeListener { _, isChecked ->
                if (type == "broadcast")
                    listener.onBroadcastChecked(isChecked, user)
                else
                    listener.onUserChecked(user, isChecked)
            }
            // When checkboxes are shown, a row tap flips the checkbox, which fires the change
            // listener set above; otherwise the tap goes to onUserClicked.
            itemView.setOnClickListener {
                if (showCheckboxes) checkBox?.isChecked = checkBox?.isChecked?.not() ?: false
                else listener.onUserClicked(user)
            }
        }
    }

    /**
     * Outward callbacks; the adapter calls them only after its own state is updated.
     */
    interface OnRecipientListener {
        fun onRecipientClicked(user: ChatUser)
        fun onSelectAllChanged(selected: Boolean)
        fun onSelectionCountChanged(count: Int)
    }

    /**
     * Per-row callbacks that bind delivers back into the adapter.
     */
    interface OnRecipientSelectionListener {
        fun onUserClicked(selectable: ChatUser)
        fun onUserChecked(selectable: ChatUser, checked: Boolean)
        fun onBroadcastChecked(checked: Boolean, user: ChatUser)
    }
}
