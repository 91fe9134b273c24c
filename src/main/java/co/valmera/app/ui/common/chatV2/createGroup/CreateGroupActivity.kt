/*
 * Shows the members of a group chat and either assembles a new group from a preselected
 * participant map or lets the user view, search, rename and manage the members of an existing
 * conversation, depending on the integer UI type in the launch intent. initViews reads the intent
 * extras, sets view visibility for the type and wires every listener. The injected presenter does
 * the loading and the changes and reports back through CreateGroupView callbacks such as
 * showParticipants, onGroupNameChanged and onConversationCreated. Search text passes through a 750
 * ms debounced PublishSubject into a first-page reload, and scrolling to the last row requests the
 * next page. One BottomSheetDialog is reused for member actions and reads selectedUser, which
 * onUserRemoved sets before showing it.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.analytics.AnalyticsLogger
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import co.valmera.app.ui.common.userprofile.UserProfileActivity
import co.valmera.app.ui.common.utils.ConfirmDialog2
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.events.SocketConnectedEvent
import co.valmera.edut.R

import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.activity_create_group.*

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Acts both as the presenter's view and as the adapter's listener for row clicks, so the adapter
 * and the presenter both call back into this activity.
 */
class CreateGroupActivity : BaseActivity(), ParticipantsAdapter.ParticipantActionListener, CreateGroupView {

    /**
     * Attached in injectDependencies; every load, rename, removal and reply change goes through
     * it.
     */
    @Inject
    lateinit var presenter: CreateGroupPresenterContract<CreateGroupView>
    /**
     * Created in initViews over the same list instance below, so changes to that list only appear
     * after a notify call.
     */
    var adapter: ParticipantsAdapter? = null
        private set
    /**
     * Backing list handed to the adapter; only the new-group path fills it directly, and the other
     * paths hand rows to the adapter through updateList.
     */
    private val list = ArrayList<ChatUser>()
    /**
     * Name-edit state read by the tv_edit click handler: -1 for a new group, 0 for a locked name,
     * 1 while editing, 2 when the name row is hidden; only 0 and 1 react to clicks.
     */
    private var isEditable: Int = 0
    var groupName: String = ""
        private set
    /**
     * The launch mode from PARAM_UI_TYPE; stays -1 when the extra is missing, and no branch of the
     * when block in initViews matches -1.
     */
    var type: Int = -1
        private set
    /**
     * -1 means no conversation; the existing-conversation types finish the activity when it is -1.
     */
    var conversationId: Int = -1
        private set
    private var bottomSheet: BottomSheetDialog? = null
    /**
     * Receives trimmed search text from the watcher; created in initViews and completed in
     * onDestroy.
     */
    private var searchSubject: PublishSubject<String>? = null
    private var searchEditText: EditText? = null
    /**
     * Member that the bottom sheet acts on; onBottomSheetShow dismisses the sheet when this is
     * null.
     */
    var selectedUser: ChatUser? = null
        private set
    private var subscription: Disposable? = null
    /**
     * Keyed by Int; its keys become the participant id list passed to createConversation, and the
     * whole map is returned to the caller in new-group mode.
     */
    var selectedParticipants: HashMap<Int, ChatUser> = HashMap()
        private set
    /**
     * Set once a rename succeeds so that back navigation tells the caller to refresh the
     * conversation.
     */
    private var groupNameUpdated: Boolean = false
    /**
     * These three flags hold AppConstants.YesNo int values read from the intent, and they default
     * to NO when the extras are missing.
     */
    private var isAdmin = AppConstants.YesNo.NO.value
    private var canAddMembers = AppConstants.YesNo.NO.value
    private var canDeleteMembers = AppConstants.YesNo.NO.value

    var conversation: Conversation? = null
        private set

