/*
 * Lists an organisation's students page by page for coupon targeting, and sends coupon create and
 * update mutations. onCouponCreateResult builds a GraphQL body from the filters, the search text
 * and the shared offset and limit. It sends the body on the io scheduler and handles the reply on
 * the ui scheduler in handleStudentsResponse, which updates the paging state and passes the page
 * to the view. offset, hasMore and loading are shared across calls and exposed through canSubmit
 * and isSubmitting. Passing reset restarts the list from offset 0. showStudentList loads filter
 * options, and onCouponCreated and onDataResponse send mutations whose replies reach the view as a
 * result or a first error.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import android.util.Log
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class StudentSelectionPresenter <V : StudentSelectionMvpView>
@Inject
    constructor (
        dataManager: DataManager,
        schedulerProvider: SchedulerProvider,
        compositeDisposable: CompositeDisposable
    ) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    StudentSelectionView<V> {

    /**
     * Start index of the next student page; it grows by limit after each full page, and
     * resetPagination sets it back to 0.
     */
    private  var offset = 0
    /**
     * Set when a student request starts and cleared when its reply or failure arrives. It is read
     * through isSubmitting.
     */
    private var loading = false

    /**
     * Each student carries at most 10 batch names and 20 course names. The trailing mapper block
     * reshapes the reply to {data: {list, studentsCount}}, which matches the fields of
     * StudentListData, and yields an empty list when withAuth is missing.
     */
    private val studentsQuery = "query (\$token: String!, \$limit: Int!, \$offset: Int! ,\$sortKey:String!,\$search:String,\$courses:[String], \$batches:[String], \$appDownloads:EnumAppDownloadsType) " +
            "{\n withAuth(token: \$token) {\n" +
            "user {org {students(limit:\$limit, offset:\$offset , sortKey:\$sortKey ,search:\$search, batches:\$batches, courses:\$courses, appDownloads:\$appDownloads) {\n" +
            "user {\n" +
            "name\n mobile\n" +
            "imageUrl\n" +
            "id\n }\n" +
            "batches(limit:10, offset: 0){\n" +
            "name\n}\n" +
            "myCourses(limit:20, offset:0){\n" +
            "name\n}" +
            "}}}}}" +
            "\n" +
            "mapper<safejs-  \n" +
            "if(!data.withAuth){ \n" +
            "return {data: {list:[]}}}\n" +
            "return {data: {list: data.withAuth.user.org.students, studentsCount: data.studentsCount}}-js>\n"

    /**
     * Create mutation, where code is required. The mapper returns the created coupon, or a null
     * coupon when fabricate is missing.
     */
    private val createCouponMutation = "mutation (\$token: String!, \$name: String!, \$code: String!, \$startDateTime: String!, \$endDateTime: String!, \$amount: Float!, \$maxAmount: Float, \$couponType: EnumCouponType!, \$discountType: EnumCouponDiscountType!, \$creditMode: EnumCreditModeType, \$totalLimit: Int, \$userLimit: Int, \$minimumCartValueAllowed: Float, \$isApplicableToAllCourses: Boolean!, \$isApplicableToAllStudents: Boolean!, \$courseIds: [String], \$userIds: [String], \$appliedFiltersCourses: [FilterSelectionProjection], \$appliedFiltersUsers: [FilterSelectionProjection], \$isVisible: Boolean!, \$isActive: Boolean!) {\n" +
            "  mutationWithAuth(token: \$token) {\n" +
            "    fabricate {\n" +
            "      coupon(name: \$name, code: \$code, startDateTime: \$startDateTime, endDateTime: \$endDateTime, amount: \$amount, maxAmount: \$maxAmount, couponType: \$couponType, discountType: \$discountType, creditMode: \$creditMode, totalLimit: \$totalLimit, userLimit: \$userLimit, minimumCartValueAllowed: \$minimumCartValueAllowed, courseIds: \$courseIds, isApplicableToAllCourses: \$isApplicableToAllCourses, isApplicableToAllStudents: \$isApplicableToAllStudents, userIds: \$userIds, appliedFiltersUsers: \$appliedFiltersUsers, appliedFiltersCourses: \$appliedFiltersCourses, isVisible: \$isVisible, isActive: \$isActive) {\n" +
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
            "}\n" +
            "mapper<safejs-\n" +
            "if(!data.mutationWithAuth.fabricate){\n" +
            "  return {data:{coupon:null}}\n" +
            "}\n" +
            "return {data: {coupon: data.mutationWithAuth.fabricate.coupon}}\n" +
            "-js>\n"

    /**
     * Update mutation, where the coupon is looked up by code, which is optional in this signature.
     * It declares the same variables as the create mutation, so buildCouponVariables serves both.
     * The mapper returns the updated coupon, or null when the update or coupon node is missing.
     */
    private val updateCouponMutation = "mutation (\$token: String!, \$code : String, \$name: String!, \$startDateTime: String!, \$endDateTime: String!, \$amount: Float!, \$maxAmount: Float, \$couponType: EnumCouponType!, \$discountType: EnumCouponDiscountType!, \$creditMode: EnumCreditModeType, \$totalLimit: Int, \$userLimit: Int, \$minimumCartValueAllowed: Float, \$isApplicableToAllCourses: Boolean!, \$isApplicableToAllStudents: Boolean!, \$courseIds: [String], \$userIds: [String], \$appliedFiltersCourses: [FilterSelectionProjection], \$appliedFiltersUsers: [FilterSelectionProjection], \$isVisible: Boolean!, \$isActive: Boolean!) {\n" +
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
     * Narrow update that changes only appliedFiltersUsers on the coupon with the given code;
     * onDataResponse uses it.
     */
    private val updateCouponFiltersMutation = "mutation (\$token: String!, \$code : String, \$appliedFiltersUsers: [FilterSelectionProjection]) {\n" +
            "  mutationWithAuth(token: \$token) {\n" +
            "      update {\n" +
            "      coupon(code: \$code){\n" +
            "      update(appliedFiltersUsers: \$appliedFiltersUsers) {\n" +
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
     * Page size sent as the limit variable and compared with each page's length to decide whether
     * more pages exist.
     */
    private var limit = 20
    /**
     * Stays true until a page comes back shorter than limit; resetPagination sets it true again.
     */
    private var hasMore = true

    /**
     * Loads one page of students. With reset true it starts again at offset 0; otherwise it asks
     * for the page after the last full one. With no view attached nothing is sent, and loading
     * keeps its value.
     */
    override fun onCouponCreateResult(reset: Boolean, search: String?, filters: HashMap<String, String>?) {

        if (!isViewAttached) {
            return
        }

        view?.showLoading()
        loading = true

        // This must run before buildStudentsRequest, which reads offset when it builds the
        // variables.
        if (reset) {
            resetPagination()
        }

        compositeDisposable.add(dataManager.graphQlQuery(
            buildStudentsRequest(
                filters,
                studentsQuery,
                search
            )
        )
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                handleStudentsResponse(reset, it)
            }, {
                handleError(it)
            }))
    }

    /**
     * Example with limit 20: a first page of 20 moves offset to 20 and keeps hasMore true. A
     * second page of 7 then sets hasMore false and leaves offset at 20.
     */
    private fun handleStudentsResponse(reset: Boolean, response: StudentListResponse?) {
        if (!isViewAttached) {
            return
        }
        getView()?.hideLoading()
        // Only the first error's message is shown. On this path hasMore and offset are left
        // untouched.
        response?.errors?.let {
            getView()?.onError(it[0].message)
            loading = false
        } ?: run {
            loading = false
            // A null response or a null list clears loading without calling onStudentsLoaded.
            response?.studentData?.list?.let { list ->
                when {
                    // A short page ends the list, and so does an empty one.
                    list.size < limit -> {
                        hasMore = false
                    }
                    else -> {
                        hasMore = true
                        offset += limit
                    }
                }

                // The whole response is passed on, not just the list, together with the reset
                // flag.
                getView().onStudentsLoaded(reset, response)
            }
        }
    }

    /**
     * Ends the load and hides the loading view; hasMore and offset stay unchanged.
     */
    private fun handleError(throwable: Throwable) {
        // Cleared before the attachment check, so it resets even when the view is gone.
        loading = false
        if (!isViewAttached) {
            return
        }
        getView()?.hideLoading()
    }

    // Turns a bracketed, comma-separated id list into a JSON array of strings
    private fun parseIdList(idList: String?): JsonArray {
        val jsonArray = JsonArray()
        if(!idList.isNullOrEmpty()) {
            val idIntArray = idList.substring(1, idList.length - 1).split(",")
            for (id in idIntArray) {
                jsonArray.add(id)
            }
        }
        return jsonArray
    }

    /**
     * Wraps the query text and its variables into the {query, variables} body that graphQlQuery
     * receives.
     */
    private fun buildStudentsRequest(filters : HashMap<String, String>?, query: String, search: String?): JsonObject {

        val queryObject = JsonObject()
        queryObject.addProperty("query", query)
        queryObject.add("variables", buildStudentsVariables(filters, search))
        return queryObject
    }

    /**
     * Reads limit and offset at call time. Filter values come from the keys courseId, batchId and
     * appDownloadId, in the format parseIdList expects; a missing key gives an empty array.
     * sortKey is always created, and a null search is sent as JSON null.
     */
    private fun buildStudentsVariables(filters: HashMap<String, String>?, search: String?): JsonObject {
        val variablesObject = JsonObject()
        variablesObject.addProperty("token", dataManager.accessToken)
        variablesObject.addProperty("limit",limit)
        variablesObject.addProperty("offset", offset)

        // studentId is added only when isStudent() returns true.
        if (isStudent()) {
            variablesObject.addProperty("studentId", dataManager.userId.toString())
        }
        val courseIds = parseIdList(filters?.get("courseId"))
        val batchIds = parseIdList(filters?.get("batchId"))
        val appDownloadsList = parseIdList(filters?.get("appDownloadId"))

        val appDownloads = getAppDownloadType(appDownloadsList)

        // Always sent; with no appDownloadId filter it is APP_DOWNLOADS.
        variablesObject.addProperty("appDownloads", appDownloads)
        variablesObject.add("batches", batchIds)
        variablesObject.addProperty("sortKey", "created")
        variablesObject.addProperty("search", search)
        variablesObject.add("courses", courseIds)
        return variablesObject
    }

    // The last selected value decides; "2" means new app downloads
    private fun getAppDownloadType(appDownloadsList: JsonArray?): String {
        var str = "APP_DOWNLOADS"
        if(appDownloadsList != null) {
            for(a in appDownloadsList) {
                // Each element's toString is its quoted JSON form, so the substring strips the
                // quotes. ["1","2"] gives 2 and so NEW_APP_DOWNLOADS, while ["2","1"] and an empty
                // array give APP_DOWNLOADS.
                str = a.toString()
                str = str.substring(1, a.toString().length - 1)
            }
        }
        if(str == 2.toString()) {
            str = "NEW_APP_DOWNLOADS"
        } else {
            str = "APP_DOWNLOADS"
        }
        return str
    }

    /**
     * Only offset and hasMore restart; loading is left as it is.
     */
    private fun resetPagination() {
        offset = 0
        hasMore = true
    }

    /**
     * Loads the generic filter options for the "recommend" key. On success the view receives them
     * and loading is hidden; on failure handleError clears loading and hides the loading view.
     */
    override fun showStudentList() {
        if (!isViewAttached) {
            return
        }
        getView()?.showLoading()
        compositeDisposable.add(dataManager.getGenericFilters(dataManager.accessToken, "recommend")
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                handleFilters(it)
            }, {
                handleError(it)
            }))
    }

    private fun handleFilters(genericFiltersModel: GenericFiltersModel) {
        if (!isViewAttached) {
            return
        }
        getView()?.onGenericFiltersLoaded(genericFiltersModel)
        getView()?.hideLoading()
    }

    /**
     * Returns hasMore, which is false once a short page has arrived and until the next reset.
     */
    override fun canSubmit(): Boolean {
        return hasMore
    }

    /**
     * Returns loading, which is true from the start of a student request until its reply or
     * failure.
     */
    override fun isSubmitting(): Boolean {
        return loading
    }

    /**
     * Sets the paging state directly, outside the flow of handleStudentsResponse.
     */
    fun setHasMore(bool: Boolean){
        hasMore = bool
    }

    fun setLoading(bool: Boolean){
        loading = bool
    }

    /**
     * Sends either the create or the update mutation with the same variables. A reply goes to
     * handleCreateResponse and a failure to handleCreateError. This path makes no view attachment
     * check and changes no loading state.
     */
    override fun onCouponCreated(couponCreateModel: CouponCreateModel?, isUpdate: Boolean) {
        compositeDisposable.add(
            dataManager.graphQlMutation(buildCreateRequest(couponCreateModel, isUpdate))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    handleCreateResponse(it)
                }, {
                    handleCreateError(it)
                })
        )
    }

    // Errors are ignored here
    private fun handleCreateError(it: Throwable?) {

    }

    /**
     * If the reply has errors, only the first message is shown. Otherwise the whole reply, which
     * may be null, goes to onCouponCreated.
     */
    private fun handleCreateResponse(couponCreateResponse: CouponBaseModel?) {
        couponCreateResponse?.errors?.let {
            view?.onError(it[0].message)
        } ?: run {
            view.onCouponCreated(couponCreateResponse)
        }
    }

    /**
     * isUpdate only picks the mutation text; the variables are the same either way.
     */
    private fun buildCreateRequest(couponCreateModel: CouponCreateModel?, isUpdate: Boolean): JsonObject {
        val queryJson = JsonObject()
        if (isUpdate) {
            queryJson.addProperty("query", updateCouponMutation)
        } else {
            queryJson.addProperty("query", createCouponMutation)
        }

        queryJson.add("variables", buildCouponVariables(couponCreateModel))
        return queryJson
    }

    /**
     * A null model or a null field becomes a JSON null value, since Gson's addProperty stores null
     * as JsonNull. courseIds and userIds are never set here, so they are absent from the
     * variables.
     */
    private fun buildCouponVariables(couponCreateModel: CouponCreateModel?): JsonObject {
        val variablesJson = JsonObject()
        variablesJson.addProperty("token", dataManager.accessToken)
        variablesJson.addProperty("discountType", couponCreateModel?.discountType)
        variablesJson.addProperty("creditMode", couponCreateModel?.creditMode)
        variablesJson.addProperty("amount", couponCreateModel?.amount)
        variablesJson.addProperty("maxAmount", couponCreateModel?.maxAmount)
        variablesJson.addProperty("startDateTime", couponCreateModel?.startDateTime)
        variablesJson.addProperty("endDateTime", couponCreateModel?.endDateTime)
        variablesJson.addProperty("minimumCartValueAllowed", couponCreateModel?.minimumCartValueAllowed)
        variablesJson.addProperty("name", couponCreateModel?.name)
        variablesJson.addProperty("code", couponCreateModel?.code)
        variablesJson.addProperty("couponType", couponCreateModel?.couponType)
        variablesJson.addProperty("isApplicableToAllCourses", couponCreateModel?.isApplicableToAllCourses)
        variablesJson.addProperty("isApplicableToAllStudents", couponCreateModel?.isApplicableToAllStudents)
        variablesJson.addProperty("totalLimit", couponCreateModel?.totalLimit)
        variablesJson.addProperty("userLimit", couponCreateModel?.userLimit)
        variablesJson.addProperty("isVisible", couponCreateModel?.isVisible)
        variablesJson.add("appliedFiltersCourses", couponCreateModel?.appliedFiltersCourses)
        variablesJson.add("appliedFiltersUsers", couponCreateModel?.appliedFiltersUsers)
        variablesJson.addProperty("isActive", couponCreateModel?.isActive)
        // The access token is left out of the log
        val loggedVariables = JsonObject()
        for ((key, value) in variablesJson.entrySet()) {
            if (key != "token") loggedVariables.add(key, value)
        }
        // Every other variable, including the coupon name and code, goes to the debug log.
        Log.d("COUPON_STUDENT", "variables: $loggedVariables")

        return variablesJson
    }

    /**
     * Replaces appliedFiltersUsers on the coupon with code couponCode, sending the caller's array
     * as it is. The reply is handled like a create reply but is reported through onCouponUpdated.
     */
    override fun onDataResponse(studentsProjectionArray: JsonArray, couponCode: String) {
        compositeDisposable.add(
            dataManager.graphQlMutation(buildUpdateRequest(studentsProjectionArray, couponCode))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    handleUpdateResponse(it)
                }, {
                    handleUpdateError(it)
                })
        )
    }

    // Errors are ignored here
    private fun handleUpdateError(it: Throwable?) {
    }

    /**
     * Works like handleCreateResponse, except that success goes to onCouponUpdated.
     */
    private fun handleUpdateResponse(couponCreateResponse: CouponBaseModel?) {
        couponCreateResponse?.errors?.let {
            view?.onError(it[0].message)
        } ?: run {
            view.onCouponUpdated(couponCreateResponse)
        }
    }

    /**
     * Builds the body for updateCouponFiltersMutation; coupon holds the coupon code sent as the
     * code variable.
     */
    private fun buildUpdateRequest(studentsProjectionArray: JsonArray, coupon: String): JsonObject {
        val queryJson = JsonObject()
        queryJson.addProperty("query", updateCouponFiltersMutation)
        val variables = JsonObject()
        variables.addProperty("token", dataManager.accessToken)
        variables.addProperty("code", coupon)
        variables.add("appliedFiltersUsers", studentsProjectionArray)
        queryJson.add("variables", variables)
        return queryJson
    }
}
