/*
 * Shows UserType options as tappable rows whose look comes from a HashMap owned by the listener
 * and keyed by item id. On bind the adapter reads that map to choose the text colors and
 * background. On a tap it adds or removes the item in the same map, reports the new state through
 * onItemSelected and redraws every row. The adapter keeps no selection of its own, so
 * getSelectedItems must hand back the same live map on each call.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.AppResources.ViewIds
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R

class FilterOptionAdapter(
       private val context: Context,
       private val items: List<UserType>,
       val listener: OnItemSelectedListener
   ) : RecyclerView.Adapter<FilterOptionAdapter.FilterViewHolder>() {

       /**
        * Callbacks through which the host owns the selection; isSelectionEnabled is asked on each
        * tap, so the host can block changes without rebuilding the adapter.
        */
       interface OnItemSelectedListener {
           fun onItemSelected(position: Int, isChecked: Boolean)
           fun getSelectedItems() : HashMap<Int, UserType>
           fun isSelectionEnabled() : Boolean
       }

       override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
           val view = LayoutInflater.from(parent.context).inflate(R.layout.item_appdownloads_filter, parent, false)
           return FilterViewHolder(view)
       }

       override fun getItemCount(): Int {
           return items.size
       }

       override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
           val item = items[position]
           holder.itemText.text = item.name
           // Selection is decided by id, so two items sharing an id show and toggle together.
           if (listener.getSelectedItems().containsKey(item.id)) {
               ImageUtils2.setTextColors(holder.itemText, "#009AE0", "#009AE0")
               holder.layout.background = ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_lightblue_outline_blue_r6)
           } else {
               ImageUtils2.setTextColors(holder.itemText, "#999999", "#999999")
               holder.layout.background = ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_white_outline_gray_r6)
           }
            // Only the text view reacts to taps, not the surrounding layout; while selection is
            // disabled a tap changes nothing.
            holder.itemText.setOnClickListener {
               if (listener.isSelectionEnabled()) {
                   if (listener.getSelectedItems().containsKey(item.id)) {
                       listener.getSelectedItems().remove(item.id)
                   } else {
                       listener.getSelectedItems().put(item.id, items.get(position))
                   }

                   // The state passed on is read back from the map after the toggle, so tapping an
                   // unselected item reports true.
                   listener.onItemSelected(
                       position,
                       listener.getSelectedItems().containsKey(item.id)
                   )
                   // Redraws all rows so the toggled row takes its new colors and background.
                   notifyDataSetChanged()
               }
           }
       }

       class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
           val layout: LinearLayout = itemView.findViewById(ViewIds.ll_appDownloads_option)
           val itemText: TextView = itemView.findViewById(ViewIds.tv_option_text)
       }
}
