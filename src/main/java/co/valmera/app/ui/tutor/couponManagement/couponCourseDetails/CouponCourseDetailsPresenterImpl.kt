/*
 * Builds each GraphQL request as a JsonObject of query text and variables, sends it through
 * dataManager on the io scheduler and hands the reply to the view on the ui scheduler. Create and
 * update share one set of variables and one reply rule. The filter-only update sends just the
 * token, the code and the course filters. fetchCourses reads offset, hasMoreCourses and
 * loadingCourses before its request, its callbacks change them, and the view reads them through
 * the two getters. Every subscription is added to compositeDisposable, and the filter and course
 * callbacks first check that the view is still attached.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import android.text.TextUtils
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Presenter for creating and updating coupons, their course filters, and the paged course list
 * shown while picking courses.
 */
class CouponCourseDetailsPresenterImpl<V : CouponCourseDetailsView> @Inject constructor(dataManager: DataManager,
                                                                                     schedulerProvider: SchedulerProvider,
                                                                                     compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CouponCourseDetailsPresenter<V> {
    /**
     * The GraphQL mutation is followed by a mapper<safejs- … -js> block in the same string. That
     * script returns the result as data.coupon, or null when fabricate is missing. Every variable
     * marked ! must be present in the variables object.
     */
    private var createCouponQuery = "mutation (\$token: String!, \$name: String!, \$code: String!, \$startDateTime: String!, \$endDateTime: String!, \$amount: Float!, \$maxAmount: Float, \$couponType: EnumCouponType!, \$discountType: EnumCouponDiscountType!, \$creditMode: EnumCreditModeType, \$totalLimit: Int, \$userLimit: Int, \$minimumCartValueAllowed: Float, \$isApplicableToAllCourses: Boolean!, \$isApplicableToAllStudents: Boolean!, \$courseIds: [String], \$userIds: [String], \$appliedFiltersCourses: [FilterSelectionProjection], \$appliedFiltersUsers: [FilterSelectionProjection], \$isVisible: Boolean!, \$isActive: Boolean!) {\n  mutationWithAuth(token: \$token) {\n    fabricate {\n      coupon(name: \$name, code: \$code, startDateTime: \$startDateTime, endDateTime: \$endDateTime, amount: \$amount, maxAmount: \$maxAmount, couponType: \$couponType, discountType: \$discountType, creditMode: \$creditMode, totalLimit: \$totalLimit, userLimit: \$userLimit, minimumCartValueAllowed: \$minimumCartValueAllowed, courseIds: \$courseIds, isApplicableToAllCourses: \$isApplicableToAllCourses, isApplicableToAllStudents: \$isApplicableToAllStudents, userIds: \$userIds, appliedFiltersUsers: \$appliedFiltersUsers, appliedFiltersCourses: \$appliedFiltersCourses, isVisible: \$isVisible, isActive: \$isActive) {\n        name\n        id\n        code\n        org {\n          id\n          name\n        }\n        createdBy {\n          name\n        }\n      }\n    }\n  }\n}\n" +
            "mapper<safejs-\n" +
            "if(!data.mutationWithAuth.fabricate){\n" +
            "  return {data:{coupon:null}}\n" +
            "}\n" +
            "return {data: {coupon: data.mutationWithAuth.fabricate.coupon}}\n" +
            "-js>\n"
    /**
     * The coupon is looked up by $code and is not renamed. It takes the same variables as create,
     * so buildCouponVariables serves both.
     */
    private var updateCouponQuery = "mutation (\$token: String!, \$code : String, \$name: String!, \$startDateTime: String!, \$endDateTime: String!, \$amount: Float!, \$maxAmount: Float, \$couponType: EnumCouponType!, \$discountType: EnumCouponDiscountType!, \$creditMode: EnumCreditModeType, \$totalLimit: Int, \$userLimit: Int, \$minimumCartValueAllowed: Float, \$isApplicableToAllCourses: Boolean!, \$isApplicableToAllStudents: Boolean!, \$courseIds: [String], \$userIds: [String], \$appliedFiltersCourses: [FilterSelectionProjection], \$appliedFiltersUsers: [FilterSelectionProjection], \$isVisible: Boolean!, \$isActive: Boolean!) {\n" +
            "  mutationWithAuth(token: \$token) {\n" +
            "      update {\n" +
            "      coupon(code: \$code){\n" +
            "      update(name: \$name, startDateTime: \$startDateTime, endDateTime: \$endDateTime, amount: \$amount, maxAmount: \$maxAmount, couponType: \$couponType, discountType: \$discountType, creditMode: \$creditMode, totalLimit: \$totalLimit, userLimit: \$userLimit, minimumCartValueAllowed: \$minimumCartValueAllowed, courseIds: \$courseIds, isApplicableToAllCourses: \$isApplicableToAllCourses, isApplicableToAllStudents: \$isApplicableToAllStudents, userIds: \$userIds, appliedFiltersUsers: \$appliedFiltersUsers, appliedFiltersCourses: \$appliedFiltersCourses, isVisible: \$isVisible, isActive: \$isActive) {\n" +
            "        name\n" +
            "        id\n" +
            "        code\n" +
            "        org {\n" +
            "          id\n" +
            "          name\n" +
            "        }\n" +
            "        createdBy {\n" +
            "          name\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}}\n" +
            "mapper<safejs-\n" +
            "if(!data.mutationWithAuth.update || !data.mutationWithAuth.update.coupon){\n" +
            "  return {data:{coupon:null}}\n" +
            "}\n" +
            "return {data: {coupon: data.mutationWithAuth.update.coupon.update}}\n" +
            "-js>\n"
    /**
     * Only appliedFiltersCourses is changed; the coupon is looked up by $code.
     */
    private var updateCouponFiltersQuery = "mutation (\$token: String!, \$code : String, \$appliedFiltersCourses: [FilterSelectionProjection]) {\n" +
            "  mutationWithAuth(token: \$token) {\n" +
            "      update {\n" +
            "      coupon(code: \$code){\n" +
            "      update(appliedFiltersCourses: \$appliedFiltersCourses) {\n" +
            "        name\n" +
            "        id\n" +
            "        code\n" +
            "        org {\n" +
            "          id\n" +
            "          name\n" +
            "        }\n" +
            "        createdBy {\n" +
            "          name\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}}\n" +
            "mapper<safejs-\n" +
            "if(!data.mutationWithAuth.update || !data.mutationWithAuth.update.coupon){\n" +
            "  return {data:{coupon:null}}\n" +
            "}\n" +
            "return {data: {coupon: data.mutationWithAuth.update.coupon.update}}\n" +
            "-js>\n"


    /**
     * Paging state: offset grows by limit after each full page, so three full pages give offset
     * 60.
     */
    private var limit: Int = 20
    /**
     * Starts true and turns false only after a page shorter than limit arrives; resetOffset sets
     * it back to true.
     */
    private var hasMoreCourses: Boolean = true
    /**
     * True from the start of fetchCourses until one of its callbacks clears it.
     */
    private var loadingCourses: Boolean = false
    /**
     * Advances by limit only when a full page arrives, and returns to 0 on a refresh.
     */
    private var offset: Int = 0

    /**
     * isUpdate picks the update mutation, which targets the coupon whose code is model.code.
     */
    override fun createCoupon(model: CouponCreateModel?, isUpdate: Boolean) {
        // The body is built before subscribing, so the token and the model are read at call time.
        compositeDisposable.add(dataManager.graphQlMutation(buildCouponMutation(model, isUpdate))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // Both create and update replies go through onCreateCouponResponse, so an
                    // update made here also ends in showCoupon, not showUpdatedCoupon.
                    onCreateCouponResponse(it)
                }, {
                    onCreateCouponError(it)
                })
        )
    }

    /**
     * The request body has the form {"query": …, "variables": …}.
     */
    private fun buildCouponMutation(model: CouponCreateModel?, isUpdate: Boolean): JsonObject {
        val jsonObject = JsonObject()
        if (isUpdate){
            // The update text declares code as a nullable String, while the create text declares
            // it String!.
            jsonObject.addProperty("query",updateCouponQuery)
        }else{
            jsonObject.addProperty("query",createCouponQuery)
        }
        val variables = buildCouponVariables(model)
        jsonObject.add("variables", variables)
        return jsonObject
    }

    /**
     * Gson stores a null value as JSON null. With a null model, every field except token is sent
     * as null.
     */
    private fun buildCouponVariables(model: CouponCreateModel?): JsonObject? {
        val variablesJsonObject = JsonObject()
        // The token is read from dataManager each time a body is built.
        variablesJsonObject.addProperty("token", dataManager.accessToken)
        // Both mutations declare discountType, amount, startDateTime, endDateTime, name,
        // couponType, the two isApplicable flags, isVisible and isActive as non-null, so under
        // GraphQL's rules a null in any of them is rejected. creditMode, maxAmount, the two limits
        // and minimumCartValueAllowed may be null.
        variablesJsonObject.addProperty("discountType", model?.discountType)
        variablesJsonObject.addProperty("creditMode", model?.creditMode)
        variablesJsonObject.addProperty("amount", model?.amount)
        variablesJsonObject.addProperty("maxAmount", model?.maxAmount)
        variablesJsonObject.addProperty("startDateTime", model?.startDateTime)
        variablesJsonObject.addProperty("endDateTime", model?.endDateTime)
        variablesJsonObject.addProperty("minimumCartValueAllowed", model?.minimumCartValueAllowed)
        variablesJsonObject.addProperty("name", model?.name)
        // For create this is the new coupon's code. For update it is the key that finds the coupon
        // to change.
        variablesJsonObject.addProperty("code", model?.code)
        variablesJsonObject.addProperty("couponType", model?.couponType)
        variablesJsonObject.addProperty("isApplicableToAllCourses", model?.isApplicableToAllCourses)
        variablesJsonObject.addProperty("isApplicableToAllStudents", model?.isApplicableToAllStudents)
        variablesJsonObject.addProperty("totalLimit", model?.totalLimit)
        variablesJsonObject.addProperty("userLimit",  model?.userLimit)
        variablesJsonObject.addProperty("isVisible", model?.isVisible)
        // add takes the JsonElement as it is, and a null model or field sends JSON null.
        variablesJsonObject.add("appliedFiltersCourses", model?.appliedFiltersCourses)
        // appliedFiltersUsers is always sent as JSON null.
        variablesJsonObject.add("appliedFiltersUsers", null)
        variablesJsonObject.addProperty("isActive", model?.isActive)

        return variablesJsonObject
    }

    override fun updateCouponFilters(coursesProjectionArray: JsonArray, couponCode: String) {
        // Replies and errors go to their own update handlers, so this path ends in
        // showUpdatedCoupon.
        compositeDisposable.add(
                dataManager.graphQlMutation(buildUpdateCouponFiltersRequest(coursesProjectionArray, couponCode))
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe({
                            onUpdateCouponResponse(it)
                        }, {
                            onUpdateCouponError(it)
                        })
        )
    }

    private fun buildUpdateCouponFiltersRequest(coursesProjectionArray: JsonArray?, couponCode: String): JsonObject {
        val jsonObject = JsonObject()
        // Only the filter mutation text is used here, never the full update.
        jsonObject.addProperty("query", updateCouponFiltersQuery)
        val variables = JsonObject()
        variables.addProperty("token", dataManager.accessToken)
        variables.addProperty("code", couponCode)
        variables.add("appliedFiltersCourses", coursesProjectionArray)
        jsonObject.add("variables", variables)
        return jsonObject
    }

    /**
     * When errors is non-null, only the first message is shown. A null model has no errors, so
     * showCoupon receives null.
     */
    private fun onCreateCouponResponse(model: CouponBaseModel?) {
        model?.errors?.let {
            mvpView?.onError(it[0].message)
        } ?: run {
            mvpView?.showCoupon(model)
        }
    }

    /**
     * The throwable is ignored; the user sees only a generic message.
     */
    private fun onCreateCouponError(throwable: Throwable) {
        mvpView?.onError("Something went wrong!!")
    }

    /**
     * Same rule as the create response: show the first error, else pass the model, possibly null,
     * to showUpdatedCoupon.
     */
    private fun onUpdateCouponResponse(model: CouponBaseModel?) {
        model?.errors?.let {
            mvpView?.onError(it[0].message)
        } ?: run {
            mvpView?.showUpdatedCoupon(model)
        }
    }

    private fun onUpdateCouponError(throwable: Throwable) {
        // Failures of the filter-only update end in the same generic message as create.
        mvpView?.onError("Something went wrong!!")
    }

    /**
     * Allows paging to run again from the first page.
     */
    private fun resetOffset() {
        // Called only from fetchCourses when isRefresh is true.
        offset = 0
        setHasMoreCourses(true)
    }

    /**
     * The view is checked before the request and again in each callback, because the reply can
     * arrive after detach.
     */
    override fun fetchGenericFilters(type: Int) {
        // With no view attached, nothing is sent and the loader is never shown.
        if (!isViewAttached) {
            return;
        }
        mvpView?.showLoading()
        // The filter set is requested by the fixed key storeSortAndFilter together with the
        // caller's type.
        compositeDisposable.add(dataManager.getGenericFilters(dataManager.accessToken, "storeSortAndFilter", type)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached) {
                        return@subscribe;
                    }
                    mvpView?.showGenericFilters(it)
                    // The loader is hidden after the filters are shown; the failure path hides it
                    // too.
                    mvpView?.hideLoading()
                }, { throwable: Throwable ->
                    if (!isViewAttached) {
                        return@subscribe;
                    }
                    // On failure only the loader changes, and no message reaches the view.
                    mvpView?.hideLoading()
                    if (throwable is RetrofitException) {
                        throwable
                    }
                }))
    }

    /**
     * A refresh resets paging first, so the request starts at offset 0. Otherwise it continues
     * from the offset left by the last full page.
     */
    override fun fetchCourses(isRefresh: Boolean, search: String?, filters: HashMap<String, String>?, sortMap: HashMap<String, String>?, extraFilters: HashMap<String, String>?) {
        // With a detached view there is no request, and loadingCourses stays as it was.
        if (!isViewAttached) return
        mvpView?.showLoading()
        // Set before the request goes out and cleared in both callbacks, so isLoadingCourses
        // reports a page on its way.
        setLoadingCourses(true)
        if (isRefresh) {
            resetOffset()
        }
        // This mutates the caller's sortMap, adding the default sortId only when the caller gave
        // none.
        sortMap?.run {
            if (!containsKey("sortId")) {
                this["sortId"] = "[18]"
            }
        }
        // Fresh maps are made on each call. filters is copied into params, so unlike sortMap, the
        // caller's filters map is not changed.
        val sortParams = HashMap<String, String>()
        val params = HashMap<String, String>()
        // With null filters, params holds only the two fixed keys.
        filters?.entries?.forEach {
            params[it.key] = it.value
        }
        // These fixed values overwrite any same-named keys copied from filters.
        params["tabCategoryId"] = "1"
        params["filterId"] = ""

        // Any sort key also present in params is dropped from params, so it is sent only as a sort
        // parameter. The removal is skipped when filters is null.
        sortMap?.entries?.forEach {
            // Worked case: filters {a: 1, b: 2} and sortMap {b: 3} leave params with a plus the
            // two fixed keys, and sortParams with b: 3 and the default sortId.
            filters?.run {
                if (params.containsKey(it.key)) {
                    params.remove(it.key)
                }
            }
            // The default sortId added above lands here too, so sortParams is never empty when
            // sortMap is non-null.
            sortParams[it.key] = it.value
        }


            // offset is read now but moves only when a reply arrives, so a second call made while
            // loadingCourses is true asks for the same page again. subscribeOn applies wherever it
            // sits in the chain, so the request still runs on io and the reply is observed on ui.
            compositeDisposable.add(
                dataManager.getCourses(
                    dataManager.accessToken,
                    offset,
                    limit,
                    when {
                        // An empty search, or the literal text "null" in any letter case, is sent
                        // as null.
                        TextUtils.isEmpty(search) || search.equals("null", true) -> null
                        else -> search
                    },
                    params,
                    sortParams
                )
                    .observeOn(schedulerProvider.ui())
                    .subscribeOn(schedulerProvider.io())
                    .subscribe({ response ->
                        if (!isViewAttached)
                            // A reply that arrives after detach is dropped here, before any paging
                            // field changes.
                            return@subscribe;
                        mvpView?.hideLoading()
                        // Cleared before the paging check, so isLoadingCourses is already false
                        // when showCourses runs.
                        setLoadingCourses(false)
                        // A page shorter than limit ends paging. With limit 20, a page of 20 moves
                        // offset 0→20, and a later page of 7 sets hasMoreCourses false without
                        // moving offset. A null course list leaves both unchanged.
                        response.courseList.courses?.let {
                            if (it.size < limit)
                                setHasMoreCourses(false)
                            else {
                                setHasMoreCourses(true)
                                offset += limit
                            }
                        }
                        // isRefresh is passed on so the view can tell a fresh list from a
                        // following page.
                        mvpView?.showCourses(isRefresh, response)
                    }, { t: Throwable ->
                        setLoadingCourses(false)
                        // The flag is cleared even after detach. offset and hasMoreCourses stay
                        // the same, so the next call asks for the same page.
                        if (!isViewAttached) {
                            return@subscribe;
                        }
                        // A failed page shows no message; only the loader is hidden.
                        mvpView?.hideLoading()
                    })
            )

    }

    override fun hasMoreCourses(): Boolean = hasMoreCourses

    /**
     * These setters are public on this class but are not part of the presenter interface.
     */
    fun setHasMoreCourses(hasMoreCourses: Boolean) {
        this.hasMoreCourses = hasMoreCourses
    }


    override fun isLoadingCourses(): Boolean = loadingCourses

    fun setLoadingCourses(loadingCourses: Boolean) {
        this.loadingCourses = loadingCourses
    }
}
