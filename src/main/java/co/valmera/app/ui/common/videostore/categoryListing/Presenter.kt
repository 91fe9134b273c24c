/*
 * Requests a category's listing and shows loading until the reply arrives. On success it passes
 * the list to the view; on failure it hands the error to handleError with the category id saved in
 * a bundle under an API tag. When a fragment result later arrives with that tag, onFragmentResult
 * reads the id back and repeats the request.
 */
package co.valmera.app.ui.common.videostore.categoryListing

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Loads the sub-categories of the category the listing was opened for. */
class Presenter<V : CategoryView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun setCategoryId(categoryId: Int) {
        view.showLoading()
        compositeDisposable.add(dataManager.getCategoryListing(dataManager.accessToken, categoryId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // A reply that arrives after the view has detached is dropped without touching the
                // view.
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                view.onCategoriesLoaded(it.categoryList)
            }, {
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                val args = android.os.Bundle()
                args.putInt(PARAM_CATEGORY_ID, categoryId)
                // A failure that is not a RetrofitException reaches handleError as null.
                handleError(it as? RetrofitException, args, API_GET_CATEGORIES)
            }))
    }

    override fun onFragmentResult(bundle: android.os.Bundle?, tag: String?) {
        // Only results tagged for this request, and carrying a bundle, trigger a new fetch.
        if (tag == API_GET_CATEGORIES && bundle != null) setCategoryId(bundle.getInt(PARAM_CATEGORY_ID))
    }

    companion object {
        private const val PARAM_CATEGORY_ID = "PARAM_CATEGORY_ID"
        private const val API_GET_CATEGORIES = "API_GET_CATEGORIES"
    }
}
