/*
 * Runs the network calls behind the subcategory screen: loading one category's subcategories and
 * creating a new one by name. Each call shows loading on the view, runs on the io scheduler,
 * delivers on the ui scheduler and is kept in compositeDisposable. Both handler pairs return early
 * once the view is detached, then hide loading. They either pass data to the view or route the
 * failure. A 406 goes to view.onError. Anything else goes to handleError with a bundle and a tag,
 * which retryPendingRequest uses to replay the same call.
 */
package co.valmera.app.ui.common.videostore.editCourse.subcategorySelection

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.NameIdModel
import co.valmera.app.data.model.videostore.categories.GetCategoriesModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class Presenter<V : SubCategoryView> @Inject
constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), SubCategoryContract<V> {

    companion object {
        /**
         * Bundle keys and request tags that save a failed call's arguments for
         * retryPendingRequest.
         */
        private const val PARAM_CATEGORY_ID = "PARAM_CATEGORY_ID"
        private const val PARAM_NAME = "PARAM_NAME"
        private const val API_CREATE_SUB_CAT = "API_CREATE_SUB_CAT"
        private const val API_GET_CAT = "API_GET_CAT"
        /**
         * JSON field names of the create request body.
         */
        private const val PARAM_PARENT_ID = "parentId"
        private const val PARAM_SUBCAT_NAME_LIST = "subcategoryList"
    }

    override fun createSubCategory(categoryId: Int, name: String) {
        view.showLoading()
        compositeDisposable.add(
            dataManager
                .createSubCategory(
                    dataManager.accessToken,
                    buildSubCategoryBody(categoryId, name)
                )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ res -> handleCreateSuccess(res) },
                    { error -> handleCreateError(categoryId, name, error) })
        )
    }

    // res.data.list is passed straight to the view, which uses only its first entry.
    private fun handleCreateSuccess(res: NameIdModel) {
        if (!isViewAttached) return
        view.hideLoading()
        view.onSubCategoryCreated(res.data.list)
    }


    private fun handleCreateError(categoryId: Int, name: String, throwable: Throwable) {
        if (!isViewAttached) return
        view.hideLoading()
        // The safe cast yields null for non-Retrofit errors. These fall to the else branch and
        // reach handleError as null.
        val error = throwable as? RetrofitException
        when {
            // A 406 skips the retry path and hands the server's message to the view, which closes
            // the screen.
            error?.errorCode == 406 -> {
                view.onError(error.errorMessage)
            }
            else -> {
                val bundle = Bundle()
                bundle.putInt(PARAM_CATEGORY_ID, categoryId)
                bundle.putString(PARAM_NAME, name)
                handleError(error, bundle, API_CREATE_SUB_CAT)
            }
        }
    }

    // For categoryId 12 and name "Algebra" the body is
    // {"parentId":12,"subcategoryList":["Algebra"]}. With -1, only parentId is sent.
    private fun buildSubCategoryBody(categoryId: Int, name: String): JsonObject {
        val body = JsonObject()
        body.addProperty(PARAM_PARENT_ID, categoryId)
        if (categoryId != -1) {
            val list = mutableListOf<String>()
            list.add(name)
            val gson = Gson()
            body.add(
                PARAM_SUBCAT_NAME_LIST,
                gson.toJsonTree(list, object : TypeToken<ArrayList<String>>() {}.type).asJsonArray
            )
        }
        return body
    }


    override fun loadCategories(categoryId: Int) {
        view.showLoading()
        compositeDisposable.add(
            dataManager
                .getCategories(dataManager.accessToken, buildCategoryQuery(categoryId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ res -> handleCategoriesSuccess(res) },
                    { error -> handleCategoriesError(categoryId, error) })
        )
    }

    // The category id is sent as a one-element array, or empty when there is none.
    private fun buildCategoryQuery(categoryId: Int): String {
        // For categoryId 12 the query string is "[12]".
        return when {
            categoryId != -1 -> {
                "[$categoryId]"
            }
            else -> ""
        }
    }

    // data may be null, in which case the view receives null rather than an empty list.
    private fun handleCategoriesSuccess(res: GetCategoriesModel) {
        if (!isViewAttached) return
        view.hideLoading()
        view.onCategoriesLoaded(res.data?.categories)
    }

    private fun handleCategoriesError(categoryId: Int, throwable: Throwable) {
        if (!isViewAttached) return
        view.hideLoading()
        val error = throwable as? RetrofitException
        when {
            error?.errorCode == 406 -> {
                view.onError(error.errorMessage)
            }
            else -> {
                val bundle = Bundle()
                bundle.putInt(PARAM_CATEGORY_ID, categoryId)
                handleError(error, bundle, API_GET_CAT)
            }
        }
    }

    // Replays a failed call from its saved bundle. A null bundle or an unknown tag does nothing. A
    // missing category id reads as 0 and a missing name as an empty string.
    override fun retryPendingRequest(bundle: Bundle?, requestTag: String?) {
        bundle?.let {
            when (requestTag) {
                API_CREATE_SUB_CAT -> {
                    val categoryId = bundle.getInt(PARAM_CATEGORY_ID)
                    val name = bundle.getString(PARAM_NAME, "")
                    createSubCategory(categoryId, name)
                }
                API_GET_CAT -> {
                    val categoryId = bundle.getInt(PARAM_CATEGORY_ID)
                    loadCategories(categoryId)
                }
            }
        }
    }


}
