/*
 * Builds ZoomViewModel from injected collaborators so ViewModelProviders can create it with
 * constructor arguments.
 */
package co.valmera.app.ui.common.zoom

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.DataManager
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

@Suppress("UNCHECKED_CAST")
class ZoomViewModelFactory(
        private val dataManager: DataManager,
        private val compositeDisposable: CompositeDisposable,
        private val schedulerProvider: SchedulerProvider
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always returns a ZoomViewModel; the unchecked cast holds only when
     * callers ask for that class.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ZoomViewModel(
                dataManager, compositeDisposable, schedulerProvider
        ) as T
    }
}
