/*
 * Declares the Retrofit calls to the clinic server. Every call posts to the same clinic_api path,
 * and each method's default action field tells the server which operation to run. All calls except
 * login send the session token. Most calls are form-encoded. Two of them send a Gson-serialised
 * JSON body instead. Callers reach these calls through the lazily built shared instance.
 */
package com.telmevio.clinic.net

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ClinicApi {

    @FormUrlEncoded @POST("clinic_api")
    suspend fun login(
        @Field("action") action: String = "login",
        @Field("username") username: String,
        @Field("password") password: String
    ): LoginResp

    @FormUrlEncoded @POST("clinic_api")
    suspend fun dashboard(
        @Field("action") action: String = "dashboard",
        @Field("token") token: String
    ): DashResp

    @FormUrlEncoded @POST("clinic_api")
    suspend fun patients(
        @Field("action") action: String = "patients",
        @Field("token") token: String,
        @Field("q") q: String,
        @Field("filter") filter: String,
        @Field("page") page: Int
    ): PatientsResp

    @FormUrlEncoded @POST("clinic_api")
    suspend fun patientDetail(
        @Field("action") action: String = "patient_detail",
        @Field("token") token: String,
        @Field("patient_id") patientId: Int
    ): DetailResp

    @FormUrlEncoded @POST("clinic_api")
    suspend fun lookups(
        @Field("action") action: String = "lookups",
        @Field("token") token: String
    ): LookupsResp

    @POST("clinic_api")
    suspend fun registerPatient(@Body req: RegisterReq): RegisterResp

    @POST("clinic_api")
    suspend fun uploadPrescription(@Body req: UploadPrescReq): UploadPrescResp

    /**
     * The amount is sent as the Double's string form, so 250 becomes the field value 250.0.
     */
    @FormUrlEncoded @POST("clinic_api")
    suspend fun collectPayment(
        @Field("action") action: String = "collect_payment",
        @Field("token") token: String,
        @Field("patient_id") patientId: Int,
        @Field("amount") amount: Double,
        @Field("method") method: String
    ): CollectResp

    @FormUrlEncoded @POST("clinic_api")
    suspend fun printToken(
        @Field("action") action: String = "print_token",
        @Field("token") token: String,
        @Field("patient_id") patientId: Int
    ): PrintTokenResp

    @FormUrlEncoded @POST("clinic_api")
    suspend fun logout(
        @Field("action") action: String = "logout",
        @Field("token") token: String
    ): BasicResp

    companion object {
        /**
         * The client is built on first access only. Kotlin's default lazy is synchronised, so
         * concurrent first callers share one client.
         */
        val instance: ClinicApi by lazy {
            // Reads and writes may each stall for up to five minutes before failing, so a
            // suspended call can take that long to throw.
            val http = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build()
            Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(http)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ClinicApi::class.java)
        }
    }
}