    /**
     * The order matters: the layout must be set before initViews touches synthetic views, and
     * injection must come before initViews because initViews calls the lateinit presenter, which
     * would throw if it were not yet set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)
        injectDependencies()
        initViews()
        setupToolbar()
    }

    private fun injectDependencies() {
        // The !! throws if the activity component is null; the presenter must be attached before
        // any load so its callbacks have a view.
        activityComponent!!.inject(this)
        presenter.attachPresenter(this)
    }

    private fun setupToolbar() {
        // The synthetic toolbar reference is cast to the AppCompat Toolbar so it can serve as the
        // support action bar.
        val toolbar = toolbar as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The up arrow is routed through onBackPressed so that it sets the same activity result as the
     * system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initViews() {
        // finish() only schedules closing, so without the type extra the rest of initViews still
        // runs, with type left at -1.
        if (intent.hasExtra("PARAM_UI_TYPE")) {
            type = intent.getIntExtra("PARAM_UI_TYPE", -1)
            conversationId = intent.getIntExtra("PARAM_CONVERSATION_ID", -1)
            isAdmin = intent.getIntExtra("PARAM_IS_ADMIN", AppConstants.YesNo.NO.value)
            canAddMembers = intent.getIntExtra("PARAM_CAN_ADD_MEMBERS", AppConstants.YesNo.NO.value)
            canDeleteMembers = intent.getIntExtra("PARAM_CAN_DELETE_MEMBERS", AppConstants.YesNo.NO.value)
            if (intent.hasExtra("PARAM_CONVERSATION")) {
                conversation = intent.getParcelableExtra("PARAM_CONVERSATION") as Conversation?
            }
            // Falls back to an empty name when the conversation is missing or has no name; the
            // new-group branch later replaces this value with a label.
            groupName = if (conversation?.conversationName.isNullOrEmpty()) "" else conversation?.conversationName.toString()
            // The bottom sheet is only built here, so when the extras are missing it stays null
            // and every later bottomSheet call is skipped by the safe calls.
            setupBottomSheet()
        } else {
            finish()
        }

        rv_participants.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter receives the type and whether the current user is an admin.
        adapter = ParticipantsAdapter(this, list, this, type, isAdmin == AppConstants.YesNo.YES.value)
        rv_participants.adapter = adapter
        // Type 1 builds a new group from the passed participants; the others show an existing conversation
        when (type) {
            // New group: the name field is editable, the done button is shown, and the rows come
            // from the map passed by the caller rather than from the presenter.
            1 -> {
                ll_name.visibility = View.VISIBLE
                ll_btn_done.visibility = View.VISIBLE
                ll_participants_group.visibility = View.VISIBLE
                isEditable = -1
                et_grp_name.isEnabled = true
                if (intent.hasExtra("PARAM_GROUP_NAME")) {
                    et_grp_name.setText(intent.getStringExtra("PARAM_GROUP_NAME"))
                }
                tv_edit.visibility = View.GONE
                // Used only for the toolbar title; the text the user types in et_grp_name is what
                // gets sent on creation.
                groupName = appContext.getString(R.string.label_new_group_chat)

                val serializableExtra = intent.getSerializableExtra("PARAM_PARTICIPANT_LIST")
                @Suppress("UNCHECKED_CAST")
                selectedParticipants = serializableExtra as HashMap<Int, ChatUser>
                list.addAll(selectedParticipants.values)
                adapter?.notifyDataSetChanged()
                // For example, a map of 4 users fills the selected_participants string with 4.
                tv_participants_group.text = getString(R.string.selected_participants, list.size)
            }
            // Read-only member list with search: the add row is hidden and isEditable 2 turns
            // tv_edit clicks into no-ops.
            3 -> {
                llAddParticipants.visibility = View.GONE
                if (conversationId != -1) {
                    ll_participants_group.visibility = View.VISIBLE
                    ll_name.visibility = View.GONE
                    ll_search.visibility = View.VISIBLE
                    isEditable = 2
                    presenter.loadParticipants(isFirstPage = true, conversationId = conversationId, keyword = "")
                } else {
                    finish()
                }
            }
            5 -> {
                // The add row is offered only when the caller passed a YES for
                // PARAM_CAN_ADD_MEMBERS.
                if (canAddMembers == AppConstants.YesNo.YES.value) {
                    llAddParticipants.visibility = View.VISIBLE
                    tv_description.text = "Add Faculties"
                } else {
                    llAddParticipants.visibility = View.GONE
                }
                if (conversationId != -1) {
                    ll_participants_group.visibility = View.VISIBLE
                    ll_name.visibility = View.GONE
                    ll_search.visibility = View.VISIBLE
                    isEditable = 2
                    presenter.loadParticipants(isFirstPage = true, conversationId = conversationId, keyword = "")
                } else {
                    finish()
                }
            }
            // The name is shown locked; only admins get the edit button, and non-admins also lose
            // the add row.
            8 -> {
                if (conversationId != -1) {
                    ll_name.visibility = View.VISIBLE
                    et_grp_name.setText(groupName)
                    et_grp_name.isEnabled = false
                    ll_search.visibility = View.VISIBLE
                    ll_participants_group.visibility = View.VISIBLE
                    if (isAdmin == AppConstants.YesNo.YES.value) {
                        tv_edit.visibility = View.VISIBLE
                    } else {
                        tv_edit.visibility = View.GONE
                        llAddParticipants.visibility = View.GONE
                    }
                    isEditable = 0
                    presenter.loadParticipants(isFirstPage = true, conversationId = conversationId, keyword = "")
                } else {
                    finish()
                }
            }
            // Same as the admin case of the previous branch, except that the edit button is shown
            // without checking isAdmin.
            2 -> {
                if (conversationId != -1) {
                    ll_name.visibility = View.VISIBLE
                    et_grp_name.setText(groupName)
                    et_grp_name.isEnabled = false
                    ll_participants_group.visibility = View.VISIBLE
                    ll_search.visibility = View.VISIBLE
                    tv_edit.visibility = View.VISIBLE
                    isEditable = 0
                    presenter.loadParticipants(isFirstPage = true, conversationId = conversationId, keyword = "")
                } else {
                    finish()
                }
            }
        }
        tv_title_name.text = groupName
        iv_user_image.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_group_chat_black, this))

        // Two-step toggle: the first click unlocks the field, and the second sends the typed name
        // to the presenter and locks it again right away, before the presenter reports success.
        tv_edit.setOnClickListener {
            if (isEditable == 0) {
                isEditable = 1
                tv_edit.text = "Save"
                et_grp_name.isEnabled = true
            } else if (isEditable == 1) {
                isEditable = 0
                presenter.updateGroupName(conversationId = conversationId, name = et_grp_name.text.toString())
                tv_edit.text = "Edit"
                et_grp_name.isEnabled = false
            }
        }

        searchEditText = findViewById(R.id.et_search)
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            // Every keystroke pushes the trimmed text; the safe call drops any text typed before
            // the subject below is created.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })
        searchSubject = PublishSubject.create()
        // Only the last value in a burst reaches the subscriber: typing a, ab and abc within 750
        // ms emits only abc, once 750 ms pass with no further change. Results are observed on the
        // main thread, so performSearch calls the presenter there.
        subscription = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    performSearch(it)
                }, {
                    onSearchError(it)
                })


        rv_participants.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The last visible position plus one equals itemCount only when the final row is
                // on screen; for example, 20 rows with position 19 visible gives 20 and triggers
                // the next page.
                val visibleItemCount: Int = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + 1
                if (!(recyclerView.adapter == null || visibleItemCount != recyclerView.adapter!!.itemCount)) {
                    // The presenter's loading and has-more flags keep a fast scroll from sending
                    // the same page twice; the new-group list is local, so it never pages.
                    if (!presenter.isLoading() && presenter.hasMoreParticipants()) {
                        if (type != 1) {
                            // The next page keeps the current search text, so paging continues
                            // within the filtered results.
                            presenter.loadParticipants(isFirstPage = false, conversationId = conversationId, keyword = searchEditText?.text.toString())
                        }
                    }
                }
            }
        })

        llAddParticipants.setOnClickListener {
            // In new-group mode, adding goes back to the caller with the current selection and
            // typed name, so the caller can reopen this screen with the map it edited.
            if (type == 1) {
                val intent = Intent()
                intent.putExtra("extra_selected_items", selectedParticipants)
                intent.putExtra("PARAM_GROUP_NAME", et_grp_name?.text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else if (type == 5) {
                // Request code 102 is the one onActivityResult checks before reloading; only this
                // type adds the course-chat flag.
                val intent = Intent(this, SelectRecipientActivity::class.java)
                intent.putExtra("PARAM_CONVERSATION_ID", conversationId)
                intent.putExtra("extra_title", groupName)
                intent.putExtra("extra_is_course_chat", true)
                intent.putExtra("extra_type", "update_group_chat")
                startActivityForResult(intent, 102)
            } else if (type == 2) {
                val intent = Intent(this, SelectRecipientActivity::class.java)
                intent.putExtra("PARAM_CONVERSATION_ID", conversationId)
                intent.putExtra("extra_title", groupName)
                intent.putExtra("extra_type", "update_group_chat")
                startActivityForResult(intent, 102)
            } else if (type == 8 && isAdmin == AppConstants.YesNo.YES.value) {
                val intent = Intent(this, SelectRecipientActivity::class.java)
                intent.putExtra("PARAM_CONVERSATION_ID", conversationId)
                intent.putExtra("extra_title", groupName)
                intent.putExtra("extra_type", "update_group_chat")
                startActivityForResult(intent, 102)
            }
        }

        btn_done.setOnClickListener {
            // Only an empty name is rejected; the constant 2 is passed to createConversation along
            // with the keys of the selected map.
            if (!TextUtils.isEmpty(et_grp_name.text.toString())) {
                presenter.createConversation(2, et_grp_name.text.toString(), ArrayList(selectedParticipants.keys))
            } else {
                Toast.makeText(this, "Group name required", Toast.LENGTH_LONG).show()
            }
        }


    }

    /**
     * A search always restarts from the first page, so paging after a search starts from that
     * filtered first page.
     */
    private fun performSearch(it: String) {
        presenter.loadParticipants(isFirstPage = true, conversationId = conversationId, keyword = it)
    }

