package actions

import app.platform.PlatformHandler
import database.DatabaseDriver
import java.util.concurrent.Callable

/**
 * A step run later under the caller's locks; kind 1 opens [c] with the driver that the
 * PlatformHandler [b] wraps, for the ConnectionManager [a].
 */
class DeferredCall(
    @JvmField val a: Any?,
    @JvmField val b: Any?,
    @JvmField val c: Any?,
    @JvmField val kind: Int,
) : Callable<Any?> {
    override fun call(): Any? = when (kind) {
        1 -> ((b as PlatformHandler).host as DatabaseDriver).open(c as String)
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
