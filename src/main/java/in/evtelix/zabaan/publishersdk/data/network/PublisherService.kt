/*
 * Declares the Retrofit calls for the publisher API. A GET exchanges a code query parameter for an
 * Authentication. A multipart POST sends a view node, screenshot, screen name and version under an
 * Authorization header, and gets back an Acknowledgement. Both calls suspend, and both wrap their
 * result in sandwich's ApiResponse.
 */
package `in`.evtelix.zabaan.publishersdk.data.network

import com.skydoves.sandwich.ApiResponse
import `in`.evtelix.zabaan.publishersdk.model.Acknowledgement
import `in`.evtelix.zabaan.publishersdk.model.Authentication
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface PublisherService {

    @GET("/api/v1/publisher/token")
    suspend fun getToken(@Query("code") code: String): ApiResponse<Authentication>

    @Multipart
    @POST("/api/v1/publisher/")
    suspend fun screenDetails(
        @Header("Authorization") token: String,
        @Part viewNode: MultipartBody.Part,
        @Part screenshot: MultipartBody.Part,
        @Part screenName: MultipartBody.Part,
        @Part version: MultipartBody.Part
    ): ApiResponse<Acknowledgement>

}
