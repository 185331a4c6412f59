package recycler

import android.view.View

/**
 * The bounds a layout manager reports for its parent and children.
 */
interface BoundsCallback {
    fun getChildAt(index: Int): View
    fun getParentStart(): Int
    fun getParentEnd(): Int
    fun getChildStart(view: View): Int
    fun getChildEnd(view: View): Int
}

/**
 * Checks a child's bounds against its parent's. [flags] holds one nibble a comparison: child start
 * with parent start (bits 0-3), child start with parent end (4-7), child end with parent start
 * (8-11) and child end with parent end (12-15); in each, 1 means greater, 2 equal, 4 less.
 */
class BoundFlags {
    @JvmField var flags = 0
    @JvmField var parentStart = 0
    @JvmField var parentEnd = 0
    @JvmField var childStart = 0
    @JvmField var childEnd = 0

    /** True when every non-zero nibble of [flags] holds the outcome of its comparison. */
    fun boundsMatch(): Boolean {
        val outcomes = intArrayOf(
            compare(childStart, parentStart),
            compare(childStart, parentEnd),
            compare(childEnd, parentStart),
            compare(childEnd, parentEnd),
        )
        for (i in outcomes.indices) {
            val shift = i * 4
            val mask = 0xF shl shift
            if (flags and mask != 0 && flags and (outcomes[i] shl shift) == 0) return false
        }
        return true
    }

    private fun compare(x: Int, y: Int): Int = if (x > y) 1 else if (x == y) 2 else 4
}
