/*
 * Shows the live room's participant list and keeps it in step with the LiveSessionManager event
 * stream. Once the view exists, the fragment subscribes to events and asks the manager for
 * participants. A ParticipantsEvent then carries ids, which are filtered to drop the local user,
 * resolved to students from the manager's cached map or from profile tabs fetched through the
 * presenter, and turned into Participant rows. These go to RoomAdapter with the local user
 * prepended as host. Refresh events and swipe-to-refresh repeat the fetch, while mute, hand-raise,
 * reaction and update events only redraw the existing rows.
 */
package co.valmera.app.ui.live.ui.room

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.live.LiveSessionManager
import co.valmera.app.ui.live.events.HandRaiseEvent
import co.valmera.app.ui.live.events.LiveEvent
import co.valmera.app.ui.live.events.MuteEvent
import co.valmera.app.ui.live.events.ParticipantUpdateEvent
import co.valmera.app.ui.live.events.ParticipantsEvent
import co.valmera.app.ui.live.events.ReactionEvent
import co.valmera.app.ui.live.events.RefreshEvent
import co.valmera.app.ui.live.model.Participant
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import co.valmera.app.utils.Schedulers
import javax.inject.Inject

class RoomFragment : BaseFragment(), RoomView {

    companion object {
        fun newInstance(bundle: Bundle?): Fragment {
            val fragment = RoomFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    @Inject
    lateinit var presenter: RoomPresenter<RoomView> // property of fragment
    var adapter: RoomAdapter? = null // property of fragment
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_room, container, false)
    }

    /**
     * Order matters: injection must run before presenter is touched, and the event subscription is
     * set up before fetchParticipants so the resulting ParticipantsEvent has a listener. The
     * spinner is switched on here and switched off by the load handlers.
     */
    override fun onViewCreated(view: View) {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        subscribeToEvents()
        adapter = RoomAdapter(ArrayList())
        adapter?.setListener(ParticipantClickListener())
        view.findViewById<RecyclerView>(R.id.room_list).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.room_list).adapter = adapter
        getView()?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener { onRefresh() }
        getView()?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        LiveSessionManager.getInstance().fetchParticipants()

    }

    /**
     * Starts a new fetch and hides the spinner at once, without waiting for the resulting
     * ParticipantsEvent.
     */
    private fun onRefresh() {
        LiveSessionManager.getInstance().fetchParticipants();
        getView()?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
    }

    private fun subscribeToEvents() {
        compositeDisposable.add(LiveSessionManager.getInstance().getEvents()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<LiveEvent> { onEvent(it) }, Consumer<Throwable> { reportError(it) }));
    }

    /**
     * Only participant and refresh events start work; the other four listed types just call
     * notifyDataSetChanged on the current rows, and any other event type is ignored.
     */
    private fun onEvent(data: LiveEvent) {
        if (data is ParticipantsEvent) {
            loadParticipants(data.getParticipantIds())
        } else if (data is RefreshEvent) {
            LiveSessionManager.getInstance().fetchParticipants();
        } else if (data is MuteEvent || data is HandRaiseEvent || data is ReactionEvent || data is ParticipantUpdateEvent) {
            adapter?.notifyDataSetChanged()
        }
    }

    private fun reportError(next: Throwable) {
        ErrorLogger.logException(Exception(next.message))
    }


    /**
     * Because flatMap merges inner streams, rows from network fetches can arrive in a different
     * order than participantIds. toList waits for all of them, so one failure after retries drops
     * the whole list and goes to onParticipantsError. An empty id list, or one holding only the
     * local user, gives a host-only room.
     */
    private fun loadParticipants(participantIds: List<String>) {
        compositeDisposable.add(
                Observable.fromIterable(participantIds)
                        .subscribeOn(Schedulers.io())
                        .filter { isOtherParticipant(it) }
                        .flatMap { fetchParticipant(it) }
                        .flatMap { toParticipant(it) }
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<MutableList<Participant>> { onParticipantsLoaded(it) },
                                Consumer<Throwable> { onParticipantsError(it) }))
    }

    private fun isOtherParticipant(participantId: String): Boolean {
        // Compares as strings, so the local user's numeric id must match the event's id text
        // exactly.
        return LiveSessionManager.getInstance().getUserId().toString() != participantId
    }

    /**
     * A cached id returns at once; otherwise the profile request runs, and retry(3) resubscribes
     * up to three more times, four attempts in all. A non-numeric id makes toInt throw inside
     * flatMap, which becomes an error for the whole load.
     */
    private fun fetchParticipant(participantId: String): Observable<StudentBaseModel> {
        val participantsMap = LiveSessionManager.getInstance().getStudentsMap()
        return if (participantsMap.containsKey(participantId)) {
            Observable.just(participantsMap[participantId])
        } else {
            presenter.fetchProfileTabs(participantId.toInt())
                    .flatMap { mapToStudent(participantId, participantsMap, it) }.retry(3)
        }
    }

    /**
     * Stores the built student in the manager's shared map so later loads skip the network for
     * this id.
     */
    private fun mapToStudent(participantId: String, studentsMap: HashMap<String, StudentBaseModel>, response: TabsResponseModel): Observable<StudentBaseModel> {
        return Observable.just(StudentBaseModel(participantId.toInt(), response.data.metaData.name, response.data.metaData.imageUrl)
                .also { studentsMap[participantId] = it })
    }

    private fun toParticipant(student: StudentBaseModel): Observable<Participant> {
        val participant = Participant()
        participant.id = student.id.toString()
        participant.name = student.name
        participant.imageUrl = student.imageUrl
        return Observable.just(participant)
    }

    /**
     * The local user is added here as host at index 0 because isOtherParticipant removed them from
     * the fetched list. The adapter receives a copy of the list.
     */
    private fun onParticipantsLoaded(participants: MutableList<Participant>) {
        val host = Participant()
        host.id = LiveSessionManager.getInstance().getUserId().toString()
        host.name = LiveSessionManager.getInstance().getUserName()
        host.imageUrl = LiveSessionManager.getInstance().getUserImageUrl()
        host.setHost(true)
        participants.add(0, host)
        adapter?.updateParticipants(ArrayList(participants))
        getView()?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(false)
    }

    private fun onParticipantsError(throwable: Throwable) {
        getView()?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(false)
        Log.d("ROOM_FRAGMENT", throwable.message ?: "Error")
    }


    /**
     * clear keeps the container usable so a recreated view can subscribe again, while onDestroy
     * disposes it for good.
     */
    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        super.onDestroy()
    }
}
