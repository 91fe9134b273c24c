/*
 * One GET for a page of the org's students. orgId, studentsWise, limit and offset are Ints and are
 * always sent, while filter, batchStatus and search are left out when null.
 */
package co.valmera.app.data.network

import co.valmera.app.data.model.studentlist.OrgStudentListModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * The org's students (ApiService has no such call); served on the QL client.
 */
interface StudentsApi {

    @GET("v2/org/students")
    fun getStudentList(
            @Header("x-access-token") token: String?,
            @Query("orgId") orgId: Int,
            @Query("filter") filter: String?,
            @Query("studentsWise") studentsWise: Int,
            @Query("batchStatus") batchStatus: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("search") search: String?
    ): Observable<OrgStudentListModel>
}
