/*
 * Loads and saves grading settings for a CustomGradingView through DataManager, running each
 * request on the IO scheduler and delivering results on the UI thread. Both calls show a loading
 * state first and hide it when the request ends, but only if the view is still attached. Failures
 * other than error code 406 go to handleError with an API tag and a Bundle. retryApiCall reads
 * that tag and Bundle back to repeat the matching request, so the tags and the PARAM_JSON_OBJ key
 * must stay in step between the two.
 */
package co.valmera.app.ui.common.customgrading

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CustomGradingPresenter<V : CustomGradingView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CustomGradingMvpPresenter<V> {


    override fun fetchGrades() {
        view.showLoading()
        disposables.add(dataManager.getGrades(dataManager.accessToken)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The view may have detached while the request ran, and returning early keeps
                // these callbacks away from a view that is gone.
                if (!isViewAttached()) return@subscribe
                view.hideLoading()
                it?.let {
                    if (it.grades != null)
                        view.showGrades(it.grades!!)
                }
            },
            {
                if (!isViewAttached()) return@subscribe
                view.hideLoading()
                // A throwable that is not a RetrofitException leaves e null. A null error code is
                // not 406, so handleError still runs and receives null.
                val e = it as? RetrofitException
                if (e?.errorCode != 406) {
                    val bundle = Bundle()
                    handleError(
                        e,
                        bundle, API_GET_GRADES
                    )
                }
            }))
    }

    override fun updateGrades(body: JsonObject) {
        view.showLoading()
        disposables.add(dataManager.updateGrades(dataManager.accessToken, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                view.hideLoading()
                it?.let {
                    view.showUpdateSuccess()
                }
            },
            {
                if (!isViewAttached()) return@subscribe
                view.hideLoading()
                val e = it as? RetrofitException
                if (e?.errorCode != 406) {
                    val bundle = Bundle()
                    // The request body is saved as its JSON text so that retryApiCall can rebuild
                    // the same JsonObject.
                    bundle.putString("PARAM_JSON_OBJ", body.toString())
                    handleError(
                        e,
                        bundle, API_UPDATE_GRADES
                    )
                }
            }))
    }

    override fun retryApiCall(params: Bundle?, apiTag: String?) {
        if (apiTag == API_UPDATE_GRADES) {
            val body: JsonElement? = JsonParser().parse(
                params?.getString("PARAM_JSON_OBJ", "")
            )
            // The update is retried only when the saved JSON text is non-empty.
            val isDateValid = DateUtils.isTextNotEmpty(
                params?.getString(
                    "PARAM_JSON_OBJ",
                    ""
                )
            )
            if (isDateValid) {
                updateGrades(
                    body as JsonObject
                )
            }
        } else {
            if (apiTag == API_GET_GRADES) {
                fetchGrades()
            }
        }
    }

    companion object {
        const val API_GET_GRADES = "API_GET_GRADES"
        const val API_UPDATE_GRADES = "API_UPDATE_GRADES"
    }


}
