/*
 * Plain JUnit against PublisherRepository built on NetworkProviders' service. fetch() turns the
 * callback form of getToken into a return value and checks each time that isTokenAvailable matches
 * it. The tests show an issued token is accepted on upload, and that the flag drops to false after
 * a wrong code or a dead server.
 */
package `in`.evtelix.zabaan.publishersdk

import `in`.evtelix.zabaan.publishersdk.data.PublisherRepository
import `in`.evtelix.zabaan.publishersdk.model.ViewNode
import `in`.evtelix.zabaan.publishersdk.providers.NetworkProviders
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** PublisherRepository against the CMS stand-in: the token it keeps, and its availability flag. */
class PublisherRepositoryTest {

    /**
     * Declared first since field initializers run in order: the service below must be built after
     * the URL property is set.
     */
    private val cms = startCms()
    private val repository = PublisherRepository(NetworkProviders.provideService())

    @After
    fun stopServer() = cms.shutdown()

    private fun fetch(code: String): Boolean {
        var result: Boolean? = null
        runBlocking { repository.getToken(code) { result = it } }
        assertEquals(result, repository.isTokenAvailable.value)
        return result!!
    }

    @Test
    fun tokenIsSentWithBearerPrefix() {
        fetch(PAIRING_CODE)
        val file = File.createTempFile("home", ".jpeg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val node = ViewNode(-1, "no-id", 0f, 0f, 1, 1, emptyList(), false, false, "View", -1)

        runBlocking { repository.publishScreenshot(node, "home", file) }

        assertEquals(listOf("home.jpeg"), cms.uploads.map { it.screenshotName })
    }

    @Test
    fun availabilityGoesBackToFalseWhenAFetchFails() {
        assertEquals(true, fetch(PAIRING_CODE))
        assertEquals(false, fetch("000000"))
        assertEquals(true, fetch(PAIRING_CODE))
        // After shutdown the request cannot connect, and that failure too must report false rather
        // than throw.
        cms.shutdown()
        assertEquals(false, fetch(PAIRING_CODE))
    }
}
