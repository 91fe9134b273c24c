/*
 * Binds shownStates, which filter swaps for a subset of states, and highlights the row that
 * matches selectedState. A tap replaces selectedState, rebinds every row so the old highlight
 * clears, then reports the state to the listener.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.States
import co.valmera.edut.R

/**
 * The states a buyer picks from for an order: the picked one is marked, a tap picks another and
 * tells the listener.
 */
class StatePickerAdapter(
    private val states: ArrayList<States>,
    private var shownStates: ArrayList<States>,
    private var selectedState: States,
    private val listener: OnStateSelectedListener
) : RecyclerView.Adapter<StatePickerAdapter.StateViewHolder>() {

    interface OnStateSelectedListener {
        fun onStateSelected(statesResponse: States)
    }

    inner class StateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_state_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_state, parent, false))

    override fun onBindViewHolder(holder: StateViewHolder, position: Int) {
        val state = shownStates[position]
        holder.name.text = state.name
        // Because && binds tighter than ||, a row is picked when the keys are equal and non-null,
        // or when the names are equal whatever the keys.
        val picked = state.key != null && state.key == selectedState.key || state.name == selectedState.name
        holder.name.setBackgroundColor(if (picked) Color.parseColor("#BBDEFB") else Color.TRANSPARENT)
        holder.itemView.setOnClickListener {
            selectedState = state
            // A full rebind is needed because the previously highlighted row can sit anywhere in
            // the list.
            notifyDataSetChanged()
            listener.onStateSelected(state)
        }
    }

    override fun getItemCount() = shownStates.size

    /** Shows the states whose name holds the query (all of them for a blank one). */
    fun filter(query: String?) {
        // A blank query shows the original list object itself. Any other query builds a new
        // case-insensitive filtered copy, so states is never changed.
        shownStates = if (query.isNullOrBlank()) states
        else ArrayList(states.filter { it.name.contains(query, ignoreCase = true) })
        notifyDataSetChanged()
    }
}
