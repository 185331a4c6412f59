package room

import android.content.Context

/**
 * How the databases of one configuration are opened.
 */
class ConnectionManager(
    @JvmField val configuration: Configuration,
    @JvmField val readOnly: Boolean,
    @JvmField val inMemory: Boolean,
) {
    class Configuration(@JvmField val context: Context)
}
