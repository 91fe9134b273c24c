/*
 * Loads EMI schemes for the current access token on the io scheduler, delivers the result on the
 * ui scheduler, and publishes it through LiveData. Each subscription is added to the shared
 * CompositeDisposable, so whoever owns that container can cancel a running fetch.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.payments.ezcredit.EzCreditScheme
import co.valmera.app.data.model.payments.ezcredit.EzCreditSchemesResponse
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class SchemesViewModel(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) :
    ViewModel() {

    val schemes = MutableLiveData<ArrayList<EzCreditScheme>>()
    val errorMessage = MutableLiveData<String>()

    fun fetchSchemes() {
        compositeDisposable.add(dataManager.getEzCreditSchemes(dataManager.getAccessToken())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onSchemesLoaded(it)
            }, {
                onFetchError(it)
            }))
    }

    private fun onSchemesLoaded(response: EzCreditSchemesResponse) {
        // A missing emiSchemes block yields an empty list, so observers clear the list rather than
        // receive null.
        schemes.postValue(response.emiSchemes?.schemes ?: ArrayList())
    }

    private fun onFetchError(e: Throwable) {
        errorMessage.postValue(e.message)
    }
}
