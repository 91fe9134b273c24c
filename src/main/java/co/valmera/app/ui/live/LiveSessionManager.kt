/*
 * Follows one live session room by polling. startSession launches a loop on liveOn that asks
 * DataManager for the room's events about once a second, passing lastSeq each time. The loop
 * applies each event to the in-memory room (who else is in it, hands, mics, reactions, messages)
 * and emits a LiveEvent for each change on one serialized stream. Each loop owns a run number;
 * reset, an ended event or a new startSession bumps it, and the old loop stops at its next check.
 * send and its helpers post to the room and rely on the poll to bring the change back.
 */
package co.valmera.app.ui.live

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.liveClasses.LiveSessionEventsModel.LiveSessionEvent
import co.valmera.app.data.model.openvidu.SendNewMessage
import co.valmera.app.data.model.openvidu.User
import co.valmera.app.ui.live.events.ConnectionStateEvent
import co.valmera.app.ui.live.events.CountEvent
import co.valmera.app.ui.live.events.ErrorEvent
import co.valmera.app.ui.live.events.HandRaiseEvent
import co.valmera.app.ui.live.events.LiveEvent
import co.valmera.app.ui.live.events.MessageEvent
import co.valmera.app.ui.live.events.MuteEvent
import co.valmera.app.ui.live.events.ParticipantsEvent
import co.valmera.app.ui.live.events.ReactionEvent
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The running live session, one for the app (its callers name it instance, getInstance and
 * getInetance). It follows the session's room on the live session endpoints: the connection's
 * state, who is in it, raised hands, mutes, reactions and messages, and hands each change to the
 * screens as a LiveEvent. The work runs in liveOn, which the live screen cancels when it closes.
 */
class LiveSessionManager private constructor() {

    /**
     * Replaced by liveOn once cancelled. The SupervisorJob keeps one failed child from cancelling
     * the others, and IO suits the blocking requests run here.
     */
    private var scope = newScope()

    /** The session's work; once cancelled, the next session gets a fresh scope. */
    val liveOn: CoroutineScope
        get() {
            // A launch on a cancelled scope never runs its body, so callers always get an active
            // one.
            if (!scope.isActive) scope = newScope()
            return scope
        }

    /**
     * Serialized because onNext is called from several IO coroutines at once. It replays nothing,
     * so a subscriber sees only later events and reads earlier state through the getters.
     */
    private val events = PublishProcessor.create<LiveEvent>().toSerialized()
    @Volatile
    private var state = "DISCONNECTED"
    /**
     * The target being followed; null after reset or an ended event, which makes send and
     * fetchParticipants return without doing anything.
     */
    private var sessionId: String? = null
    private var userId = 0
    /**
     * The highest seq applied so far, sent with each poll; reset puts it back to 0 so the room is
     * read again from the start.
     */
    private var lastSeq = 0
    /** Each following of a room has its number; a reset ends the one before. */
    @Volatile
    private var run = 0
    private val participants = CopyOnWriteArrayList<String>()
    /**
     * Concurrent sets, because the poll writes them on IO threads while row binding reads them on
     * the main thread.
     */
    private val raisedHands = ConcurrentHashMap.newKeySet<String>()
    private val mutedMics = ConcurrentHashMap.newKeySet<String>()
    private val reactions = ConcurrentHashMap<String, String>()
    private val messages = CopyOnWriteArrayList<SendNewMessage>()
    /**
     * A plain map, written inside the lock in apply and handed out as is by getStudentsMap; only
     * close clears it, and reset leaves it.
     */
    private val studentsMap = HashMap<String, StudentBaseModel>()

    fun getEvents(): Flowable<LiveEvent> = events

    fun getState(): String = state

    /** Who is in the room, the host included. */
    fun getCount(): Int = participants.size + 1

    fun getUserId(): Int = userId

    fun getUserName(): String? = dataManager().userName

