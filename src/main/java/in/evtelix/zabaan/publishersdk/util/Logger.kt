/*
 * Routes SDK messages to android.util.Log under one tag, and drops them unless Logger.init(true)
 * has run. Each top-level helper evaluates its lambda and passes the string on. The enabled check
 * happens inside Logger, so the message is built even when logging is off.
 */
package `in`.evtelix.zabaan.publishersdk.util

import android.util.Log

inline fun i(message: () -> String) {
    Logger.info(message())
}

inline fun v(message: () -> String) {
    Logger.verbose(message())
}

inline fun log(message: () -> String) {
    Logger.log(message())
}

inline fun w(message: () -> String) {
   Logger.warn(message())
}

@JvmOverloads
inline fun e(message: () -> String, throwable: Throwable? = null) {
    Logger.error(message(), throwable)
}

/**
 * Writes the SDK's messages through android.util.Log, only after init(true).
 */
object Logger {
    private const val TAG = "ZabaanPublisher"

    /**
     * Starts false, so every call before init(true) is silent, and only init can change it.
     */
    var LOGGING_ENABLED = false
        private set

    fun init(enableLogs: Boolean) {
        LOGGING_ENABLED = enableLogs
    }

    fun info(message: String) {
        if (LOGGING_ENABLED) Log.i(TAG, message)
    }

    fun verbose(message: String) {
        if (LOGGING_ENABLED) Log.v(TAG, message)
    }

    fun log(message: String) {
        if (LOGGING_ENABLED) Log.d(TAG, message)
    }

    fun warn(message: String) {
        if (LOGGING_ENABLED) Log.w(TAG, message)
    }

    fun error(message: String, throwable: Throwable? = null) {
        if (LOGGING_ENABLED) Log.e(TAG, message, throwable)
    }
}
