/*
 * Takes the broadcast text and sends it, with the recipients chosen on the previous screen,
 * through CreateBroadcastPresenter. The presenter is attached in onCreate after injection and
 * detached in onDestroy. It answers through hideProgress, showSuccessMessage and onRequestSuccess,
 * and the last of these closes the screen with RESULT_OK.
 */
package co.valmera.app.ui.common.chatV2.createBroadcast

import android.app.Activity
import android.os.Bundle
import co.valmera.app.data.model.chat.Message
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.ui.base.BaseActivity
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_create_broadcast.*
import javax.inject.Inject

/**
 * Writes a broadcast to the users picked before (PARAM_SELECTED_LIST, or all but
 * PARAM_UNSELECTED_LIST when PARAM_IS_ALL_SELECTED, within PARAM_BATCH_IDS), shows how many it goes
 * to and creates the broadcast conversation.
 */
class CreateBroadcastActivity : BaseActivity(), CreateBroadcastView {

    @Inject
    lateinit var presenter: CreateBroadcastPresenter<CreateBroadcastView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_broadcast)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.title_new_broadcast)
        // Injection must come before onAttach and getParticipantCount, which both use the
        // presenter.
        activityComponent.inject(this)
        presenter.onAttach(this)
        // The count shown comes from the presenter, not from the lists in the intent.
        tv_participant_count.text = getString(R.string.broadcast_participants, presenter.getParticipantCount())
        et_broadcast_message.setText(intent.getStringExtra("extra_message"))
        btn_send_broadcast.setOnClickListener { send() }
    }

    @Suppress("UNCHECKED_CAST")
    private fun send() {
        val text = et_broadcast_message.text.toString().trim()
        if (text.isEmpty()) {
            showToast(getString(R.string.error_empty_message))
            return
        }
        showLoading()
        presenter.sendBroadcast(
            ArrayList(),
            intent.getIntegerArrayListExtra("PARAM_BATCH_IDS") ?: ArrayList(),
            ArrayList(),
            ArrayList(),
            intent.getSerializableExtra("PARAM_SELECTED_LIST") as? ArrayList<ChatUser> ?: ArrayList(),
            intent.getSerializableExtra("PARAM_UNSELECTED_LIST") as? ArrayList<ChatUser> ?: ArrayList(),
            intent.getBooleanExtra("PARAM_IS_ALL_SELECTED", false),
            Message(message = text),
            ""
        )
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun showSuccessMessage() {
        showToast(getString(R.string.broadcast_sent))
    }

    /**
     * RESULT_OK reaches SelectRecipientActivity, which then closes as well.
     */
    override fun onRequestSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }
}
