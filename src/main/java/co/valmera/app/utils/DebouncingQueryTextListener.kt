/*
 * Debounces text edits by cancelling the pending coroutine on each change and launching a new one
 * in the given scope, so the callback gets only text that stayed unchanged for debounceMillis.
 */
package co.valmera.app.utils

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class DebouncingQueryTextListener(
    private val scope: CoroutineScope,
    private val queryCallback: (newText: String) -> Unit,
    val debounceMillis: Long
) : TextWatcher, LifecycleObserver {
    private var job: Job? = null

    override fun onTextChanged(newText: CharSequence?, start: Int, before: Int, count: Int) {
        // Cancelling first restarts the wait on every keystroke: typing "a", "ab", "abc" within
        // the delay delivers only "abc".
        job?.cancel()
        job = scope.launch {
            newText?.let {
                delay(debounceMillis)
                queryCallback(it.toString())
            }
        }
    }

    /**
     * Runs when a lifecycle this object observes is destroyed, dropping any callback still waiting
     * on its delay.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        job?.cancel()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

}
