/*
 * Lists users page by page from SelectRecipientPresenter and lets the user pick them in the way
 * the chat type from the intent requires. The adapter holds the picks: selectedUsers in the
 * ordinary modes and, for broadcast, includedUsers or, with invertedSelection, excludedUsers.
 * Scrolling to the last row loads the next page, and new batch filters clear the picks and reload
 * from the first page. onNext passes the picks to the next screen or the presenter, and a
 * RESULT_OK from that screen closes this one with the same result.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.FiltersData
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.valmera.app.ui.common.chat.chatwindow.FilterBottomSheet
import co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity
import co.valmera.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_select_recipient.*
import javax.inject.Inject

/**
 * Picks the users of a chat (extra_type): "start_a_conversation" opens the chat with the tapped
 * user, "broadcast" hands the picks to CreateBroadcastActivity, "start_group_chat" to
 * CreateGroupActivity (which may hand them back to add more), "update_group_chat" adds them to
 * PARAM_CONVERSATION_ID. The users can be narrowed to batches picked in ShowAllFiltersActivity.
 */
class SelectRecipientActivity : BaseActivity(), SelectRecipientView, SelectRecipientAdapter.OnRecipientListener {

    /**
     * Injected in onCreate before onAttach and detached in onDestroy.
     */
    @Inject
    lateinit var presenter: SelectRecipientPresenter<SelectRecipientView>
    private lateinit var adapter: SelectRecipientAdapter
    /**
     * Stays in the one-to-one mode when extra_type is absent.
     */
    private var type = "start_a_conversation"
    private var conversationId = -1
    /**
     * Batch filters from ShowAllFiltersActivity, keyed by id; only the keys are sent when fetching
     * users.
     */
    private var batchFilters = HashMap<Int, UserType>()
    /**
     * The total the server reports for the current query; pickedCount needs it in select-all mode.
     */
    private var totalCount = 0
    /**
     * The group name returned by CreateGroupActivity, sent back to it on the next visit.
     */
    private var groupName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_recipient)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra("extra_title") ?: getString(R.string.title_select_recipients)
        type = intent.getStringExtra("extra_type") ?: type
        conversationId = intent.getIntExtra("PARAM_CONVERSATION_ID", -1)
        activityComponent.inject(this)
        presenter.onAttach(this)

        // Multi-select in every mode except starting a conversation, where a tap opens the chat
        // instead.
        adapter = SelectRecipientAdapter(this, type != "start_a_conversation", type)
        adapter.setListener(this)
        rv_recipients.layoutManager = LinearLayoutManager(this)
        rv_recipients.adapter = adapter
        rv_recipients.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Loads the next page when the last row is visible, no request is running and the
                // server has more; with 20 rows, a last visible position of 19 triggers the load.
                if (last + 1 == adapter.itemCount && !presenter.isLoading() && presenter.hasMoreData()) loadUsers(false)
            }
        })
        cb_select_all.visibility = if (type == "broadcast") View.VISIBLE else View.GONE
        // The box's new checked state tells the adapter whether to select or clear every user.
        cb_select_all.setOnClickListener { adapter.selectAll(cb_select_all.isChecked) }
        btn_next.visibility = if (type == "start_a_conversation") View.GONE else View.VISIBLE
        btn_next.setOnClickListener { onNext() }
        btn_filter.setOnClickListener {
            val filters = Intent(this, ShowAllFiltersActivity::class.java)
                .putExtra(FilterBottomSheet.EXTRA_FILTER_TYPE, 1)
                .putExtra(FilterBottomSheet.EXTRA_SELECTED_FILTERS, batchFilters)
            startActivityForResult(filters, REQUEST_FILTERS)
        }
        // The first page, starting from an empty list.
        loadUsers(true)
    }

    private fun loadUsers(reset: Boolean) {
        // Only the filter ids are sent; fromBroadCast tells the presenter that this is the
        // broadcast mode.
        presenter.fetchUsers(conversationId, reset, batchId = HashSet(batchFilters.keys), fromBroadCast = type == "broadcast")
    }

    /** How many users are picked; with select all, every user but the unchecked ones. */
    private fun pickedCount(): Int =
        if (type != "broadcast") adapter.selectedUsers.size
        else if (adapter.invertedSelection) totalCount - adapter.excludedUsers.size
        else adapter.includedUsers.size

    private fun onNext() {
        // With select all, 250 users in total and 3 unchecked, the count is 247; a count of 0
        // stops here with a toast.
        val count = pickedCount()
        if (count == 0) {
            showToast(getString(R.string.error_no_recipients))
            return
        }
        when (type) {
            "broadcast" -> {
                (application as ValmeraApplication).appComponent.dataManager().setParticipantCount(count)
                val broadcast = Intent(this, CreateBroadcastActivity::class.java)
                    .putExtra("PARAM_SELECTED_LIST", ArrayList(adapter.includedUsers.values))
                    .putExtra("PARAM_UNSELECTED_LIST", ArrayList(adapter.excludedUsers.values))
                    .putExtra("PARAM_IS_ALL_SELECTED", adapter.invertedSelection)
                    .putExtra("PARAM_BATCH_IDS", ArrayList(batchFilters.keys))
                startActivityForResult(broadcast, REQUEST_BROADCAST)
            }
            "start_group_chat" -> {
                // CreateGroupActivity may hand the picks back to add more, which onActivityResult
                // takes in.
                val group = Intent(this, CreateGroupActivity::class.java)
                    .putExtra("PARAM_UI_TYPE", 1)
                    .putExtra("PARAM_PARTICIPANT_LIST", adapter.selectedUsers)
                    .putExtra("PARAM_GROUP_NAME", groupName)
                startActivityForResult(group, REQUEST_GROUP)
            }
            "update_group_chat" -> presenter.updateParticipants(conversationId, adapter.selectedUsers, 1)
        }
    }

    /**
     * The total is stored before pickedCount runs, because select-all mode counts from it.
     */
    override fun showUsers(append: Boolean, users: ArrayList<ChatUser>?, totalCount: Int, recipientAllowed: Int, fromBroadCast: Boolean) {
        this.totalCount = totalCount
        adapter.updateData(append, users ?: ArrayList())
        tv_no_users.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        onSelectionCountChanged(pickedCount())
    }

    override fun showFilters(reset: Boolean, filtersData: FiltersData) {
    }

    override fun onUpdateSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Opens the chat by participant, so ChatWindowActivity finds or creates the one-to-one
     * conversation, and the picker closes.
     */
    override fun onRecipientClicked(user: ChatUser) {
        val participant = DbParticipant(user.userId, user.name, user.imageUrl)
        startActivity(Intent(this, ChatWindowActivity::class.java).putExtra("Participant_Parcel", participant))
        finish()
    }

    override fun onSelectAllChanged(selected: Boolean) {
        cb_select_all.isChecked = selected
        onSelectionCountChanged(pickedCount())
    }

    override fun onSelectionCountChanged(count: Int) {
        tv_selected_count.text = getString(R.string.recipients_selected, pickedCount())
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as backing out, leaves the list and picks unchanged.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_FILTERS && data != null) {
            // The earlier picks are dropped and the list reloads from the first page under the new
            // filters.
            batchFilters = data.getSerializableExtra(FilterBottomSheet.EXTRA_SELECTED_FILTERS) as HashMap<Int, UserType>
            adapter.clearSelection()
            loadUsers(true)
        } else if (requestCode == REQUEST_GROUP && data?.hasExtra("extra_selected_items") == true) {
            adapter.selectedUsers = data.getSerializableExtra("extra_selected_items") as HashMap<Int, ChatUser>
            groupName = data.getStringExtra("PARAM_GROUP_NAME")
            adapter.notifyDataSetChanged()
            onSelectionCountChanged(pickedCount())
        } else if (requestCode == REQUEST_BROADCAST || requestCode == REQUEST_GROUP) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_FILTERS = 101
        private const val REQUEST_BROADCAST = 103
        private const val REQUEST_GROUP = 104
    }
}
