/*
 * Supplies LiveViewModel instances to ViewModelProvider, passing along the DataManager,
 * CompositeDisposable and SchedulerProvider it was built with.
 */
package co.valmera.app.ui.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.DataManager
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class LiveViewModelFactory(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Ignores modelClass and always builds a LiveViewModel, so it fits only requests for that
        // class. Every model it creates shares the one CompositeDisposable.
        return LiveViewModel(dataManager, compositeDisposable,schedulerProvider) as T
    }
}
