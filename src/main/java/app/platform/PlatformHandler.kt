/*
 * Bundles several unrelated Android platform roles into one class whose behaviour depends on what
 * the untyped host and state fields hold. It can open a database file under a thread lock and an
 * optional file lock, answer a settings-channel reply, show and cancel toasts for method calls,
 * search a layout's children by bounds, tint image views, and drive a delayed task queue on the
 * main handler. Each method casts host and state to the type its role needs, so it works only on
 * an instance built for that role. The companion keeps a lazily created singleton and the static
 * parsers that turn encoded JSON values into orientation masks, overlays, UI modes and chrome
 * styles.
 */
package app.platform

import actions.DeferredCall
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.R
import channel.MethodCallHandler
import io.flutter.plugin.common.BasicMessageChannel.Reply
import com.umeng.message.api.UPushAliasCallback
import io.flutter.FlutterInjector
import database.DatabaseConnection
import database.DatabaseDriver
import enums.IntEnum
import locks.FileLockGuard
import logging.LogSink
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import platformchannels.Brightness
import platformchannels.ConfigurationEntry
import common.SuspendResultHolder as MethodResult
import platformchannels.SystemChromeStyle
import platformchannels.SystemUiOverlay
import app.calendar.AliasResultRunnable as AliasResultTask
import app.calendar.UmengPushChannel as PushPlugin
import recycler.BoundFlags
import recycler.BoundsCallback
import resources.DrawableResources
import room.ConnectionManager
import tasks.TaskRunnable
import tint.DrawableHelper
import tint.TintApplier
import tint.TintSpec
import toast.ToastCallBack
import ui.UiTask
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Calling a method on an instance built for a different role fails with ClassCastException when
 * host or state is cast.
 */
