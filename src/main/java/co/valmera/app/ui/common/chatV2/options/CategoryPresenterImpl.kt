/*
 * Loads and saves category picks over DataManager for a CategoryView. Each call shows progress,
 * runs the request on the io scheduler, handles the result on the ui scheduler, and hides progress
 * on both success and error; an error shows nothing more. Subscriptions are added to the shared
 * CompositeDisposable. Results reach the view only through getView()?., so they are dropped
 * whenever it returns null.
 */
package co.valmera.app.ui.common.chatV2.options

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CategoryPresenterImpl<V : CategoryView?> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CategoryPresenter<V> {

    override fun fetchCategories(selectedCategories: HashSet<Category>) {
        getView()?.showProgress()
        // Parent ids are sent as the list's toString: ids 3 and 7 give "[3, 7]" and an empty set
        // gives "[]". HashSet iteration makes the id order unpredictable.
        val parentCategories = arrayListOf<Int>()
        if (selectedCategories.isNotEmpty()) {
            for (category in selectedCategories) {
                parentCategories.add(category.id)
            }
        }

        getCompositeDisposable().add(
            getDataManager()
                .getCategoryPosts(getDataManager().getAccessToken(), parentCategories.toString())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    {
                        getView()?.hideProgress()
                        getView()?.setCategoryResponse(it.categoryResponse)
                    },
                    {
                        getView()?.hideProgress()
                    }
                )
        )
    }

    override fun saveCategories(selectedItems: HashSet<Category>) {
        getView()?.showProgress()
        // Only categories without further subcategories are sent
        val subCategories = HashSet<Category>()
        // If every item has subcategories, the request is still sent, with an empty categoryIds
        // array.
        for (category in selectedItems) {
            if (category.hasSubCategory != AppConstants.YesNo.YES.value) {
                subCategories.add(category)
            }
        }

        getCompositeDisposable().add(
            getDataManager()
                .saveCategory(getDataManager().getAccessToken(), buildRequestBody(subCategories))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    {
                        getView()?.hideProgress()
                        // The save response carries the thank-you message and an optional deeplink
                        // for the dialog.
                        getView()?.showThankYou(it.message, it.categoryResponse?.deeplink)
                    },
                    {
                        getView()?.hideProgress()
                    }
                )
        )
    }

    /**
     * Builds {"categoryIds": [...]} with one numeric id per category.
     */
    private fun buildRequestBody(subCategories: HashSet<Category>): JsonObject {
        val jsonArray = JsonArray()
        for (category in subCategories) {
            jsonArray.add(category.id)
        }
        val jsonObject = JsonObject()
        jsonObject.add("categoryIds", jsonArray)
        return jsonObject
    }
}
