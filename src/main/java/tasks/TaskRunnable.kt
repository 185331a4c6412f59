package tasks

/**
 * A step run by an executor; kind 15 runs the Runnable [b] that was posted to executor [a].
 */
class TaskRunnable(@JvmField val kind: Int, @JvmField val a: Any?, @JvmField val b: Any?) : Runnable {
    override fun run() {
        when (kind) {
            15 -> (b as Runnable).run()
        }
    }
}
