package app.view

import android.view.View

/**
 * Picks views out of a view tree.
 */
fun interface ViewMatcher {
    fun matchesViewClass(view: View): Boolean
}
