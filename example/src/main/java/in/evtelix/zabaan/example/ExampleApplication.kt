/*
 * Calls ZabaanPublisher.init once per process, after super.onCreate, with enableLogs on so the SDK
 * writes its log lines.
 */
package `in`.evtelix.zabaan.example

import android.app.Application
import `in`.evtelix.zabaan.publishersdk.ZabaanPublisher

/**
 * The host app's part: start the SDK from the Application, as a host app does.
 */
class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ZabaanPublisher.init(this, enableLogs = true)
    }
}
