package app.platform

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * A task of the main-thread queue that [PlatformHandler.getInstance] keeps. [execute] does the
 * work; returning true removes the task and lets the queue go on.
 */
abstract class PendingTask(@JvmField val handler: PlatformHandler) {
    protected abstract fun run()

    fun execute(): Boolean {
        run()
        (handler.host as ConcurrentLinkedQueue<*>).remove(this)
        return true
    }
}

/**
 * The item the queue is seeded with; it has no work of its own.
 */
class EventQueueItem(handler: PlatformHandler) : PendingTask(handler) {
    override fun run() {}
}

/**
 * Runs the head of the queue, then schedules the next one at once.
 */
class DispatchTask(@JvmField val handler: PlatformHandler) : Runnable {
    override fun run() {
        handler.tryDispatch(0L)
    }
}

/**
 * The main-thread executor.
 */
class ExecutorHolder private constructor(@JvmField val handler: Handler) {
    companion object {
        @JvmField
        val main = ExecutorHolder(Handler(Looper.getMainLooper()))
    }
}
