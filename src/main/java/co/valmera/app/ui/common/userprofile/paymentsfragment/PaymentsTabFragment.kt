/*
 * Loads the payments tab and draws it as one list: the fee summary first, then one row per section
 * that has instalments, each row holding its own nested list. The fetched data is kept in
 * payments. showPayments runs both from onViewCreated and from the load callback, and returns
 * early until both the data and the view exist, so whichever of the two comes last draws the list.
 */
package co.valmera.app.ui.common.userprofile.paymentsfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.valmera.app.ui.common.userprofile.base.ProfileTabFragment
import co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting.InstalmentsAdapter
import co.valmera.edut.R

/**
 * The payments tab of a student: the fee summary, then the unpaid, upcoming and paid instalments
 * (the section codes 1, 2 and 3 of InstalmentsAdapter), each section shown when it has any.
 */
class PaymentsTabFragment : ProfileTabFragment() {

    /**
     * Null until the first response arrives; an empty response becomes an empty PaymentsData, so a
     * finished load always leaves it non-null.
     */
    private var payments: PaymentsResponseModel.PaymentsData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile_payments, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rvPayments).layoutManager = LinearLayoutManager(requireContext())
        showPayments()
    }

    override fun loadData() {
        setDataLoaded(true)
        load(dataManager().getPaymentsTab(dataManager().accessToken, userId, tabCategoryId)) {
            payments = it.data ?: PaymentsResponseModel.PaymentsData()
            showPayments()
        }
    }

    private fun showPayments() {
        val data = payments ?: return
        val recycler = view?.findViewById<RecyclerView>(R.id.rvPayments) ?: return
        // Empty sections are dropped before the adapter is built, so positions after the summary
        // map straight onto this list: with only paid instalments, sections holds just (3, "Paid",
        // ...) and the adapter has two rows.
        val sections = listOf(Triple(1, "Unpaid", data.unpaid), Triple(2, "Upcoming", data.upcoming), Triple(3, "Paid", data.paid))
                .filter { it.third.isNotEmpty() }
        recycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = 1 + sections.size

            // View type 0 is the summary and 1 is any section; onBindViewHolder tells them apart
            // by holder class.
            override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                return if (viewType == 0) SummaryViewHolder(inflater.inflate(R.layout.item_profile_payment_summary, parent, false))
                else object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_profile_payment_section, parent, false)) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is SummaryViewHolder) {
                    holder.bindSummary(data.summary)
                    return
                }
                val (code, name, instalments) = sections[position - 1]
                // The position counts the summary row, so the first section shown is numbered 2.
                holder.itemView.findViewById<TextView>(R.id.order).text = (position + 1).toString()
                holder.itemView.findViewById<TextView>(R.id.sectionName).text = name
                // A fresh nested adapter is made on every bind, so a recycled section row never
                // keeps another section's instalments; it is given the section's code.
                val adapter = InstalmentsAdapter(code)
                adapter.instalments.addAll(instalments)
                val list = holder.itemView.findViewById<RecyclerView>(R.id.rvInstalments)
                list.layoutManager = LinearLayoutManager(holder.itemView.context)
                list.adapter = adapter
            }
        }
    }

    companion object {
        fun newInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?): PaymentsTabFragment = withArgs(PaymentsTabFragment(), metaData, tab)
    }
}
