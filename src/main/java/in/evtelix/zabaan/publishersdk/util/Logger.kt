package `in`.evtelix.zabaan.publishersdk.util

/**
 * These inline wrappers always evaluate the message lambda before handing the string to Logger.
 */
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
