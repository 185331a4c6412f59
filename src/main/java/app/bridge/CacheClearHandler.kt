/*
 * Answers a channel message by dropping instances held by an InstanceManager, with kind choosing
 * how much. Kind 0 removes the instance whose id is the first list element, calling destroy on it
 * first if it is Disposable. Any other kind empties the values, keys, instances and callbacks
 * collections together. The reply is listOf(null) on success or a three-element error list on
 * failure.
 */
package app.bridge

import android.util.Log
import app.channel.BasicMessageHandler
import io.flutter.plugin.common.BasicMessageChannel

/**
 * With [kind] 0 removes a single instance from [manager]; otherwise clears all of its collections.
 */
class CacheClearHandler(
    val manager: InstanceManager,
    val kind: Int,
) : BasicMessageHandler {
    override fun handleRequest(args: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (kind) {
            0 -> {
                var wrapped: List<Any?>
                // args must be a list whose first element is a Long id, for example listOf(7L);
                // the casts sit outside the try, so a malformed payload throws instead of
                // producing an error reply.
                val instanceId = (args as List<Any?>)[0] as Long
                try {
                    // checkState runs before the lookup, so a failing check leaves the instance in
                    // the map and yields an error reply.
                    manager.checkState()
                    val instance = manager.getInstance(instanceId)
                    if (instance is Disposable) {
                        instance.destroy()
                    }
                    manager.instances.remove(instanceId)
                    wrapped = listOf(null)
                } catch (error: Throwable) {
                    // A FlutterError keeps its own code, message and details; any other throwable
                    // becomes its simple class name, its toString text and a string with its cause
                    // and stack trace.
                    wrapped = if (error is FlutterError) {
                        listOf(error.code, error.message, error.details)
                    } else {
                        listOf(
                            error::class.java.simpleName,
                            error.toString(),
                            "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}",
                        )
                    }
                }
                reply.reply(wrapped)
            }
            else -> {
                var wrapped: List<Any?>
                try {
                    // Clearing does not call destroy on Disposable instances, unlike the kind 0
                    // path.
                    manager.values.clear()
                    manager.keys.clear()
                    manager.instances.clear()
                    manager.callbacks.clear()
                    wrapped = listOf(null)
                } catch (error: Throwable) {
                    wrapped = if (error is FlutterError) {
                        listOf(error.code, error.message, error.details)
                    } else {
                        listOf(
                            error::class.java.simpleName,
                            error.toString(),
                            "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}",
                        )
                    }
                }
                reply.reply(wrapped)
            }
        }
    }
}
