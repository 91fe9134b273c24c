package co.valmera.app.ui.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive

/**
 * The running live session, one for the app (its callers name it instance, getInstance and
 * getInetance): the work of the session runs in liveOn, which the live screen cancels when it
 * closes.
 */
class LiveSessionManager private constructor() {

    private var scope = newScope()

    /** The session's work; once cancelled, the next session gets a fresh scope. */
    val liveOn: CoroutineScope
        get() {
            if (!scope.isActive) scope = newScope()
            return scope
        }

    private var state = "DISCONNECTED"

    fun getState(): String = state

    /** Leaves the session: its state goes back to disconnected. */
    fun teardown() {
        state = "DISCONNECTED"
    }

    /** Forgets the closed session. */
    fun close() {
        state = "DISCONNECTED"
    }

    private fun newScope() = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        private val session = LiveSessionManager()

        @get:JvmName("instanceOf")
        val instance: LiveSessionManager
            get() = session

        @JvmStatic
        fun getInstance() = session

        @JvmStatic
        fun getInetance() = session
    }
}
