/*
 * Sends GraphQL requests for one coupon code and routes each reply to the view. Each public method
 * builds a JSON body from a query document and a variables object, then passes it to the matching
 * DataManager call. The variables object holds the current access token and the code. Each call
 * runs on the io scheduler, and its result is observed on the ui scheduler. A reply with errors
 * goes to onError with its first message. Any other reply, even a null one, reaches
 * showCouponDetails, showStatusResult or showUpdateResult. Every subscription is added to the
 * shared CompositeDisposable.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The constructor arguments go straight to BasePresenter, and the methods below reach them through
 * getDataManager, getSchedulerProvider and getCompositeDisposable.
 */
class CouponDetailsPresenterImpl<V : CouponDetailsView> @Inject constructor(dataManager: DataManager, schedulerProvider: Schedulers.SchedulerProvider, compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CouponDetailsPresenter<V> {

    // GraphQL documents; the part after "mapper<safejs-" is a JS mapper applied to the response
    private var deleteCouponQuery = "mutation(\$token: String!,\$code: String! ){\n" +
            "  mutationWithAuth(token:\$token){\n" +
            "    update{\n" +
            "      coupon(code:\$code){\n" +
            "        deleteCoupon\n" +
            "        \n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}\nmapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon : null ;\n" +
            "-js> "
    /**
     * Sets isActive on the coupon and selects only its id. The mapper replaces data with the
     * coupon's update node, or with null when the coupon node is missing.
     */
    private var updateActiveQuery = "mutation(\$token: String!,\$code: String!,\$isActive : Boolean){\n" +
            "  mutationWithAuth(token:\$token){\n" +
            "    update{\n" +
            "      coupon(code:\$code){\n" +
            "       update(isActive:\$isActive){\n" +
            "        id\n" +
            "      }\n" +
            "        \n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}\nmapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.update : null ;\n" +
            "-js> "
    /**
     * Has the same shape as the isActive mutation but takes an Int totalLimit. A null limit
     * arrives as a JSON null variable.
     */
    private var updateTotalLimitQuery = "mutation (\$token: String!,\$code: String!,\$totalLimit:Int,){\n" +
            "  mutationWithAuth(token: \$token) {\n" +
            "    update{\n" +
            "      coupon(code:\$code) {\n" +
            "        update(totalLimit:\$totalLimit){\n" +
            "          id\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}\nmapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.update : null ;\n" +
            "-js> "
    /**
     * Matches the total-limit mutation except that the argument is userLimit.
     */
    private var updateUserLimitQuery = "mutation (\$token: String!,\$code: String!,\$userLimit:Int,){\n" +
            "  mutationWithAuth(token: \$token) {\n" +
            "    update{\n" +
            "      coupon(code:\$code) {\n" +
            "        update(userLimit:\$userLimit){\n" +
            "          id\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}\nmapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.update : null ;\n" +
            "-js> "
    /**
     * Takes a Float for minimumCartValueAllowed and reduces the reply the same way as the other
     * update mutations.
     */
    private var updateMinimumCartValueQuery = "mutation (\$token: String!,\$code: String!,\$minimumCartValueAllowed:Float,){\n" +
            "  mutationWithAuth(token: \$token) {\n" +
            "    update{\n" +
            "      coupon(code:\$code) {\n" +
            "        update(minimumCartValueAllowed:\$minimumCartValueAllowed){\n" +
            "          id\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}\nmapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.update : null ;\n" +
            "-js> "

    /**
     * Reads the coupon's fields, its settled redeem count and its creator. When the coupon exists,
     * the mapper replaces data with couponUsed applied to it and copies amount and discountType
     * into amount and type. It sets createdBy to "Created by " plus the creator's name, adding "
     * (Self)" when the creator id equals data.withAuth.user.id. For example, a creator named Tutor
     * who matches the user gives "Created by Tutor (Self)". When the coupon is absent, data
     * becomes null.
     */
    private var couponDetailsQuery = "query (\$token: String!,\$code : String) {\n" +
            "  withAuth(token: \$token) {\n" +
            "    user{\n" +
            "      coupon(code:\$code){\n" +
            "          code\n" +
            "          amount\n" +
            "          discountType\n" +
            "          maxAmount\n" +
            "          couponType\n" +
            "          name\n" +
            "        totalLimit\n" +
            "        isActive\n" +
            "        userCount\n" +
            "        userLimit\n" +
            "        courseCount\n" +
            "        minimumCartValueAllowed\n" +
            "        startDateTime\n" +
            "        endDateTime\n" +
            "        isExhausted\n" +
            "        isApplicableToAllCourses\n" +
            "        redeemCount(state: SETTLED)\n" +
            "        createdBy {\n" +
            "           id\n" +
            "           name\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}\n\n" +
            "\nmapper<safejs-\n" +
            "if (data.withAuth.user.coupon) {\n" +
            "const temp = data.withAuth.user.coupon;\n" +
            "  const postText = temp.createdBy.id === data.withAuth.user.id ? ' (Self)': '';\n" +
            "  data = couponUsed(data.withAuth.user.coupon);\n" +
            "  data.createdBy = \"Created by \" + temp.createdBy.name + postText ;\n" +
            "  data.amount = temp.amount;\n" +
            "  data.type = temp.discountType\n" +
            "; } else {\n" +
            "    data = null;\n" +
            "  }\n" +
            "-js>"
    /**
     * Deleting needs only the token and the code, so this shares buildTokenCodeVariables with the
     * details request.
     */
    private fun buildDeleteRequest(code: String): JsonObject {
        val request = JsonObject()
        request.addProperty("query", deleteCouponQuery)
        request.add("variables", buildTokenCodeVariables(code))
        return request
    }

    /**
     * isActive is nullable here, but updateActive passes a non-null Boolean.
     */
    private fun buildUpdateActiveRequest(code: String,isActive:Boolean?): JsonObject {
        val request = JsonObject()
        request.addProperty("query", updateActiveQuery)
        request.add("variables", buildActiveVariables(code,isActive))
        return request
    }

    private fun buildMinimumCartValueRequest(code: String,minCartValue:Float?): JsonObject {
        val request = JsonObject()
        request.addProperty("query", updateMinimumCartValueQuery)
        request.add("variables", buildMinimumCartValueVariables(code,minCartValue))
        return request
    }

    private fun buildUserLimitRequest(code: String,userLimit:Int?): JsonObject {
        val request = JsonObject()
        request.addProperty("query", updateUserLimitQuery)
        request.add("variables", buildUserLimitVariables(code,userLimit))
        return request
    }


    /**
     * Like the other builders, this pairs one query document with its own variables builder, so
     * the query text and the variable names must stay in step.
     */
    private fun buildTotalLimitRequest(code: String,totalLimit:Int?): JsonObject {
        val request = JsonObject()
        request.addProperty("query", updateTotalLimitQuery)
        request.add("variables", buildTotalLimitVariables(code,totalLimit))
        return request
    }

    private fun buildCouponDetailsRequest(code: String): JsonObject {
        val request = JsonObject()
        request.addProperty("query", couponDetailsQuery)
        request.add("variables", buildTokenCodeVariables(code))
        return request
    }

    /**
     * The token is read from DataManager each time a request is built, so every request carries
     * the token current at that moment.
     */
    private fun buildActiveVariables(code: String,isActive: Boolean?): JsonObject {
        val requestVariables = JsonObject()
        requestVariables.addProperty("token", getDataManager().getAccessToken())
        requestVariables.addProperty("code",code)
        // Gson's addProperty stores a null argument as JSON null, so the isActive key is present
        // even when the value is null.
        requestVariables.addProperty("isActive",isActive)
        return requestVariables
    }

    private fun buildMinimumCartValueVariables(code: String,minCartValue: Float?): JsonObject {
        val requestVariables = JsonObject()
        requestVariables.addProperty("token", getDataManager().getAccessToken())
        requestVariables.addProperty("code",code)
        // A null cart value is sent as an explicit JSON null rather than being left out.
        requestVariables.addProperty("minimumCartValueAllowed",minCartValue)
        return requestVariables
    }

    private fun buildUserLimitVariables(code: String,userLimit: Int?): JsonObject {
        val requestVariables = JsonObject()
        requestVariables.addProperty("token", getDataManager().getAccessToken())
        requestVariables.addProperty("code",code)
        requestVariables.addProperty("userLimit",userLimit)
        return requestVariables
    }

    private fun buildTotalLimitVariables(code: String,totalLimit: Int?): JsonObject {
        val requestVariables = JsonObject()
        requestVariables.addProperty("token", getDataManager().getAccessToken())
        requestVariables.addProperty("code",code)
        requestVariables.addProperty("totalLimit",totalLimit)
        return requestVariables
    }

    /**
     * Only token and code are set here; the detail and delete queries declare no other variables.
     */
    private fun buildTokenCodeVariables(code: String): JsonObject {
        val requestVariables = JsonObject()
        requestVariables.addProperty("token", getDataManager().getAccessToken())
        requestVariables.addProperty("code",code)
        return requestVariables
    }

    /**
     * The delete reply goes to showStatusResult with isDelete true and status false.
     */
    override fun deleteCoupon(promotionId: String) {
        getCompositeDisposable().add(getDataManager().deleteCoupon(buildDeleteRequest(promotionId))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    // errors go to the view as a message, otherwise the result is shown
                    it?.errors?.let { errors -> getView()?.onError(errors[0].message) }
                            ?: getView().showStatusResult(it,true,false)
                }, {}))
    }

    /**
     * The requested isActive value is sent back to the view as status, with isDelete false.
     */
    override fun updateActive(promotionId: String, isActive: Boolean) {
        getCompositeDisposable().add(getDataManager().updateCouponStatus(buildUpdateActiveRequest(promotionId,isActive))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    // If the reply or its errors list is null, the Elvis branch runs, so a null
                    // reply reaches the view as null. When errors exist, only the first message is
                    // shown.
                    it?.errors?.let { errors -> getView()?.onError(errors[0].message) }
                            ?: getView().showStatusResult(it,false,isActive)
                }, {}))
    }

    /**
     * The second argument to showUpdateResult tells the view which field changed: 0 for the
     * minimum cart value, 1 for the total limit and 2 for the user limit.
     */
    override fun updateMinimumCartValue( promotionId: String, value: Float?) {
        getCompositeDisposable().add(getDataManager().updateCouponMinimumCartValue(buildMinimumCartValueRequest(promotionId,value))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    // 0 marks a minimum-cart-value update.
                    it?.errors?.let { errors -> getView()?.onError(errors[0].message) }
                            ?: getView().showUpdateResult(it,0)
                }, {}))
    }

    /**
     * The value may be null and is then sent as a JSON null totalLimit.
     */
    override fun updateTotalLimit( promotionId: String, value: Int?) {
        getCompositeDisposable().add(getDataManager().updateCouponTotalLimit(buildTotalLimitRequest(promotionId,value))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    // 1 marks a total-limit update.
                    it?.errors?.let { errors -> getView()?.onError(errors[0].message) }
                            ?: getView().showUpdateResult(it,1)
                }, {}))
    }

    override fun updateUserLimit( promotionId: String, value: Int?) {
        getCompositeDisposable().add(getDataManager().updateCouponUserLimit(buildUserLimitRequest(promotionId,value))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    // 2 marks a user-limit update.
                    it?.errors?.let { errors -> getView()?.onError(errors[0].message) }
                            ?: getView().showUpdateResult(it,2)
                }, {}))
    }
    /**
     * promotionId is sent as the GraphQL code variable, like in every other request here.
     */
    override fun fetchCouponDetails(promotionId:String) {
        getCompositeDisposable().add(getDataManager().getCouponDetails(buildCouponDetailsRequest(promotionId))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    // Passes the first error message to onError; otherwise the reply goes to
                    // showCouponDetails, even when it is null.
                    it?.errors?.let { errors -> getView()?.onError(errors[0].message) }
                            ?: getView().showCouponDetails(it)
                }, {}))
    }
}
