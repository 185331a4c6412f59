package app.bridge

import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Instances shared with Dart, by id: [instances] keeps them alive, [values] and [keys] look them
 * up both ways without keeping them, [callbacks] maps weak references to ids.
 */
class InstanceManager {
    @JvmField val instances: MutableMap<Long, Any> = HashMap()
    @JvmField val values: MutableMap<Long, WeakReference<Any>> = HashMap()
    @JvmField val keys: MutableMap<Any, Long> = WeakHashMap()
    @JvmField val callbacks: MutableMap<WeakReference<Any>, Long> = HashMap()

    /** Set once the manager is stopped; no call may use it after that. */
    @JvmField var stopped = false

    fun checkState() {
        check(!stopped) { "InstanceManager has stopped." }
    }

    fun getInstance(id: Long): Any? = values[id]?.get() ?: instances[id]

    /** Drops the strong reference to instance [id] and tells [callback]. */
    fun release(id: Long, callback: PluginCallback) {
        checkState()
        callback.onReleased(instances.remove(id))
    }
}

/**
 * An instance that holds resources until it is destroyed.
 */
interface Disposable {
    fun destroy()
}

/**
 * An error to answer Dart with: code, message and details.
 */
class FlutterError(
    @JvmField val code: String,
    override val message: String? = null,
    @JvmField val details: Any? = null,
) : Throwable(message)

/**
 * Holds the callback that receives Dart's answer to a message sent to it.
 */
class ChannelHolder(@JvmField val channel: (Result<Unit>) -> Unit)

/**
 * The WebView bridge's API holder: its registrar gives the instance manager.
 */
class PluginHolder(@JvmField val registrar: Registrar) {
    class Registrar(@JvmField val instanceManager: InstanceManager)
}

/**
 * Told when an instance is released; a Disposable instance is destroyed.
 */
class PluginCallback(@JvmField val holder: PluginHolder) {
    fun onReleased(instance: Any?) {
        if (instance is Disposable) instance.destroy()
    }
}
