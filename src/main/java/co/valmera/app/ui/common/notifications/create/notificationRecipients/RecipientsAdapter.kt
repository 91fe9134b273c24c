/*
 * Adapter for a list of notification recipients, where each row shows a checkbox or, for "radio"
 * entries, a radio button, with any search match in the name shown in bold. It keeps the full list
 * in allRecipients and the visible list in recipients. Both point to the same list until
 * filterRecipients swaps in a filtered copy. The models are shared, so a selection change made
 * while filtering also shows in the full list. Clicks on the row, checkbox or radio button all go
 * through toggleRecipient, which flips the model's isSelected flag and reports it to the
 * RecipientClickListener.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.edut.R
import java.util.ArrayList
import java.util.Locale

class RecipientsAdapter(private var context: Context, recipientList: ArrayList<RecipientModel>, private var clickListener: RecipientClickListener)
    : RecyclerView.Adapter<RecipientsAdapter.RecipientViewHolder>() {

    /**
     * Visible rows: the full list, or the filtered list while a search is active. Readers such as
     * a count label see the filtered size.
     */
    var recipients: ArrayList<RecipientModel>
        private set
    private var allRecipients: ArrayList<RecipientModel>

    /**
     * Starts true, so the six-row cap applies until limitItems(false) is called.
     */
    private var limited: Boolean
    /**
     * Last filter text, or null when no filter is set. bindRecipient uses it to highlight the
     * match.
     */
    private var searchText: String? = null

    init {
        recipients = recipientList
        allRecipients = recipientList
        limited = true
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecipientViewHolder {
        val inflater = LayoutInflater.from(context)!!
        val view = inflater.inflate(R.layout.item_recipient, viewGroup, false)
        return RecipientViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecipientViewHolder, i: Int) {
        bindRecipient(viewHolder, i)
    }

    // While limited, at most 6 items are shown
    override fun getItemCount(): Int {
        return if (limited && recipients.size > 6) {
            6
        } else recipients.size
    }

    private fun bindRecipient(holder: RecipientViewHolder, position: Int) {
        val recipientModel = recipients[position]
        if (recipientModel.type == "radio") {
            holder.checkBox.visibility = View.GONE
            holder.radioButton.visibility = View.VISIBLE
            holder.radioButton.isChecked = recipientModel.isSelected
        } else {
            holder.checkBox.visibility = View.VISIBLE
            holder.radioButton.visibility = View.GONE
            holder.checkBox.isChecked = recipientModel.isSelected
        }
        if (searchText == null) {
            holder.tv_name.text = recipientModel.name
        } else {
            // Finds the search text anywhere in the name, ignoring case. For example, name "Batch
            // A" with search "ch" gives startIndex 3 and endIndex 5, which covers "ch".
            val startIndex = recipientModel.name?.lowercase(Locale.US)?.indexOf(searchText!!.lowercase(Locale.US), 0)!!
            val endIndex = startIndex + searchText!!.length
            if (startIndex != -1) {
                val spannable = SpannableString(recipientModel.name)
                // A single empty state set matches every state, so the highlight colour always
                // applies.
                val colorStateList = ColorStateList(
                        arrayOf(intArrayOf()),
                        intArrayOf(context.resources.getColor(R.color.colorPrimary))
                )
                val highlightSpan: TextAppearanceSpan = TextAppearanceSpan(null, Typeface.BOLD, -1, colorStateList, null)
                spannable.setSpan(highlightSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.tv_name.text = spannable
            } else {
                holder.tv_name.text = recipientModel.name
            }
        }
        // The position is captured when the row is bound and passed on to toggleRecipient.
        holder.rowLayout.setOnClickListener { view ->
            run {
                toggleRecipient(recipientModel, this, position, view)
            }
        }
        // Both the checkbox and the radio button forward to the row's click, so every tap toggles
        // exactly once and follows the same path.
        holder.checkBox.setOnClickListener { view ->
            run {
                clickRowFromCheck(holder, view)
            }
        }
        holder.radioButton.setOnClickListener { view ->
            run {
                clickRowFromRadio(holder, view)
            }
        }
    }

    /**
     * Flips the flag and reports it with bySelect=false. For a radio entry it then clears every
     * other visible entry. Otherwise only this row is redrawn.
     */
    private fun toggleRecipient(recipientModel: RecipientModel, adapter: RecipientsAdapter, position: Int, view: View) {
        recipientModel.isSelected = !recipientModel.isSelected
        adapter.clickListener.onRecipientChanged(recipientModel, false)
        if (recipientModel.type.equals("radio")) {
            adapter.selectExclusive(position, recipientModel.isSelected)
        } else {
            adapter.notifyItemChanged(position)
        }
    }

    private fun clickRowFromCheck(holder: RecipientViewHolder, view: View) {
        holder.rowLayout.callOnClick()
    }

    private fun clickRowFromRadio(holder: RecipientViewHolder, view: View) {
        holder.rowLayout.callOnClick()
    }

    /**
     * Clears every visible entry, then gives the chosen position the requested state. Toggling a
     * radio entry off therefore leaves none selected. For example, with four rows and a tap on row
     * 2, only row 2 ends up selected.
     */
    private fun selectExclusive(selectedPosition: Int, isStateSelected: Boolean) {
        var index = 0
        for (recipient in recipients) {
            recipients[index].isSelected = false
            index++
        }
        recipients[selectedPosition].isSelected = isStateSelected
        notifyDataSetChanged()
    }

    fun limitItems(limited: Boolean) {
        this.limited = limited
    }

    /**
     * A null filter restores the full list. Any other text builds a new list of the entries whose
     * names contain it, ignoring case, so allRecipients is never replaced.
     */
    fun filterRecipients(filterText: String?) {
        searchText = filterText
        if (filterText == null) {
            recipients = allRecipients
            notifyDataSetChanged()
            return
        }
        val filteredList = ArrayList<RecipientModel>()
        for (recipient in allRecipients) {
            if (recipient.name!!.lowercase(Locale.getDefault()).contains(
                            filterText.lowercase(Locale.getDefault()),
                            ignoreCase = true)
            ) {
                filteredList.add(recipient)
            }
        }
        this.recipients = filteredList
        notifyDataSetChanged()
    }

    /**
     * State 1 selects all and any other value deselects all, over the visible rows only. Each
     * model is reported with bySelect=true so the listener can tell this bulk change apart from a
     * single tap.
     */
    fun selectAll(state: Int) {
        var i = 0
        val selected = state == 1
        for (recipient in recipients) {
            recipients[i].isSelected = selected
            clickListener.onRecipientChanged(recipient, true)
            i++
        }
        notifyDataSetChanged()
    }

    /**
     * Same as selectAll, but it neither notifies the listener nor redraws. The caller must call
     * notifyDataSetChanged itself.
     */
    fun updateSelection(state: Int) {
        var i = 0
        val selected = state == 1
        for (recipient in recipients) {
            recipients[i].isSelected = selected
            i++
        }
    }

    // Selects list entries matching the given recipients (stopping after 6 matches), then appends
    // the given recipients the list doesn't hold
    fun mergeRecipients(selectedRecipients: ArrayList<RecipientModel>) {
        // Clears every visible selection first, so only the given recipients end up selected. For
        // example, list values [1,2,3] merged with [2,5] leave 2 selected and the list as
        // [1,2,3,5].
        updateSelection(0)
        val topElements = ArrayList<RecipientModel>()
        val others = ArrayList<RecipientModel>()
        var i = 0
        val recipientLength = recipients.size
        if (recipientLength > 0) {
            do {
                var j = 0
                val selectedLength = selectedRecipients.size
                if (selectedLength > 0) {
                    do {
                        if (recipients[i].value == selectedRecipients[j].value) {
                            recipients[i].isSelected = true
                            topElements.add(recipients[i])
                        } else if (recipients.none { it.value == selectedRecipients[j].value } &&
                                others.none { it.value == selectedRecipients[j].value }) {
                            others.add(selectedRecipients[j])
                        }
                        j++
                    } while (j < selectedLength)
                }
                if (topElements.size == 6) {
                    break
                }
                i++
            } while (i < recipientLength)
        }
        // While no filter is set, recipients is the same list as allRecipients, so the appended
        // entries join the full list too.
        recipients.addAll(others)
        notifyDataSetChanged()
    }


    /**
     * Checks the full list, not the filtered one. It returns true for an empty list.
     */
    fun areAllSelected(): Boolean {
        for (recipient in allRecipients) {
            if (!recipient.isSelected) return false
        }
        return true
    }

    inner class RecipientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_name: TextView
        val checkBox: CheckBox
        val rowLayout: LinearLayout
        val radioButton: RadioButton

        init {
            tv_name = itemView.findViewById(R.id.tv_recipient_title)
            rowLayout = itemView.findViewById(R.id.ll_recipient_parent)
            checkBox = itemView.findViewById(R.id.cb_recipient)
            radioButton = itemView.findViewById(R.id.rb_recipient)
        }
    }

    /**
     * bySelect is true for changes made by selectAll and false for a single row toggle.
     */
    interface RecipientClickListener {
        fun onRecipientChanged(model: RecipientModel, bySelect: Boolean)
    }

    companion object
}
