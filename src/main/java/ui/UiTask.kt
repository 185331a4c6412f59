package ui

import android.widget.Toast
import app.platform.PlatformHandler

/**
 * A UI-thread step chosen by [kind]; kind 3 shows the toast that the handler in [target] holds.
 */
class UiTask(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            3 -> ((target as PlatformHandler).host as Toast?)?.show()
        }
    }
}
