package toast

import android.widget.Toast
import app.platform.PlatformHandler

/**
 * Forgets the handler's current toast once it is hidden (API 30 and later).
 */
class ToastCallBack(@JvmField val handler: PlatformHandler) : Toast.Callback() {
    override fun onToastHidden() {
        handler.host = null
    }
}