    /**
     * Search errors are only printed; an onError call ends the subscription, so later typing no
     * longer triggers searches.
     */
    private fun onSearchError(it: Throwable) {
        it.printStackTrace()
    }

    /**
     * Presenter callback after a successful rename; it resets the edit state and sets the flag
     * that onBackPressed reads.
     */
    override fun onGroupNameChanged(name: String) {
        et_grp_name.setText(name)
        tv_title_name.text = name
        isEditable = 0
        et_grp_name.isEnabled = false
        groupNameUpdated = true
        showToast("Group name updated successfully!")
    }

    private fun openUserProfile(userId: Int) {
        val intent = Intent(this, UserProfileActivity::class.java)
        // The profile screen receives the user id as a String.
        intent.putExtra("EXTRA_USER_ID", userId.toString())
        startActivity(intent)
    }

    /**
     * The content view is built once; the option texts and listeners are set again on each show
     * through the show listener, because they depend on selectedUser.
     */
    private fun setupBottomSheet() {
        bottomSheet = BottomSheetDialog(this)
        val sheetView: View = this.layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)
        val tvOption1 = sheetView.findViewById<TextView>(R.id.tv_option_1)
        val tvOption2 = sheetView.findViewById<TextView>(R.id.tv_option_2)
        val btnCancel = sheetView.findViewById<TextView>(R.id.tv_cancel)
        btnCancel.setOnClickListener {
            onSheetDismissClicked(this, it)
        }
        bottomSheet?.setOnShowListener {
            onBottomSheetShow(this, tvOption1, tvOption2, it)
        }
        bottomSheet?.setContentView(sheetView)
        // This listener replaces the one set above; both only dismiss the sheet.
        btnCancel.setOnClickListener {
            onSheetCancelClicked(this, it)
        }
    }

    /**
     * Chooses the second option in order: remove faculty when the type is 5, the caller allowed
     * deletion and the user's userType is 3; otherwise it is hidden for types 3 and 5 and shown as
     * remove participant for the rest.
     */
    private fun onBottomSheetShow(activity: CreateGroupActivity, tvOption1: TextView, tvOption2: TextView, it: DialogInterface?) {
        if (selectedUser != null) {
            when {
                type == 5 && canDeleteMembers == AppConstants.YesNo.YES.value && selectedUser?.userType == 3 -> {
                    tvOption2.visibility = View.VISIBLE
                    tvOption2.text = tvOption2.context.getString(R.string.label_remove_faculty)
                    tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_cross_seconday, 0, 0, 0)
                    tvOption2.setOnClickListener {
                        onRemoveFacultyClicked(this, it)
                    }
                }
                else -> {
                    if (type == 3 || type == 5) {
                        tvOption2.visibility = View.GONE
                    } else {
                        tvOption2.visibility = View.VISIBLE
                        tvOption2.text = tvOption2.context.getString(R.string.label_remove_participants)
                        tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_cross_seconday, 0, 0, 0)
                        tvOption2.setOnClickListener {
                            onRemoveParticipantClicked(this, it)
                        }
                    }
                }
            }

            tvOption1.visibility = View.VISIBLE
            // A canReply of -1 leaves the option's text and icon unchanged from the last show. A
            // null permissions object passes this check and then fails the == true test, so it
            // shows the turn-on label.
            if (selectedUser?.permissions?.canReply != -1) {
                if (selectedUser?.permissions?.let { it.canReply == 1 } == true) {
                    tvOption1.text = tvOption1.context.getString(R.string.label_turn_off_reply)
                    tvOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0)
                } else {
                    tvOption1.text = tvOption1.context.getString(R.string.label_turn_on_reply)
                    tvOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0)
                }
            }
            // The reply option stays visible and clickable even when its label was not set;
            // permission is checked later in onToggleReplyClicked.
            tvOption1.setOnClickListener {
                onToggleReplyClicked(this, it)
            }

        } else {
            bottomSheet?.dismiss()
        }
    }

    override fun showParticipants(data: ParticipantsResponseModel, isFirstPage: Boolean, filteredParticipantsList: ArrayList<ChatUser>) {
        // The loading flag is cleared first so the scroll listener can request another page.
        presenter.setLoading(false)
        if (data.participantsResponse?.participantList != null) {
            ll_data.visibility = View.VISIBLE
            ll_no_data.visibility = View.GONE
            // The adapter receives the filtered list together with isFirstPage.
            adapter?.updateList(filteredParticipantsList, isFirstPage)
            val stringBuilder = StringBuilder()
            // A total of -1 or 0 shows the bare label; a total of 12 shows the label followed by
            // (12).
            if (data.participantsResponse?.totalCount != -1 && data.participantsResponse?.totalCount != 0) {
                stringBuilder.append(applicationContext.getString(R.string.label_participants))
                stringBuilder.append(" (").append(data.participantsResponse?.totalCount).append(")")
            } else {
                stringBuilder.append(applicationContext.getString(R.string.label_participants))
            }
            // Type 5 and the new-group type keep their header text; type 1 set its own count
            // earlier.
            if (type == 2 || type == 3 || type == 8) {
                tv_participants_group.text = stringBuilder
            }
        }

        // The empty state is decided from the adapter after the update, even when the response had
        // no participant list.
        val itemCount = adapter?.itemCount
        if (itemCount != null) {
            when {
                itemCount > 0 -> {
                    ll_no_data.visibility = View.GONE
                }
                else -> {
                    ll_no_data.visibility = View.VISIBLE
                }
            }
        }

    }

    override fun onUserClicked(chatUser: ChatUser) {
        // Students can open only their own profile, and tutors only users whose userType is 1;
        // both checks are made, so one click opens at most two profile screens.
        if (presenter.isStudent() && chatUser.userId == presenter.getUserBaseModel().id) {
            openUserProfile(chatUser.userId)
        }

        if (presenter.isTutor() && chatUser.userType == 1) {
            openUserProfile(chatUser.userId)
        }
    }

    override fun onUserRemoved(user: ChatUser) {
        // Ignored in new-group mode and for admins; selectedUser must be set before show() because
        // the show listener reads it.
        if (type != 1 && user.permissions?.isAdmin != AppConstants.YesNo.YES.value) {
            selectedUser = user
            bottomSheet?.show()
        }
    }

    override fun onParticipantsChanged() {
        // Reloads the first page and keeps the current search filter.
        presenter.loadParticipants(isFirstPage = true, conversationId = conversationId, keyword = searchEditText?.text.toString())
    }


    /**
     * Announces the new conversation on the app socket event bus, logs a tutor or general
     * group-chat event depending on the user's role, and returns extra_result_intent 1 before
     * finishing.
     */
    override fun onConversationCreated(conversationId: Int) {
        (application as ValmeraApplication).socketEventBus.send(SocketConnectedEvent(conversationId))
        if (presenter.getUserBaseModel().type == AppConstants.UserRole.TUTOR.value) {
            AnalyticsLogger.logEvent(this, AnalyticsLogger.tutorGroupChatEvent(), null, conversationId)
        } else {
            AnalyticsLogger.logEvent(this, AnalyticsLogger.groupChatEvent(), null, conversationId)
        }
        val intent = Intent()
        intent.putExtra("extra_result_intent", 1)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    /**
     * Completing the subject and disposing the subscription stops a pending debounced search from
     * reaching the presenter after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        searchSubject?.onComplete()
        subscription?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * New-group mode always returns RESULT_OK with the selection and the typed name, even with no
     * changes. Other types return the refresh flag only after a rename and otherwise take the
     * default back behaviour.
     */
    override fun onBackPressed() {
        if (type == 1) {
            val intent = Intent()
            intent.putExtra("extra_selected_items", selectedParticipants)
            intent.putExtra("PARAM_GROUP_NAME", et_grp_name?.text.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            if (groupNameUpdated) {
                val intent = Intent()
                intent.putExtra("EXT_TO_UPDATE_CONVERSTAION", true)
                setResult(Activity.RESULT_OK, intent)
                finish()

            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful 102 result that carries data reloads the members; the search box is
        // not cleared, but the reload uses an empty keyword.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK && data != null) {
            presenter.loadParticipants(isFirstPage = true, conversationId = conversationId, keyword = "")
            showToast("Information Updated")
        }
    }

    /**
     * No BaseViewModel is used; the presenter holds this screen's logic.
     */
    override fun getViewModel(): BaseViewModel? {
        return null
    }

    /**
     * The helpers take the activity explicitly and, because they sit inside the class, can reach
     * its private fields such as bottomSheet and presenter.
     */
    companion object {

        /**
         * On confirm, removal is tried only for type 2 or for an admin in type 8, and only then is
         * the conversation's canDeleteMembers permission checked; other types do nothing. The
         * sheet is dismissed as soon as the dialog opens, while selectedUser is kept for the
         * confirm callback.
         */
        private fun onRemoveParticipantClicked(activity: CreateGroupActivity, it: View) {
            ConfirmDialog2(activity, 3, R.drawable.ic_delete_dialog, "Remove Confirmation",
                    "Are you sure you want to remove participant from this group? All related information will be lost forever.", "DELETE", object : ConfirmDialog2.ConfirmDialogListener {
                override fun onPositiveButtonClick(operation: Int) {
                    if (activity.type == 2 || (activity.isAdmin == AppConstants.YesNo.YES.value && activity.type == 8)) {
                        if (activity.conversation?.permissions?.let { it.canDeleteMembers == AppConstants.YesNo.YES.value } == true) {
                            activity.selectedUser?.let {
                                activity.presenter.removeParticipant(activity.conversationId, it.userId)
                            }
                        } else {
                            activity.showError("You don't have required permission")
                        }
                    }
                }

                override fun onNegativeButtonClick(operation: Int) {

                }

            }, false, "").show()
            activity.bottomSheet?.dismiss()
        }

        /**
         * No permission check is made here; this option is shown only when the launch intent's
         * canDeleteMembers flag was YES.
         */
        private fun onRemoveFacultyClicked(activity: CreateGroupActivity, it: View) {
            ConfirmDialog2(activity, 3, R.drawable.ic_delete_dialog, "Remove Confirmation",
                    "Are you sure you want to remove faculty from this group? All related information will be lost forever.", "DELETE", object : ConfirmDialog2.ConfirmDialogListener {
                override fun onPositiveButtonClick(operation: Int) {
                    activity.selectedUser?.let {
                        activity.presenter.removeParticipant(activity.conversationId, it.userId)
                    }
                }

                override fun onNegativeButtonClick(operation: Int) {

                }

            }, false, "").show()
            activity.bottomSheet?.dismiss()
        }

        /**
         * Requires the conversation's canTurnOffReply permission. The new value is 0 only when
         * canReply is 1; for 0, -1 or missing permissions it sends 1.
         */
        private fun onToggleReplyClicked(activity: CreateGroupActivity, it: View) {
            if (activity.conversation?.permissions?.let { it.canTurnOffReply == AppConstants.YesNo.YES.value } == true) {
                activity.selectedUser?.let {
                    // Flips the selected user's reply permission
                    activity.presenter.switchReplyStatus(activity.conversationId, it.userId, if (it.permissions?.canReply == 1) 0 else 1)
                }
            } else {
                activity.showError("You don't have required permission")
            }
            activity.bottomSheet?.dismiss()
        }

        /**
         * Both helpers only dismiss the sheet; selectedUser is kept until the next onUserRemoved
         * replaces it.
         */
        private fun onSheetDismissClicked(activity: CreateGroupActivity, it: View) {
            activity.bottomSheet?.dismiss()
        }

        private fun onSheetCancelClicked(activity: CreateGroupActivity, it: View) {
            activity.bottomSheet?.dismiss()
        }

    }
}
