/*
 * Declares the HTTP endpoints as suspend Retrofit calls. Backend calls return the ApiResponse
 * wrapper around their data, while the jisu list API calls return their own response types. Form
 * endpoints send fields; @Body endpoints send the object as JSON through the Gson converter that
 * ApiClient installs. @JvmSuppressWildcards keeps Map<String, Any> parameters free of Java
 * wildcards, which Retrofit rejects.
 */
package com.network.core

import com.jalnozo.jshfjksgpp.ApiResponse
import com.daltavo.bill.activity.bean.SingleBillBean
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.AccountBookList
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.HomeBillBean
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.StatisticsData
import com.zifuai.bean.AgreementItem
import com.zifuai.model.JieqiDetailResponse
import com.zifuai.model.JieqiListResponse
import com.zifuai.qowotwt.BrainsListResponse
import com.zifuai.bean.ConfigRequest
import com.zifuai.bean.ConfigResult
import com.zifuai.bean.FeedbackRequest
import com.zifuai.bean.LoginData
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/** The app's one service interface: ApiClient(1) serves the backend, ApiClient(2) the list/key API. */
@JvmSuppressWildcards
interface ApiService {

    /**
     * The header map goes out as extra request headers, alongside the token header that
     * ApiClient's interceptor adds.
     */
    @FormUrlEncoded
    @POST("user/sms")
    suspend fun sendSms(
        @HeaderMap header: Map<String, Any>,
        @Field("mobile") mobile: String,
        @Field("from") from: String
    ): ApiResponse<Any?>

    @FormUrlEncoded
    @POST("user/login")
    suspend fun login(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @HeaderMap header: Map<String, Any>
    ): ApiResponse<LoginData>

    @FormUrlEncoded
    @POST("user/token")
    suspend fun getToken(@FieldMap params: Map<String, Any?>, @Header("deviceId") deviceId: String): ApiResponse<LoginData>

    @FormUrlEncoded
    @POST("user/logout")
    suspend fun logout(@FieldMap params: MutableMap<String, Any>): ApiResponse<Any?>

    @GET("protocol/list")
    suspend fun getAgreementList(): ApiResponse<List<AgreementItem?>>

    /**
     * Sent as a JSON body, not as form fields.
     */
    @POST("config/version")
    suspend fun updateStatus(@Body request: ConfigRequest): ApiResponse<ConfigResult>

    /**
     * The bean is sent as JSON; the entry screen leaves its id null for a new bill.
     */
    @POST("bill/save")
    suspend fun saveBill(@Body bean: SingleBillBean): ApiResponse<Any?>

    @POST("bill/update")
    suspend fun updateBill(@Body bean: SingleBillBean): ApiResponse<Any?>

    /**
     * month goes as a form field together with booksType, where 1 is the standard ledger.
     */
    @FormUrlEncoded
    @POST("bill/month")
    suspend fun queryMonthBill(@Field("month") month: String, @Field("booksType") booksType: Int): ApiResponse<HomeBillBean>

    @FormUrlEncoded
    @POST("bill/statistics")
    suspend fun queryStatistics(@FieldMap params: Map<String, Any?>): ApiResponse<StatisticsData>

    @FormUrlEncoded
    @POST("bill/list")
    suspend fun queryBillList(@FieldMap params: Map<String, Any>): ApiResponse<List<HomeBillBean.UserAccountBook>?>

    @FormUrlEncoded
    @POST("bill/delete")
    suspend fun deleteUserAccountBook(@Field("id") id: Long): ApiResponse<Any?>

    @FormUrlEncoded
    @POST("bill/deleteDay")
    suspend fun deleteDailyBill(@Field("id") id: Long): ApiResponse<Any?>

    /**
     * Uploads all locally kept bills in one JSON body, shaped as AccountBookList.
     */
    @POST("bill/upload")
    suspend fun uploadAccountBooks(@Body bean: AccountBookList): ApiResponse<Any?>

    /** List API (ApiClient(2)): a page of brain teasers. */
    @FormUrlEncoded
    @POST("jisu/list")
    suspend fun queryList(@FieldMap params: Map<String, Any?>): BrainsListResponse

    /** List API (ApiClient(2)): this year's 24 solar terms. */
    @FormUrlEncoded
    @POST("jisu/jieqi")
    suspend fun getJieqiList(@Field("appkey") appkey: String): JieqiListResponse

    /** List API (ApiClient(2)): one solar term. */
    @FormUrlEncoded
    @POST("jisu/jieqidetail")
    suspend fun getJieqiDetail(@Field("appkey") appkey: String, @Field("jieqiid") jieqiid: Int): JieqiDetailResponse

    /**
     * The reply's data is a text, which FeedbackViewModel posts to its result.
     */
    @POST("feedback/save")
    suspend fun feedback(@Body request: FeedbackRequest): ApiResponse<String>
}
