package tasks

/**
 * A step run by an executor; kind 15 runs the Runnable [task] that was posted to [executor].
 */
class TaskRunnable(@JvmField val kind: Int, @JvmField val executor: Any?, @JvmField val task: Any?) : Runnable {
    override fun run() {
        when (kind) {
            15 -> (task as Runnable).run()
        }
    }
}
