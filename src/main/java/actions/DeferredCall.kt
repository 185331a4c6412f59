package actions

import app.platform.PlatformHandler
import database.DatabaseDriver
import java.util.concurrent.Callable

/**
 * A step run later under the caller's locks; kind 1 opens [fileName] with the driver that the
 * PlatformHandler [handler] wraps, for the ConnectionManager [manager].
 */
class DeferredCall(
    @JvmField val manager: Any?,
    @JvmField val handler: Any?,
    @JvmField val fileName: Any?,
    @JvmField val kind: Int,
) : Callable<Any?> {
    override fun call(): Any? = when (kind) {
        1 -> ((handler as PlatformHandler).host as DatabaseDriver).open(fileName as String)
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
