package platformchannels

/**
 * A settings message that was sent to Dart and waits for its answer.
 */
class ConfigurationEntry(@JvmField val generation: Int)

/**
 * System UI overlays by the name Dart encodes them with.
 */
enum class SystemUiOverlay(@JvmField val encodedName: String) {
    TOP_OVERLAYS("SystemUiOverlay.top"),
    BOTTOM_OVERLAYS("SystemUiOverlay.bottom"),
}

/**
 * Icon brightness, numbered from 1 (0 stands for none).
 */
object Brightness {
    @JvmStatic
    fun fromValue(encodedName: String): Int = when (encodedName) {
        "Brightness.light" -> 1
        "Brightness.dark" -> 2
        else -> throw NoSuchFieldException("No such Brightness: $encodedName")
    }
}

/**
 * The system bars' colours, icon brightness and contrast settings.
 */
class SystemChromeStyle(
    @JvmField val statusBarColor: Int?,
    @JvmField val statusBarIconBrightness: Int,
    @JvmField val systemStatusBarContrastEnforced: Boolean?,
    @JvmField val systemNavigationBarColor: Int?,
    @JvmField val systemNavigationBarIconBrightness: Int,
    @JvmField val systemNavigationBarDividerColor: Int?,
    @JvmField val systemNavigationBarContrastEnforced: Boolean?,
)
