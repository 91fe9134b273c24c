/*
 * Loads, shows and sends the messages of one conversation through the app's data manager. Every
 * request goes through call, which shows the loading indicator, runs the request on the io
 * scheduler, returns to the ui scheduler and then either hands on the result or shows an error.
 * The conversation id is the shared state: onCreate takes it from the intent or openWith resolves
 * it, and only then can loadMessages, sendMessage and openReport use it. loadMessages also stores
 * the conversation, whose type decides whether the group-info menu item is shown.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.chat.Message
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.ReportAbusiveChat
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.AppConstants
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity
import co.valmera.app.ui.common.chatV2.report.ReportChatBottomSheet
import co.valmera.edut.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_chat_window.*

/**
 * One conversation: its messages, oldest first, and a box that sends a new one. Opened with
 * PARAM_CONVERSATION_ID, or with the other user (Participant_Parcel), whose one-to-one conversation
 * is found or else created (with CONVERSATION_SOURCE / CONVERSATION_SOURCE_ID when given). Its
 * menu opens a group's details in CreateGroupActivity and reports the conversation through
 * ReportChatBottomSheet.
 */
class ChatWindowActivity : BaseActivity() {

    // Taken from the application's component on first use, because this activity has no injected
    // fields.
    private val dataManager by lazy { (application as ValmeraApplication).appComponent.dataManager() }
    private val schedulers by lazy { (application as ValmeraApplication).appComponent.schedulerProvider() }
    // Holds every request's subscription so onDestroy can drop them all at once.
    private val disposables = CompositeDisposable()
    // The one list the adapter reads; loadMessages replaces its contents in place, so the adapter
    // keeps the same reference.
    private val messages = ArrayList<Message>()
    // -1 means no conversation is known yet; sendMessage and openReport do nothing while it holds
    // that value.
    private var conversationId = -1
    // Set from the last loaded messages response and null until then, so before the first load the
    // group-info item stays hidden and openGroupInfo returns early.
    var conversation: Conversation? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_window)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // stackFromEnd keeps the list anchored at the bottom, so the newest message (highest
        // messageId, sorted last) is in view.
        rv_messages.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        rv_messages.adapter = MessagesAdapter(messages)
        // Pre-fills the box with the caller's text; a missing extra gives null, which leaves the
        // box empty.
        et_message.setText(intent.getStringExtra("PARAM_DEFAULT_TEXT"))
        btn_send.setOnClickListener { sendMessage() }

        // An explicit id wins over a participant; with neither extra the screen has nothing to
        // show and closes.
        conversationId = intent.getIntExtra("PARAM_CONVERSATION_ID", -1)
        val participant = intent.getParcelableExtra<DbParticipant>("Participant_Parcel")
        when {
            conversationId != -1 -> loadMessages()
            participant != null -> openWith(participant)
            else -> finish()
        }
    }

    // Loading is hidden on both paths. An error shows the server's message, but a non-Retrofit
    // throwable or an empty or missing errorMessage falls back to api_default_error; for example,
    // a RetrofitException with errorMessage "" shows the generic text.
    private fun <T> call(request: Observable<T>, onSuccess: (T) -> Unit) {
        showLoading()
        disposables.add(request.subscribeOn(schedulers.io()).observeOn(schedulers.ui()).subscribe({
            hideLoading()
            onSuccess(it)
        }, {
            hideLoading()
            onError((it as? RetrofitException)?.errorMessage?.takeIf { m -> m.isNotEmpty() } ?: getString(R.string.api_default_error))
        }))
    }

    // Finds the one-to-one conversation with this participant; a returned id of 0 means none
    // exists, so one is created. Either way, loadMessages follows and replaces the participant's
    // name in the toolbar with the conversation name.
    private fun openWith(participant: DbParticipant) {
        supportActionBar?.title = participant.name
        call(dataManager.checkConversation(dataManager.accessToken, participant.userId)) { found ->
            if (found.conversationDetail.conversationId != 0) {
                conversationId = found.conversationDetail.conversationId
                loadMessages()
            } else {
                // The creation body lists only the other user; conversationSource and
                // conversationSourceId are added only when the intent carries them.
                val body = JsonObject().apply {
                    addProperty("conversationType", 1)
                    add("participantList", JsonArray().apply { add(participant.userId) })
                    intent.getStringExtra("CONVERSATION_SOURCE")?.let { addProperty("conversationSource", it) }
                    if (intent.hasExtra("CONVERSATION_SOURCE_ID")) addProperty("conversationSourceId", intent.getIntExtra("CONVERSATION_SOURCE_ID", 0))
                }
                // A nested call with its own loading indicator and error handling; the new
                // conversation's id becomes this screen's id.
                call(dataManager.createConversation(dataManager.accessToken, body)) {
                    conversationId = it.conversationDetail.conversationId
                    loadMessages()
                }
            }
        }
    }

    // Fetches the whole message list (null third argument) and replaces what is shown.
    private fun loadMessages() {
        call(dataManager.getConversationMessages(dataManager.accessToken, conversationId, null)) { response ->
            response.conversation?.let {
                conversation = it
                supportActionBar?.title = it.conversationName
            }
            messages.clear()
            // Sorted by messageId so the oldest comes first, whatever order the server returns;
            // ids 7, 3, 5 are shown as 3, 5, 7.
            messages.addAll(response.messages.sortedBy { it.messageId })
            rv_messages.adapter?.notifyDataSetChanged()
            tv_no_messages.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
            // Rebuilds the menu so the group-info item matches the newly loaded conversation type.
            invalidateOptionsMenu()
        }
    }

    // Sends the trimmed text. Blank text or an unresolved conversation is ignored without any
    // message. On success the box is cleared and the whole list is reloaded, not appended to.
    private fun sendMessage() {
        val text = et_message.text.toString().trim()
        if (text.isEmpty() || conversationId == -1) return
        val body = JsonObject().apply {
            addProperty("conversationId", conversationId)
            addProperty("type", "text")
            addProperty("message", text)
        }
        call(dataManager.sendMessage(dataManager.accessToken, body)) {
            et_message.setText("")
            loadMessages()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_chat_window, menu)
        // Shown only for group conversations; while conversation is null the comparison is false.
        menu.findItem(R.id.item_group_info).isVisible = conversation?.conversationType == AppConstants.ConversationType.GROUP.value
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.item_group_info -> {
            openGroupInfo()
            true
        }
        R.id.item_report -> {
            openReport()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /** The group's name and participants, which its admins change there. */
    private fun openGroupInfo() {
        // Permissions missing from the conversation default to NO for admin, adding and deleting.
        val group = conversation ?: return
        val admin = group.permissions?.isAdmin ?: AppConstants.YesNo.NO.value
        val info = Intent(this, CreateGroupActivity::class.java)
            .putExtra("PARAM_UI_TYPE", 8)
            .putExtra("PARAM_CONVERSATION_ID", conversationId)
            .putExtra("PARAM_IS_ADMIN", admin)
            .putExtra("PARAM_CAN_ADD_MEMBERS", group.permissions?.canAddMembers ?: AppConstants.YesNo.NO.value)
            .putExtra("PARAM_CAN_DELETE_MEMBERS", group.permissions?.canDeleteMembers ?: AppConstants.YesNo.NO.value)
            .putExtra("PARAM_CONVERSATION", group)
        // When that screen returns RESULT_OK, onActivityResult reloads the messages and
        // conversation, picking up changes to the name or members.
        startActivityForResult(info, REQUEST_GROUP_INFO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_GROUP_INFO && resultCode == Activity.RESULT_OK) loadMessages()
    }

    /** The server's reasons in the report sheet; what the user submits is sent as the report. */
    private fun openReport() {
        // The report is built only when the user submits inside the sheet, and it uses the
        // conversationId current at that moment.
        if (conversationId == -1) return
        call(dataManager.getReportConversationMeta(dataManager.accessToken)) { meta ->
            ReportChatBottomSheet(meta.data, object : ReportChatBottomSheet.ReportSubmitListener {
                override fun onReportSubmitted(selectedOptionIds: ArrayList<Int?>?, description: String?) {
                    val report = ReportAbusiveChat(conversationId, selectedOptionIds, description)
                    call(dataManager.reportConversation(dataManager.accessToken, report)) { showToast(getString(R.string.report_sent)) }
                }
            }).show(supportFragmentManager, "ReportChatBottomSheet")
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Clearing before super ends in-flight requests, so their callbacks never touch the destroyed
    // views.
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_GROUP_INFO = 105
    }

    // Shows only sender and text from the activity's shared list; it relies on
    // notifyDataSetChanged after each reload.
    private class MessagesAdapter(private val items: List<Message>) : RecyclerView.Adapter<MessagesAdapter.Holder>() {
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val sender: TextView = view.findViewById(R.id.tv_sender)
            val text: TextView = view.findViewById(R.id.tv_message)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.sender.text = items[position].senderName
            holder.text.text = items[position].message
        }
    }
}
