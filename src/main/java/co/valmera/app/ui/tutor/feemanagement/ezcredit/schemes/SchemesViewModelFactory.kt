/*
 * Lets ViewModelProviders construct SchemesViewModel with these dependencies. modelClass is
 * ignored and the result is cast unchecked, so it only fits requests for SchemesViewModel.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.DataManager
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class SchemesViewModelFactory(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return SchemesViewModel(dataManager, compositeDisposable, schedulerProvider) as T
    }
}
