/*
 * Adapter for a bottom-sheet menu. Each option row shows its text and an icon that Glide loads
 * from the option's icon value. Tapping a row passes that option's deeplink, which may be null, to
 * the OptionClickListener. The options list is given at construction and not changed here.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.BottomSheetOption
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.edut.R
import com.bumptech.glide.Glide

class OptionsAdapter(
    val options: ArrayList<BottomSheetOption>,
    val interaction: OptionClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_bottom_sheet_option_item, parent, false)
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OptionViewHolder).bind(options[position])
        // The click looks up options[position] using the position captured at bind time, so the
        // list must not change without a rebind.
        holder.itemView.setOnClickListener { onOptionClicked(position, it) }
    }

    private fun onOptionClicked(position: Int, view: View) {
        interaction.openDeeplink(options[position].deeplink)
    }

    override fun getItemCount(): Int = options.size

    interface OptionClickListener {
        fun openDeeplink(deeplink: DeeplinkModel?)
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(co.valmera.app.R.id.tvOptionTitle)
        private val iconView: ImageView = itemView.findViewById(co.valmera.app.R.id.ivOptionIcon)

        fun bind(bottomSheetOption: BottomSheetOption) {
            titleView.text = bottomSheetOption.text
            // Glide loads the icon asynchronously. Loading into the same ImageView replaces any
            // earlier request, so a recycled row does not show a stale icon.
            Glide.with(itemView.context).load(bottomSheetOption.icon).into(iconView)
        }

    }
}
