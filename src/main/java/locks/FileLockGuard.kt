package locks

import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.util.concurrent.locks.ReentrantLock

/**
 * Serialises the opening of one database path: a lock shared by every thread of this process,
 * and, when [useFileLock], a lock on "<path>.lck" that other processes respect too.
 */
class FileLockGuard(filePath: String, useFileLock: Boolean) {
    @JvmField
    val threadLock: ReentrantLock = synchronized(locks) { locks.getOrPut(filePath) { ReentrantLock() } }

    @JvmField
    val fileLock: ProcessLock? = if (useFileLock) ProcessLock("$filePath.lck") else null

    /**
     * The lock file; [channel] is open while the lock is held.
     */
    class ProcessLock(private val lockPath: String) {
        @JvmField
        var channel: FileChannel? = null

        /** Takes the lock, waiting for another process to release it; does nothing while held. */
        fun lock() {
            if (channel != null) return
            val lockFile = File(lockPath)
            lockFile.parentFile?.mkdirs()
            val channel: FileChannel = FileOutputStream(lockFile).channel
            try {
                channel.lock()
            } catch (t: Throwable) {
                channel.close()
                throw t
            }
            this.channel = channel
        }
    }

    companion object {
        private val locks = HashMap<String, ReentrantLock>()
    }
}
