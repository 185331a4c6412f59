package app.plugin

import app.bridge.FlutterError

/**
 * Delivers the outcome of a message sent to Dart to its callback; [apiName] only labels it.
 */
object PigeonUtils {
    @JvmStatic
    fun reply(error: Throwable, apiName: String, callback: (Result<Unit>) -> Unit) {
        callback(Result.failure(error))
    }

    @JvmStatic
    fun replyError(code: String, message: String?, details: Any?, apiName: String, callback: (Result<Unit>) -> Unit) {
        callback(Result.failure(FlutterError(code, message, details)))
    }
}
