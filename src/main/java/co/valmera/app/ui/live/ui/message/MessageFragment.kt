/*
 * Shows the live chat as a growing column of text rows and sends the lines the user types. When
 * the view is created it first draws every message LiveSessionManager already holds, then
 * subscribes to new MessageEvents, because the stream replays nothing. The subscription lasts
 * until onDestroyView. A sent line isn't drawn directly; it appears when the poll brings it back
 * as a message event.
 */
package co.valmera.app.ui.live.ui.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.app.data.model.openvidu.SendNewMessage
import co.valmera.app.ui.live.LiveSessionManager
import co.valmera.app.ui.live.events.MessageEvent
import co.valmera.edut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The live session's chat: its messages as they come, and a box to send one. */
class MessageFragment : Fragment() {

    private var events: Disposable? = null

    companion object {
        fun newInstance(bundle: Bundle?): Fragment = MessageFragment().apply { arguments = bundle }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LiveSessionManager.getInstance().getMessages().forEach { show(it) }
        // Observed on the main thread because show adds views, while the poll emits from IO
        // threads.
        events = LiveSessionManager.getInstance().getEvents().toObservable()
                .ofType(MessageEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { show(it.message) }
        val input = view.findViewById<EditText>(R.id.et_message)
        view.findViewById<View>(R.id.btn_send_message).setOnClickListener {
            val text = input.text.toString().trim()
            // Blank or whitespace-only input is ignored, and the box is cleared only after a
            // non-empty send.
            if (text.isNotEmpty()) {
                LiveSessionManager.getInstance().sendMessage(text)
                input.setText("")
            }
        }
    }

    private fun show(message: SendNewMessage) {
        // Returns when the view is already gone, so a late event draws nothing.
        val list = view?.findViewById<LinearLayout>(R.id.ll_messages) ?: return
        list.addView(TextView(requireContext()).apply {
            text = getString(R.string.live_message_line, message.user.name, message.message)
            setPadding(0, 8, 0, 8)
        })
        // Posted so the scroll runs after the new row is laid out; that way the last row is the
        // one brought into view.
        view?.findViewById<ScrollView>(R.id.sv_messages)?.post { view?.findViewById<ScrollView>(R.id.sv_messages)?.fullScroll(View.FOCUS_DOWN) }
    }

    override fun onDestroyView() {
        // Disposed here so no events reach the destroyed view.
        events?.dispose()
        super.onDestroyView()
    }
}
