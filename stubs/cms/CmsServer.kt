// Stand-in for the Zabaan CMS backend, which can't be had here: a small working replacement on
// okhttp's MockWebServer, on loopback only. It pairs by the code the CMS would show, issues
// tokens and keeps each screen uploaded with one of them.
package cms

import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class CmsServer(private val pairingCode: String) {

    class Upload(
        val token: String,
        val metadataJson: String,
        val screenshotName: String,
        val screenshot: ByteArray,
        val identifier: String,
        val version: String
    )

    private val server = MockWebServer()
    private val tokens = CopyOnWriteArrayList<String>()
    val uploads = CopyOnWriteArrayList<Upload>()

    /** Starts on a free loopback port and returns the base URL to point the SDK at. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl ?: return error(400, "Bad request")
                return when {
                    request.method == "GET" && url.encodedPath == "/api/v1/publisher/token" ->
                        token(url.queryParameter("code"))
                    request.method == "POST" && url.encodedPath == "/api/v1/publisher/" ->
                        upload(request)
                    else -> error(404, "Not found")
                }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    fun shutdown() = server.shutdown()

    private fun token(code: String?): MockResponse {
        if (code != pairingCode) return error(404, "Unknown code")
        val token = UUID.randomUUID().toString()
        tokens.add(token)
        return json(200, """{"accessToken": "$token"}""")
    }

    private fun upload(request: RecordedRequest): MockResponse {
        val token = request.getHeader("Authorization")
            ?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
        if (token == null || token !in tokens) return error(401, "Unauthorized")
        val boundary = request.getHeader("Content-Type")?.toMediaType()?.parameter("boundary")
            ?: return error(400, "Not multipart")
        val fields = mutableMapOf<String, String>()
        var screenshot: Pair<String, ByteArray>? = null
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                if (name == "screenshot" && fileName != null) {
                    screenshot = fileName to part.body.readByteArray()
                } else if (name != null) {
                    fields[name] = part.body.readUtf8()
                }
            }
        }
        val metadata = fields["metadata_json"]
        val identifier = fields["identifier"]
        val version = fields["version"]
        val image = screenshot
        if (metadata == null || identifier == null || version == null || image == null) {
            return error(400, "Missing part")
        }
        uploads.add(Upload(token, metadata, image.first, image.second, identifier, version))
        return json(200, """{"msg": "Screen $identifier saved"}""")
    }

    private fun error(status: Int, message: String) = json(status, """{"error": "$message"}""")

    private fun json(status: Int, body: String) = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json")
        .setBody(body)
}