class PlatformHandler(
    @JvmField var host: Any?,
    @JvmField var state: Any?
) : Reply<Any?>, MethodCallHandler, UPushAliasCallback, DatabaseDriver {
    constructor() : this(null, null)
    constructor(imageView: ImageView) : this(imageView, null)
    /**
     * The flags start at zero; findChildView sets them again before each bounds test.
     */
    constructor(value: BoundsCallback) : this(value, BoundFlags().apply { flags = 0 })
    /**
     * The arguments are swapped on purpose: the driver goes into host and the ConnectionManager
     * into state, which is where open reads its configuration.
     */
    constructor(value: ConnectionManager, platform: DatabaseDriver) : this(
        platform,
        value
    )

    override fun open(fileName: String): DatabaseConnection {
        val config = state as ConnectionManager
        // The ":memory:" name is passed through unchanged; any other name is resolved to an
        // absolute path under the context's database directory.
        val filePath = if (fileName == ":memory:") {
            fileName
        } else {
            config.configuration.context.getDatabasePath(fileName).absolutePath
        }
        // A file-level lock is requested only for a writable, non-in-memory database with a real
        // path, so fileLock can be null and is used through safe calls below.
        val lock = FileLockGuard(filePath, !config.readOnly && !config.inMemory && filePath != ":memory:")
        val action = DeferredCall(config, this, filePath, 1)
        // The in-process thread lock is taken first and released last, so the file lock is only
        // ever taken and released while this thread holds it.
        val threadLock = lock.threadLock
        threadLock.lock()
        try {
            val fileLock = lock.fileLock
            // Only a failure to take the file lock is reported as an open failure
            try {
                // Only a failure to take the file lock is wrapped with the path in the message;
                // exceptions from the open action itself propagate unchanged.
                fileLock?.lock()
            } catch (t: Throwable) {
                throw IllegalStateException(
                    "Unable to open database '$filePath'. Was a proper path / name used in Room's database builder?",
                    t
                )
            }
            try {
                return action.call() as DatabaseConnection
            } finally {
                // Release the file lock by closing its channel
                if (fileLock != null) {
                    val channel = fileLock.channel
                    if (channel != null) {
                        try {
                            channel.close()
                        } finally {
                            // The channel reference is cleared even if close throws, so the guard
                            // never keeps a closed channel.
                            fileLock.channel = null
                        }
                    }
                }
            }
        } finally {
            threadLock.unlock()
        }
    }

    /**
     * Removes the configuration entry held in host from the shared queue in state, matched with
     * equals; removing an entry that is absent changes nothing.
     */
    override fun reply(obj: Any?) {
        val array = state as DataHolder
        val queue = array.queue as ConcurrentLinkedQueue<Any?>
        val config = host as ConfigurationEntry
        queue.remove(config)
        // An error naming the entry's generation is logged whenever entries are still queued after
        // the removal.
        if (!(array.queue as ConcurrentLinkedQueue<*>).isEmpty()) {
            Log.e("SettingsChannel", "The queue becomes empty after removing config generation ${config.generation}")
        }
    }

    /**
     * Peeks at the queue head without removing it; only when that task's execute returns true is
     * another dispatch scheduled with the same delay.
     */
    fun tryDispatch(currentTimeMillis: Long) {
        val task = (host as ConcurrentLinkedQueue<*>).peek() as PendingTask?
        if (null != task && task.execute()) dispatch(currentTimeMillis)
    }

    /**
     * Tinting runs only when the view has a drawable and state holds a TintSpec; the view's
     * drawable state is passed so state-dependent tint colors resolve.
     */
    fun applyDrawableTint() {
        val imageView = host as ImageView
        var drawable = imageView.drawable
        if (drawable != null) {
            val listTint = DrawableHelper.emptyInsets
        }
        if (drawable != null) {
            (state as TintSpec?)?.let { TintApplier.tintDrawable(drawable, it, imageView.drawableState) }
        }
    }

    /**
     * A null argument holder yields null for every key; a Map and a JSONObject both return null
     * for a missing key, and any other holder type throws ClassCastException.
     */
    fun getArgument(key: String): Any? {
        val state = state ?: return null
        return when (state) {
            is Map<*, *> -> state[key]
            is JSONObject -> state.opt(key)
            else -> throw ClassCastException()
        }
    }

    /** The method name, when this instance is a method call. */
    val method: String?
        get() = host as String?

    /** The call's arguments, when this instance is a method call. */
    val arguments: Any?
        get() = state

    /** [getArgument] cast to the type the caller expects. */
    @Suppress("UNCHECKED_CAST")
    @JvmName("getTypedArgument")
    fun <T> getArgument(key: String): T? = getArgument(key) as T?

    fun dispatch(currentTimeMillis: Long) {
        // An empty queue schedules nothing, so dispatching stops until something is queued and
        // dispatch is called again.
        if ((host as ConcurrentLinkedQueue<*>).isEmpty()) return
        val task = DispatchTask(this)
        val executor = ExecutorHolder.main
        // The parameter is used as the delay in milliseconds for postDelayed; getInstance passes
        // 0, which posts to the main looper's next turn.
        executor.handler.postDelayed(TaskRunnable(15, executor, task), currentTimeMillis)
    }

    /**
     * The alias result is handed to the push plugin's activity and delivered on the UI thread
     * together with the pending method result held in state.
     */
    override fun onMessage(success: Boolean, message: String?) {
        (host as PushPlugin).activity.runOnUiThread(AliasResultTask(success, state as MethodResult, message, 0))
    }

    /**
     * The toast created here is kept in host, so a later "cancel" call on this handler can reach
     * it.
     */
    override fun onMethodCall(call: PlatformHandler, result: MethodResult) {
        val state = state as Context
        val method = call.host as String
        if (method == "showToast") {
            // Get the required arguments from the call
            var msg = call.getArgument("msg").toString()
            // A missing string argument turns into the text "null" through toString, so a missing
            // gravity or length falls through to the default branches below.
            var length = call.getArgument("length").toString()
            var gravity = call.getArgument("gravity").toString()
            // Numeric arguments are cast to Number, so a value of any other type throws
            // ClassCastException.
            var bgColor = call.getArgument("bgcolor") as Number?
            var txtColor = call.getArgument("textcolor") as Number?
            var fontSize = call.getArgument("fontSize") as Number?
            var font = call.getArgument("fontAsset") as String?

            var graviti = if (gravity == "top") {
                // Only "top" and "center" are recognised; anything else, including a missing
                // value, places the toast at the bottom.
                Gravity.TOP
            } else if (gravity == "center") {
                Gravity.CENTER
            } else {
                Gravity.BOTTOM
            }
            var len = if (length == "long") {
                // Only "long" yields the long duration; every other value gives the short one.
                Toast.LENGTH_LONG
            } else {
                Toast.LENGTH_SHORT
            }

            // A custom layout is built only when a background color is given; without one the
            // platform's default text toast is used.
            if (bgColor != null) {
                val inflater = state.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                // Inflate the custom layout for the Toast message
                val layout = inflater.inflate(2131428560, null)

                // Text view of the custom layout
                val textView = layout.findViewById<TextView>(2131231362)!!
                textView.text = msg

                // Background drawable, tinted with the requested color
                val imageView = state.getDrawable(2131165282)!!
                // SRC_IN keeps the drawable's shape and alpha but replaces its color with the
                // requested one.
                imageView.setColorFilter(bgColor.toInt(), PorterDuff.Mode.SRC_IN)
                textView.background = imageView

                if (fontSize != null) {
                    // TextView's float setter treats the value as scaled pixels.
                    textView.textSize = fontSize.toFloat()
                }
                if (txtColor != null) {
                    textView.setTextColor(txtColor.toInt())
                }

                val toast = Toast(state)
                host = toast
                toast.duration = len

                if (font != null) {
                    val assetManager = state.assets
                    val key =
                        FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(font)
                    val typeface = Typeface.createFromAsset(assetManager, key)
                    textView.typeface = typeface
                }
                (host as Toast?)?.view = layout
            } else {
                Log.d("MORGAN", "showToast: $bgColor $txtColor $fontSize $font")
                // Create the Toast instance and set the duration
                val toast = Toast.makeText(state, msg, len)
                host = toast

                // From Android R the view of a default text toast cannot be restyled, so font
                // size, text color and font are applied only on older versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    val toastView = toast.view!!.findViewById<View>(android.R.id.message)

                    //style toast
                    val toastTextView = toastView as TextView

                    // Set the font size
                    if (fontSize != null) {
                        toastTextView.textSize = fontSize.toFloat()
                    }
                    if (txtColor != null) {
                        toastTextView.setTextColor(txtColor.toInt())
                    }
                    if (font != null) {
                        val assetManager = state.assets
                        val key =
                            FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(font)
                        val typeface = Typeface.createFromAsset(assetManager, key)
                        toastTextView.typeface = typeface
                    }
                }
            }
            // Set the gravity of the toast
            try {
                // Center gravity gets no vertical offset, while top and bottom are moved 100
                // pixels away from the screen edge.
                if (graviti == Gravity.CENTER) {
                    (host as Toast?)?.setGravity(graviti, 0, 0)
                } else {
                    (host as Toast?)?.setGravity(graviti, 0, 100)
                }
            } catch (e: Exception) {
                // Do nothing
            }

            // When the context is an Activity the toast is shown through a UI-thread task; any
            // other context shows it directly on the calling thread.
            if (state is Activity) state.runOnUiThread(UiTask(3, this))
            else (host as Toast?)?.show()

            // Toast callbacks exist only from API level 30, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                (host as Toast?)?.addCallback(ToastCallBack(this))

            // Success is reported without waiting for the toast to be displayed.
            result.success(true)
        } else if (method == "cancel") {
            // Cancelling clears host, so a second "cancel" finds no toast yet still reports
            // success.
            val toast = host as Toast?
            if (null != toast) {
                toast.cancel()
                host = null
            }
            result.success(true)
        } else {
            // Any other method name is answered as not implemented.
            result.notImplemented()
        }
    }

    /**
     * Walks children from fromIndex toward toIndex, excluding toIndex, stepping up or down; equal
     * indices check no child and return null.
     */
    fun findChildView(fromIndex: Int, toIndex: Int, acceptable: Int, unacceptable: Int): View? {
        val helper = state as BoundFlags
        val layoutManager = host as BoundsCallback
        // Parent bounds are read once, before the walk, and copied into the helper for every
        // child.
        var parentStart = layoutManager.getParentStart()
        var parentEnd = layoutManager.getParentEnd()
        val step = if (toIndex > fromIndex) 1 else -1

        var independentViewFound: View? = null
        var i = fromIndex
        while (i != toIndex) {
            val child = layoutManager.getChildAt(i)
            val start = layoutManager.getChildStart(child)
            val end = layoutManager.getChildEnd(child)
            helper.parentStart = parentStart
            helper.parentEnd = parentEnd
            helper.childStart = start
            helper.childEnd = end
            // A zero flag set skips that test; the first child matching the acceptable flags is
            // returned at once.
            if (acceptable != 0) {
                helper.flags = acceptable
                if (helper.boundsMatch()) {
                    return child
                }
            }
            if (unacceptable != 0) {
                helper.flags = unacceptable
                if (helper.boundsMatch()) {
                    // Later matches overwrite earlier ones, so the last child in walk order
                    // matching the unacceptable flags is returned when no acceptable child is
                    // found.
                    independentViewFound = child
                }
            }
            i += step
        }
        return independentViewFound
    }

    /**
     * A null holder means no key is present; any holder other than a Map or a JSONObject throws
     * ClassCastException.
     */
    fun hasArgument(key: String): Boolean {
        val state = state ?: return false
        return when (state) {
            is Map<*, *> -> state.containsKey(key)
            is JSONObject -> state.has(key)
            else -> throw ClassCastException()
        }
    }

    fun applyImageStyle(resId: Int) {
        val view = host as ImageView
        val style =
            DataHolder.obtain(view.context, null, R.styleable.AppCompatImageView, resId)
        val attributes = style.typedArray as TypedArray
        try {
            var drawable = view.drawable
            // The styled resource at index 1 is loaded only when the view has no drawable yet; -1
            // marks the attribute as absent.
            if (drawable == null) {
                val id = attributes.getResourceId(1, -1)
                if (id != -1) {
                    drawable = DrawableResources.getDrawable(view.context, id)
                    if (drawable != null) view.setImageDrawable(drawable)
                }
            }
            if (drawable != null) {
                val insets = DrawableHelper.emptyInsets
            }
            // Tint list and tint mode are set only when the style defines them, so values already
            // on the view are kept otherwise.
            if (attributes.hasValue(2)) {
                view.imageTintList = style.getColorStateList(2)
            }
            if (attributes.hasValue(3)) {
                view.setImageTintMode(DrawableHelper.parseTintMode(attributes.getInt(3, -1), null))
            }
        } finally {
            // The styled attributes are recycled in finally, so they are released even when
            // loading a drawable throws.
            style.recycle()
        }
    }

    companion object {
        /**
         * The field is volatile so that the double-checked creation in getInstance publishes a
         * fully set up instance to other threads.
         */
        @Volatile
        @JvmField
        var instance: PlatformHandler? = null
        @JvmField
        var logSink: LogSink? = null

        @JvmStatic
        fun getInstance(application: Context): PlatformHandler {
            if (instance == null) {
                synchronized(PlatformHandler::class.java) {
                    if (instance == null) {
                        // On first creation host becomes the task queue and the queue is seeded
                        // with an event item before dispatching starts.
                        val pe = PlatformHandler()
                        val queue = ConcurrentLinkedQueue<Any>()
                        pe.host = queue
                        pe.state = application
                        queue.add(EventQueueItem(pe))
                        pe.dispatch(0L)

                        instance = pe
                    }
                }
            }
            // Every call replaces state with the context passed in, even when the instance already
            // existed.
            instance?.state = application
            return instance!!
        }

        @JvmStatic
        fun parseOrientations(lite: PlatformHandler, list: JSONArray): Int {
            var all = 0
            var prefer = 0
            var unused = 0
            // Each string must name one of the four orientations, otherwise NoSuchFieldException
            // is thrown; duplicates only set the same bit again.
            for (i in 0 until list.length()) {
                var item = list.getString(i)
                var matched = false
                for (value in IntEnum.values(4)) {
                    val name = when (value) {
                        1 -> "DeviceOrientation.portraitUp"
                        2 -> "DeviceOrientation.portraitDown"
                        3 -> "DeviceOrientation.landscapeLeft"
                        4 -> "DeviceOrientation.landscapeRight"
                        else -> throw NullPointerException()
                    }
                    if (name == item) {
                        // Bit mask: 1 portrait up, 4 portrait down, 2 landscape left, 8 landscape right
                        when (IntEnum.ordinal(value)) {
                            0 -> all = all or 1
                            1 -> all = all or 4
                            2 -> all = all or 2
                            3 -> all = all or 8
                        }
                        // This keeps the bit of the first listed orientation, which decides the
                        // result when the mask mixes orientations.
                        if (unused == 0) unused = all
                        matched = true
                        break
                    }
                }
                if (!matched) {
                    throw NoSuchFieldException("No such DeviceOrientation: $item")
                }
            }

            return if (all == 0) {
                // An empty list leaves the mask at zero and yields the unspecified orientation.
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                when (all) {
                    // prefer is never changed, so this gives 0, ActivityInfo's landscape value.
                    2 -> prefer

                    // For mixed masks the first listed orientation wins: landscapeLeft gives
                    // landscape (0), portraitDown reverse portrait (9), landscapeRight reverse
                    // landscape (8), anything else portrait (1); for example
                    // ["DeviceOrientation.landscapeRight", "DeviceOrientation.portraitUp"] gives
                    // mask 9, first bit 8 and result 8.
                    3, 6, 7, 9, 12, 13, 14 -> when (unused) {
                        2 -> prefer
                        4 -> 9
                        8 -> 8
                        else -> 1
                    }

                    4 -> 9

                    // Both portrait directions (mask 5) map to user portrait (12), both landscape
                    // directions (mask 10) to user landscape (11), and all four (mask 15) to full
                    // user (13).
                    5 -> 12

                    8 -> 8

                    10 -> 11

                    11 -> 2

                    15 -> 13

                    else -> 1
                }
            }
        }

        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun parseOverlays(lite: PlatformHandler, overlays: JSONArray): ArrayList<SystemUiOverlay> {
            var list = ArrayList<SystemUiOverlay>()
            for (i in 0 until overlays.length()) {
                val item = overlays.getString(i)
                // Strings are matched against each overlay's encodedName; an unknown string
                // throws, while a known overlay other than top or bottom is skipped.
                val expect = SystemUiOverlay.values().firstOrNull { it.encodedName == item }
                if (expect != null) {
                    when (expect) {
                        SystemUiOverlay.TOP_OVERLAYS -> {
                            // Duplicate entries are added again, so the list can hold the same
                            // overlay twice; an empty array gives an empty list.
                            list.add(SystemUiOverlay.TOP_OVERLAYS)
                        }

                        SystemUiOverlay.BOTTOM_OVERLAYS -> {
                            list.add(SystemUiOverlay.BOTTOM_OVERLAYS)
                        }

                        else -> {}
                    }
                } else {
                    throw NoSuchFieldException("No such SystemUiOverlay: $item")
                }
            }
            return list
        }

        @JvmStatic
        fun parseUiMode(lite: PlatformHandler, mode: String?): Int {
            for (value in IntEnum.values(4)) {
                val name = when (value) {
                    1 -> "SystemUiMode.leanBack"
                    2 -> "SystemUiMode.immersive"
                    3 -> "SystemUiMode.immersiveSticky"
                    4 -> "SystemUiMode.edgeToEdge"
                    else -> throw NullPointerException()
                }
                // A null or unrecognised mode never matches a name, so the loop ends and
                // NoSuchFieldException is thrown.
                if (name == mode) {
                    return when (IntEnum.ordinal(value)) {
                        // The first three modes map to codes 1 to 3 and the fourth, edgeToEdge, to
                        // 4.
                        0 -> 1
                        1 -> 2
                        2 -> 3
                        else -> 4
                    }
                }
            }
            throw NoSuchFieldException("No such SystemUiMode: $mode")
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseStatusBarStyle(
            lite: PlatformHandler,
            encodedStyle: JSONObject
        ): SystemChromeStyle {
            // isNull is true for both a missing key and a JSON null, so each field is read only
            // when a real value is present; getInt throws JSONException when the value is not a
            // number.
            var statusBarColor = if (!encodedStyle.isNull("statusBarColor"))
                encodedStyle.getInt("statusBarColor") else null
            // Unlike the other fields, missing icon brightness values default to 0 rather than
            // null.
            var statusBarIconBrightness =
                if (!encodedStyle.isNull("statusBarIconBrightness"))
                    Brightness.fromValue(encodedStyle.getString("statusBarIconBrightness"))
                else 0
            var systemStatusBarContrastEnforced = if (!encodedStyle.isNull(
                    "systemStatusBarContrastEnforced"
                )
            ) encodedStyle.getBoolean("systemStatusBarContrastEnforced") else null
            var systemNavigationBarColor = if (!encodedStyle.isNull(
                    "systemNavigationBarColor"
                )
            ) encodedStyle.getInt("systemNavigationBarColor") else null
            var systemNavigationBarIconBrightness = if (!encodedStyle.isNull(
                    "systemNavigationBarIconBrightness"
                )
            ) Brightness.fromValue(encodedStyle.getString("systemNavigationBarIconBrightness")) else 0
            var systemNavigationBarDividerColor = if (!encodedStyle.isNull(
                    "systemNavigationBarDividerColor"
                )
            ) encodedStyle.getInt("systemNavigationBarDividerColor") else null
            var systemNavigationBarContrastEnforced = if (!encodedStyle.isNull(
                    "systemNavigationBarContrastEnforced"
                )
            ) encodedStyle.getBoolean("systemNavigationBarContrastEnforced") else null
            return SystemChromeStyle(
                statusBarColor,
                statusBarIconBrightness,
                systemStatusBarContrastEnforced,
                systemNavigationBarColor,
                systemNavigationBarIconBrightness,
                systemNavigationBarDividerColor,
                systemNavigationBarContrastEnforced
            )
        }
    }
}