    fun getUserImageUrl(): String? = null

    fun getStudentsMap(): HashMap<String, StudentBaseModel> = studentsMap

    fun getMessages(): List<SendNewMessage> = messages

    fun isHandRaised(participantId: String?) = raisedHands.contains(participantId)

    fun isMuted(participantId: String?) = mutedMics.contains(participantId)

    /**
     * The null check matters because a ConcurrentHashMap rejects null keys.
     */
    fun getReaction(participantId: String?): String? = participantId?.let { reactions[it] }

    /**
     * Joins the room of the session named targetName as userId and follows it. A session already
     * followed is kept unless force is set.
     */
    fun startSession(rtmToken: String?, userId: Int, targetName: String, force: Boolean = false) {
        // Example: with target A called twice, the second call returns at once unless force is set
        // or the first loop aborted. After reset or an ended event sessionId is null, so A starts
        // again.
        if (!force && sessionId == targetName && state != "ABORTED") return
        sessionId = targetName
        this.userId = userId
        setState("CONNECTING")
        // Bumping run stops any loop still following, since its while check and its apply check no
        // longer match.
        val thisRun = ++run
        liveOn.launch {
            var failures = 0
            while (isActive && run == thisRun) {
                try {
                    val answer = dataManager().getLiveSessionEvents(dataManager().accessToken, targetName, lastSeq).blockingFirst()
                    // Only consecutive failures count: four failures and then a success put the
                    // counter back to 0.
                    failures = 0
                    setState("CONNECTED")
                    // The run is checked again after the blocking request, so an answer that
                    // arrives after the run was replaced is dropped. The lock also keeps apply's
                    // writes to lastSeq and studentsMap one at a time.
                    synchronized(this@LiveSessionManager) {
                        if (run == thisRun) answer.data.forEach { apply(it) }
                    }
                } catch (e: Exception) {
                    failures++
                    setState(if (failures < MAX_FAILURES) "RECONNECTING" else "ABORTED")
                    if (failures >= MAX_FAILURES) break
                }
                delay(POLL_MS)
            }
        }
    }

    private fun apply(event: LiveSessionEvent) {
        // maxOf keeps lastSeq from going back if an answer lists an older seq after a newer one.
        lastSeq = maxOf(lastSeq, event.seq)
        // Only join filters out the own id; hand, mute, reaction and message events of the own
        // user are applied like any other.
        val id = event.userId.toString()
        when (event.type) {
            "join" -> if (id != userId.toString() && !participants.contains(id)) {
                // Name and picture are stored only when the event carries a name; the count and
                // list go out only on a real addition.
                participants.add(id)
                if (event.userName != null) studentsMap[id] = StudentBaseModel(event.userId, event.userName, event.imageUrl)
                onRoomChanged()
            }
            "leave" -> if (participants.remove(id)) onRoomChanged()
            "hand" -> {
                // A value of "1" raises; any other value, null included, lowers. A leave clears
                // none of these marks.
                if (event.value == "1") raisedHands.add(id) else raisedHands.remove(id)
                events.onNext(HandRaiseEvent(id, event.value == "1"))
            }
            "mute" -> {
                if (event.value == "1") mutedMics.add(id) else mutedMics.remove(id)
                events.onNext(MuteEvent(id, event.value == "1"))
            }
            "reaction" -> {
                // Null becomes an empty string because the map takes no null values; getReaction
                // then returns that empty string.
                reactions[id] = event.value ?: ""
                events.onNext(ReactionEvent(id, event.value ?: ""))
            }
            "message" -> {
                // Falls back to the seq as id and to empty strings for missing fields, so every
                // message has all its fields.
                val message = SendNewMessage(event.id ?: event.seq.toString(), sessionId ?: "", event.message ?: "",
                        User(event.userId, event.userName ?: "", event.imageUrl ?: ""), event.sentAt ?: "", id)
                messages.add(message)
                events.onNext(MessageEvent(message))
            }
            "ended" -> {
                // Bumping run ends the poll loop at its next check. Clearing sessionId stops sends
                // and lets the next startSession for the same target run.
                run++
                setState("DISCONNECTED")
                sessionId = null
                events.onNext(ErrorEvent(event.message))
            }
        }
    }

