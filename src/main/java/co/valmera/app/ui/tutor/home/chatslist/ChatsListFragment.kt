/*
 * Shows the first 20 conversations from getConversationList in a RecyclerView, reloading on every
 * resume and replacing the whole list each time. The adapter reads the fragment's conversations
 * list directly, so load only has to refill that list and notify. Fragment arguments carry the
 * settings: whether it lists groups, the type filter (-1 for none) and an optional notification
 * message. Subscriptions live in one CompositeDisposable that is cleared with the view.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.valmera.edut.R
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_chats_list.*

/**
 * The user's conversations (only those of type filterId when it is given); a tap opens the
 * conversation. Groups screens pass isGroups.
 */
class ChatsListFragment : BaseFragment() {

    /** What a host of the list is told. */
    interface ChatsListListener

    // Shared with the adapter; only load changes it, on the ui scheduler.
    private val conversations = ArrayList<Conversation>()
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_chats_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_conversations.layoutManager = LinearLayoutManager(requireContext())
        rv_conversations.adapter = ConversationsAdapter()
        // Groups changes only which empty-state text is shown.
        tv_no_conversations.setText(if (requireArguments().getBoolean(ARG_GROUPS)) R.string.label_no_groups else R.string.label_no_conversations)
        // a chat notification's message opens its conversation once
        val message = requireArguments().getParcelable<co.valmera.app.data.model.chat.DbMessage>(ARG_MESSAGE)
        if (savedInstanceState == null && message != null) {
            // Removed from the arguments too: a view recreated from the back stack gets a null
            // savedInstanceState and would otherwise open the conversation again.
            requireArguments().remove(ARG_MESSAGE)
            startActivity(Intent(requireContext(), ChatWindowActivity::class.java).putExtra("PARAM_CONVERSATION_ID", message.conversationId))
        }
    }

    /** Loaded on each return, so a conversation changed meanwhile shows its new state. */
    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        val component = (requireActivity().application as ValmeraApplication).appComponent
        // -1, the default and the value newInstance(message) stores, means no filter and is sent
        // as null.
        val filterId = requireArguments().getInt(ARG_FILTER_ID, -1)
        // Always the first 20 conversations from offset 0; nothing pages beyond them.
        disposables.add(component.dataManager()
            .getConversationList(component.dataManager().accessToken, 20, 0, null, if (filterId == -1) null else filterId)
            .subscribeOn(component.schedulerProvider().io())
            .observeOn(component.schedulerProvider().ui())
            .subscribe({
                conversations.clear()
                // The list is replaced, not merged, so a conversation gone from the server
                // disappears here.
                conversations.addAll(it.conversations)
                rv_conversations?.adapter?.notifyDataSetChanged()
                tv_no_conversations?.visibility = if (conversations.isEmpty()) View.VISIBLE else View.GONE
            }, {
                (activity as? co.valmera.app.ui.base.BaseActivity)?.showError(null)
            }))
    }

    override fun onDestroyView() {
        // Unlike dispose, clear leaves the composite usable, so the next view's loads can still be
        // added.
        disposables.clear()
        super.onDestroyView()
    }

    /** A home's tab: the list again when it is shown or refreshed. */
    fun refresh() {
        // Acts only while resumed; a fragment that is not resumed loads in onResume anyway.
        if (isResumed) load()
    }

    fun onSelected() = refresh()

    fun onTabSelected() = refresh()

    /** The home's add button: a new chat, to recipients the user picks. */
    fun onAddClicked() {
        // No result is awaited; the list reloads when this fragment resumes.
        startActivity(Intent(requireContext(), co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity::class.java))
    }

    private fun open(conversation: Conversation) {
        startActivity(Intent(requireContext(), ChatWindowActivity::class.java).putExtra("PARAM_CONVERSATION_ID", conversation.conversationId))
    }

    private inner class ConversationsAdapter : RecyclerView.Adapter<ConversationsAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Views are looked up once per holder and reused on every bind.
             */
            val name: TextView = view.findViewById(R.id.tv_conversation_name)
            val lastMessage: TextView = view.findViewById(R.id.tv_last_message)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_conversation, parent, false))

        override fun getItemCount() = conversations.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val conversation = conversations[position]
            holder.name.text = conversation.conversationName
            holder.lastMessage.text = conversation.lastMessage
            // The listener captures this bind's conversation object, so it opens the conversation
            // shown at bind time.
            holder.itemView.setOnClickListener { open(conversation) }
        }
    }

    companion object {
        private const val ARG_GROUPS = "ARG_GROUPS"
        private const val ARG_FILTER_ID = "ARG_FILTER_ID"
        private const val ARG_MESSAGE = "ARG_MESSAGE"

        /** A home's chats tab, opening the conversation of a chat notification's message first. */
        @JvmStatic
        fun newInstance(message: co.valmera.app.data.model.chat.DbMessage?) = newInstance(false, -1).apply {
            // Adds the message to the bundle that newInstance(false, -1) built, so this tab lists
            // all conversations and not just groups.
            requireArguments().putParcelable(ARG_MESSAGE, message)
        }

        @JvmStatic
        fun newInstance(isGroups: Boolean, filterId: Int) = ChatsListFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_GROUPS, isGroups)
                putInt(ARG_FILTER_ID, filterId)
            }
        }
    }
}
