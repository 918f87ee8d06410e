/*
 * Exchanges a code for an access token, then uploads screenshots with their layout metadata
 * through PublisherService. getToken stores the token as a "Bearer" header value, publishes
 * availability through isTokenAvailable and reports the outcome to onComplete. publishScreenshot
 * reads that stored token, so getToken should succeed first.
 */
package `in`.evtelix.zabaan.publishersdk.data

import com.skydoves.sandwich.message
import com.skydoves.sandwich.suspendOnError
import com.skydoves.sandwich.suspendOnException
import com.skydoves.sandwich.suspendOnFailure
import com.skydoves.sandwich.suspendOnSuccess
import com.squareup.moshi.Moshi
import `in`.evtelix.zabaan.publishersdk.data.network.PublisherService
import `in`.evtelix.zabaan.publishersdk.model.ViewNode
import `in`.evtelix.zabaan.publishersdk.model.ViewNodeJsonAdapter
import `in`.evtelix.zabaan.publishersdk.util.Logger
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

internal class PublisherRepository(
  private val publisher: PublisherService,
  private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

  /**
   * Written only on a successful token response. A later failed call lowers the flag but keeps the
   * previous value.
   */
  private var token: String = ""
  private val _isTokenAvailable = MutableStateFlow(false)
  /**
   * A read-only view, so collectors can wait for a token without being able to set it.
   */
  val isTokenAvailable = _isTokenAvailable.asStateFlow()
  suspend fun getToken(
    code: String,
    onComplete: suspend (Boolean) -> Unit
  ) = withContext(dispatcher) {

    // Sandwich runs exactly one of these three handlers for a response, so onComplete is called
    // once, with true or false.
    publisher.getToken(code).also { response ->
        response.suspendOnSuccess {
          token = "Bearer ${data.accessToken}"
          _isTokenAvailable.value = true
          onComplete(true)
        }
        response.suspendOnError {
          Logger.error(errorBody.toString())
          _isTokenAvailable.value = false
          onComplete(false)
        }
        response.suspendOnException {
          Logger.error(message())
          _isTokenAvailable.value = false
          onComplete(false)
        }
      }

  }

  /**
   * Runs on the caller's context, unlike getToken, which switches to the dispatcher. Sends a
   * multipart form with the metadata_json, screenshot, identifier and version fields.
   */
  suspend fun publishScreenshot(viewNode: ViewNode, screenshotName: String, file: File) {
    val imagePart: MultipartBody.Part = MultipartBody.Part.createFormData(
      "screenshot", "$screenshotName.jpeg", file.asRequestBody("image/jpeg".toMediaType())
    )

    val moshi = Moshi.Builder().build()
    val jsonAdapter = ViewNodeJsonAdapter(moshi)
    val metaData = jsonAdapter.toJson(viewNode)
    val metadataPart = MultipartBody.Part.createFormData("metadata_json", metaData)
    val identifierPart: MultipartBody.Part = MultipartBody.Part.createFormData("identifier", screenshotName)
    val versionPart: MultipartBody.Part = MultipartBody.Part.createFormData("version", "1")
    Logger.error(metaData)
    // Failure covers both error and exception, so either outcome is also logged by the failure
    // handler.
    publisher.screenDetails(token, metadataPart, imagePart, identifierPart, versionPart).also {
      it.suspendOnSuccess { Logger.verbose(data.msg) }
      it.suspendOnError { Logger.error(errorBody?.string() ?: "Error") }
      it.suspendOnException { Logger.error(message()) }
      it.suspendOnFailure { Logger.error(toString()) }
    }

  }

}
