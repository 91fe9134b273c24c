/*
 * Sends a meeting link to the backend and exposes the outcome through two LiveData fields that the
 * hosting screen observes. saveZoomUrl wraps the link in a JSON body and runs the request on the
 * I/O scheduler. It then posts either the parsed response to zoomResponse or an error text to
 * zoomError.
 */
package co.valmera.app.ui.common.zoom

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

class ZoomViewModel(
        private val dataManager: DataManager,
        private val compositeDisposable: CompositeDisposable,
        private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    val zoomResponse = MutableLiveData<BaseResponseModel>()
    val zoomError = MutableLiveData<String>()

    fun saveZoomUrl(zoomUrl: String) {
        compositeDisposable.add(
                dataManager.postZoomLink(dataManager.getAccessToken(), buildZoomRequest(zoomUrl))
                    .subscribeOn(schedulerProvider.ioScheduler)
                    .observeOn(schedulerProvider.mainScheduler)
                    .subscribe({ zoomResponse.postValue(it) }, { zoomError.postValue((it as? RetrofitException)?.errorMessage) })
        )
    }

    private fun buildZoomRequest(zoomUrl: String): JsonObject {
        val jsonObject = JsonObject()
            jsonObject.addProperty("zoomUrl", zoomUrl)

        return jsonObject
    }

    /**
     * Disposing the shared container cancels any request still in flight when the view model is
     * cleared.
     */
    override fun onCleared() {
        if(!compositeDisposable.isDisposed)
            compositeDisposable.dispose()
        super.onCleared()
    }
}