    private fun onRoomChanged() {
        events.onNext(CountEvent(getCount()))
        // A copy, so a subscriber keeps the list as it was while later joins change the live one.
        events.onNext(ParticipantsEvent(ArrayList(participants)))
    }

    private fun setState(newState: String) {
        if (state == newState) return
        state = newState
        events.onNext(ConnectionStateEvent(newState))
    }

    /** Asks the session who is in the room now, and hands them to the screens. */
    fun fetchParticipants() {
        val session = sessionId ?: return
        liveOn.launch {
            try {
                // Rebuilt from seq 0 without touching participants: joins add and leaves remove,
                // so join 7, join 9, leave 7 gives [9]. The own id and repeated joins are skipped.
                val inRoom = ArrayList<String>()
                dataManager().getLiveSessionEvents(dataManager().accessToken, session, 0).blockingFirst().data.forEach {
                    val id = it.userId.toString()
                    if (it.type == "join" && id != userId.toString() && !inRoom.contains(id)) inRoom.add(id)
                    if (it.type == "leave") inRoom.remove(id)
                }
                events.onNext(ParticipantsEvent(inRoom))
            } catch (e: Exception) {
                // On failure the list already held is sent instead; no CountEvent is sent either
                // way.
                events.onNext(ParticipantsEvent(ArrayList(participants)))
            }
        }
    }

    /** Sends the user's message (or hand, mic or reaction) to the room; it comes back as an event. */
    fun send(type: String, value: String?, message: String?, participantId: String? = null) {
        val session = sessionId ?: return
        val body = JsonObject().apply {
            addProperty("type", type)
            // Gson stores a null value as JSON null, so value and message are always present as
            // keys.
            addProperty("value", value)
            addProperty("message", message)
            // participantId must be a decimal integer string, as apply produces from userId;
            // otherwise toInt throws on the calling thread.
            participantId?.let { addProperty("userId", it.toInt()) }
        }
        liveOn.launch {
            try {
                dataManager().sendLiveSessionEvent(dataManager().accessToken, session, body).blockingFirst()
            } catch (e: Exception) {
                events.onNext(ConnectionStateEvent("RECONNECTING"))
            }
        }
    }

    fun sendMessage(text: String) = send("message", null, text)

    /** Lowers a participant's raised hand (the host answers it). */
    fun lowerHand(participantId: String) = send("hand", "0", null, participantId)

    /** Forgets the room, to follow it again from the start. */
    fun reset() {
        // Ends the current loop and empties the room; state, userId and studentsMap stay as they
        // were.
        run++
        sessionId = null
        lastSeq = 0
        participants.clear()
        raisedHands.clear()
        mutedMics.clear()
        reactions.clear()
        messages.clear()
    }

    /** Leaves the session: its state goes back to disconnected. */
    fun teardown() {
        reset()
        setState("DISCONNECTED")
    }

    /** Forgets the closed session. */
    fun close() {
        studentsMap.clear()
    }

    private fun dataManager(): DataManager = ValmeraApplication.getInstance().appComponent.dataManager()

    private fun newScope() = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        private const val POLL_MS = 1000L
        private const val MAX_FAILURES = 5
        // The only instance, created with the companion; the three accessors below all return it.
        private val session = LiveSessionManager()

        // Renames the Java getter, which would otherwise be getInstance and clash with the static
        // function below.
        @get:JvmName("instanceOf")
        val instance: LiveSessionManager
            get() = session

        @JvmStatic
        fun getInstance() = session

        @JvmStatic
        fun getInetance() = session
    }
}
