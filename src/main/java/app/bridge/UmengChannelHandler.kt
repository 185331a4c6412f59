/*
 * Routes several unrelated channel roles through one class, with kind picking the branch and
 * target cast on each call to the holder type that branch expects. As a ViewMatcher it tests a
 * view against an array of classes. As a reply it turns a Dart-side list result into success or a
 * FlutterError for the WebViewPoint (kind 1) or X509Certificate channel. As a message handler it
 * releases an instance through the holder's instance manager. As a method-call handler, kind 4
 * saves PNG bytes to the gallery, kind 5 reports a permission status, and other kinds drive
 * analytics and push setup. The runtime type of target must match whichever role is used, or the
 * cast throws.
 */
package app.bridge

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.View
import app.calendar.EnablePushCallback
import app.calendar.NotificationClickHandler
import app.calendar.PendingSave
import app.calendar.PushMessageHandler
import app.calendar.UmengPushChannel
import app.channel.BasicMessageHandler
import channel.MethodCallHandler
import io.flutter.plugin.common.BasicMessageChannel
import app.gallery.ImageSaver
import app.gallery.RegisterCallback
import app.platform.AliasCallback
import app.platform.PlatformHandler
import common.SuspendResultHolder as MethodResult
import app.plugin.PigeonUtils
import app.task.ImageSaveTask
import app.view.ViewMatcher
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import java.io.File
import java.util.Locale
import java.util.regex.Pattern

/**
 * Shared handler: [kind] selects which behaviour applies, [target] holds the state it works on.
 */
class UmengChannelHandler(
    val kind: Int,
    val target: Any,
) : BasicMessageHandler, BasicMessageChannel.Reply<Any?>, ViewMatcher, MethodCallHandler {
    override fun matchesViewClass(view: View): Boolean {
        // Here target must be an array of Class objects; the view matches if it is an instance of
        // any of them, so an empty array matches nothing.
        @Suppress("UNCHECKED_CAST")
        val classes = target as Array<Class<*>>
        return classes.any { it.isInstance(view) }
    }

    override fun reply(args: Any?) {
        when (kind) {
            1 -> {
                val reply = (target as ChannelHolder).channel
                // A list with more than one element is read as code, message and details of an
                // error; a shorter list such as listOf(null) counts as success; anything that is
                // not a list is reported as a channel-error.
                if (args is List<*>) {
                    if (args.size > 1) {
                        PigeonUtils.reply(FlutterError(args[0] as String, args[1] as String, args[2] as String?), "WebViewPoint", reply)
                    } else {
                        reply(Result.success(Unit))
                    }
                } else {
                    PigeonUtils.replyError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.",
                        "",
                        "WebViewPoint",
                        reply,
                    )
                }
            }
            else -> {
                // Kinds other than 1 report under the X509Certificate name and channel text, with
                // the same list rules as kind 1.
                val reply = (target as ChannelHolder).channel
                if (args is List<*>) {
                    if (args.size > 1) {
                        PigeonUtils.reply(FlutterError(args[0] as String, args[1] as String, args[2] as String?), "X509Certificate", reply)
                    } else {
                        reply(Result.success(Unit))
                    }
                } else {
                    PigeonUtils.replyError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.",
                        "",
                        "X509Certificate",
                        reply,
                    )
                }
            }
        }
    }

    override fun handleRequest(args: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        // This path ignores kind and always treats target as a PluginHolder holding the registrar.
        val holder = target as PluginHolder
        val instanceId = (args as List<Any?>)[0] as Long
        var wrapped: List<Any?>
        try {
            val callback = PluginCallback(holder)
            // release receives the id and a PluginCallback built on the same holder; a throw from
            // either becomes the three-element error reply below, success becomes listOf(null).
            holder.registrar.instanceManager.release(instanceId, callback)
            wrapped = listOf(null)
        } catch (error: Throwable) {
            wrapped = if (error is FlutterError) {
                listOf(error.code, error.message, error.details)
            } else {
                listOf(
                    error::class.java.simpleName,
                    error.toString(),
                    "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}",
                )
            }
        }
        reply.reply(wrapped)
    }

    override fun onMethodCall(call: PlatformHandler, result: MethodResult) {
        when (kind) {
            4 -> {
                val registrar = target as ImageSaver
                val method = call.method
                if (method != "saveImageToGallery") {
                    result.notImplemented()
                } else {
                    val bytes = call.getArgument<ByteArray?>("bytes")
                    val fileName = call.getArgument<String?>("fileName")
                    // File(...).name keeps only the last path segment, so "a/b/pic.png" becomes
                    // "pic.png", and a null fileName becomes the empty name.
                    val ext = File(fileName ?: "").name
                    // Each character outside ASCII letters, digits, dot, underscore, hyphen and
                    // the CJK range U+4E00 to U+9FA5 becomes an underscore, for example "my
                    // pic!.png" turns into "my_pic_.png".
                    val safeFileName = Pattern.compile("[^A-Za-z0-9._\\-\u4E00-\u9FA5]")
                        .matcher(ext)
                        .replaceAll("_")
                    // The cut to 80 characters happens before the extension check, so a long name
                    // may lose its ".png" and get it appended again; the lowercase test keeps
                    // "A.PNG" without a second suffix.
                    val finalized = safeFileName.take(80)
                    // A blank sanitized name falls back to the fixed default name.
                    val name = if (finalized.isBlank()) {
                        "\u6392\u73ed\u65f6\u5149_\u6392\u73ed\u65e5\u5386.png"
                    } else {
                        val lower = finalized.lowercase(Locale.ROOT)
                        if (lower.endsWith(".png")) finalized else "$finalized.png"
                    }
                    // Missing or empty bytes are rejected before either save path starts, so no
                    // pending state is created.
                    if (bytes == null || bytes.isEmpty()) {
                        result.error("image_empty", "\u5206\u4eab\u56fe\u7247\u4e3a\u7a7a", null)
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        // Only one picker save may be pending at a time: while pendingSave is
                        // non-null a second request gets an error instead of replacing it, and the
                        // first request's result is not answered here but kept inside the
                        // PendingSave.
                        if (registrar.pendingSave != null) {
                            result.error("save_dialog_in_progress", "\u5df2\u6709\u56fe\u7247\u4fdd\u5b58\u8bf7\u6c42\u6b63\u5728\u8fdb\u884c", null)
                        } else {
                            registrar.pendingSave = PendingSave(bytes, name, result)
                            val activity = registrar.activity
                            val intent = Intent("android.intent.action.CREATE_DOCUMENT")
                            intent.addCategory("android.intent.category.OPENABLE")
                            intent.setType("image/png")
                            intent.putExtra("android.intent.extra.TITLE", name)
                            activity.startActivityForResult(intent, 4813)
                        }
                    } else {
                        // The task receives the result object, so the reply comes from the task
                        // rather than from this method.
                        registrar.executor.execute(ImageSaveTask(registrar, bytes, name, result, 5))
                    }
                }
            }
            5 -> {
                val registrar = target as permission.PermissionChannel
                val method = call.method
                if (method != "getPermissionStatus") {
                    result.notImplemented()
                } else {
                    val permission = call.getArgument<String?>("permission")
                    if (permission != null) {
                        // The hash comparison only narrows the choice; the string equality that
                        // follows decides, so only "camera" and "photoLibraryAdd" get specific
                        // answers.
                        val hashCode = permission.hashCode()
                        if (hashCode != -1367751899) {
                            // photoLibraryAdd is answered with notRequired without any permission
                            // check.
                            if (hashCode == -584195656 && permission == "photoLibraryAdd") {
                                result.success("notRequired")
                                return
                            }
                        } else if (permission == "camera") {
                            // The camera permission is checked for this process's pid and uid;
                            // anything other than granted is reported as requestable, never as
                            // denied.
                            result.success(
                                if (registrar.activity.checkPermission(
                                        "android.permission.CAMERA", android.os.Process.myPid(), android.os.Process.myUid(),
                                    ) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    "granted"
                                } else {
                                    "requestable"
                                },
                            )
                            return
                        }
                    }
                    // A null permission, any other name, or a hash match that fails the equality
                    // test all end here with unavailable.
                    result.success("unavailable")
                }
            }
            else -> {
                val registrar = target as UmengPushChannel
                val activity = registrar.activity
                val method = call.method
                val args = call.arguments
                // Default channel name used by initialize and preInit when the caller passes an
                // empty channel.
                val hmsHwMode = "official"
                when (method) {
                    "initialize" -> {
                        val options = UmengPushChannel.toStringKeyedMap(call)
                        val appKey = UmengPushChannel.getStringOrEmpty("appKey", options)
                        // Without a non-empty appKey nothing is configured, yet the call still
                        // succeeds with null.
                        if (appKey.length > 0) {
                            val channel = UmengPushChannel.getStringOrEmpty("channel", options)
                            // The five collection switches are turned off and policy consent is
                            // submitted as granted before init, so init runs with consent already
                            // recorded.
                            UMConfigure.enableWiFiMacCollection(false)
                            UMConfigure.enableImeiCollection(false)
                            UMConfigure.enableImsiCollection(false)
                            UMConfigure.enableIccidCollection(false)
                            UMConfigure.enableAplCollection(false)
                            UMConfigure.submitPolicyGrantResult(activity.applicationContext, true)
                            UMConfigure.setLogEnabled(UmengPushChannel.isLogEnabled(options))
                            val context = activity.applicationContext
                            val channelName = channel.ifEmpty { hmsHwMode }
                            val uMessageSecret = UmengPushChannel.getStringOrEmpty("messageSecret", options)
                            // An empty messageSecret is passed to init as null rather than as an
                            // empty string.
                            UMConfigure.init(context, appKey, channelName, 1, uMessageSecret.ifEmpty { null })
                            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
                        }
                        result.success(null)
                    }
                    "preInit" -> {
                        // Same key and channel handling as initialize, but only preInit is called
                        // and no consent is submitted; that is left to submitPrivacyConsent.
                        val options = UmengPushChannel.toStringKeyedMap(call)
                        val appKey = UmengPushChannel.getStringOrEmpty("appKey", options)
                        if (appKey.length > 0) {
                            val channel = UmengPushChannel.getStringOrEmpty("channel", options)
                            UMConfigure.enableWiFiMacCollection(false)
                            UMConfigure.enableImeiCollection(false)
                            UMConfigure.enableImsiCollection(false)
                            UMConfigure.enableIccidCollection(false)
                            UMConfigure.enableAplCollection(false)
                            UMConfigure.setLogEnabled(UmengPushChannel.isLogEnabled(options))
                            val context = activity.applicationContext
                            val channelName = channel.ifEmpty { hmsHwMode }
                            UMConfigure.preInit(context, appKey, channelName)
                        }
                        result.success(null)
                    }
                    "submitPrivacyConsent" -> {
                        // A missing or non-Boolean argument is submitted as refusal.
                        val agreed = args as? Boolean ?: false
                        UMConfigure.submitPolicyGrantResult(activity.applicationContext, agreed)
                        result.success(null)
                    }
                    "registerPush" -> {
                        val pushAgent = PushAgent.getInstance(activity.applicationContext)
                        // onAppStart, the notification number and both handlers are set on every
                        // registerPush call, before the token is checked.
                        pushAgent.onAppStart()
                        pushAgent.setDisplayNotificationNumber(0)
                        pushAgent.setMessageHandler(PushMessageHandler(registrar))
                        pushAgent.setNotificationClickHandler(NotificationClickHandler(registrar))
                        val existingToken = pushAgent.registrationId
                        // With an existing registration id the token is sent as an onPushToken
                        // event, the push SDKs are registered and the call succeeds at once;
                        // otherwise result is stored on a RegisterCallback and not answered here.
                        if (existingToken == null || existingToken.isBlank()) {
                            val callback = RegisterCallback()
                            callback.channel = registrar
                            callback.result = result
                            pushAgent.register(callback)
                        } else {
                            val token = pushAgent.registrationId
                            registrar.sendEvent("onPushToken", token)
                            registrar.registerPushSdks()
                            result.success(null)
                        }
                    }
                    "getPushToken" -> {
                        val pushAgent = PushAgent.getInstance(activity.applicationContext)
                        result.success(pushAgent.registrationId)
                    }
                    "setPushAlias" -> {
                        val alias = call.getArgument<String?>("alias") ?: ""
                        val type = call.getArgument<String?>("aliasType") ?: ""
                        // An empty or missing alias or alias type is a no-op that still succeeds;
                        // otherwise result goes to the AliasCallback and is not answered here.
                        if (alias.length == 0 || type.length == 0) {
                            result.success(null)
                        } else {
                            val callback = AliasCallback(registrar, result, false)
                            PushAgent.getInstance(activity.applicationContext).setAlias(alias, type, callback)
                        }
                    }
                    "removePushAlias" -> {
                        val alias = call.getArgument<String?>("alias") ?: ""
                        val type = call.getArgument<String?>("aliasType") ?: ""
                        if (alias.length == 0 || type.length == 0) {
                            result.success(null)
                        } else {
                            // Deleting uses a PlatformHandler built from the channel and result as
                            // the callback, unlike setPushAlias.
                            val callback = PlatformHandler(registrar, result)
                            PushAgent.getInstance(activity.applicationContext).deleteAlias(alias, type, callback)
                        }
                    }
                    "bindUser" -> {
                        val id = call.getArgument<String?>("userId")
                        // Sign-in happens only for a non-empty id, while clearUser signs off
                        // unconditionally.
                        if (id != null && id.length > 0) {
                            MobclickAgent.onProfileSignIn(id)
                        }
                        result.success(null)
                    }
                    "clearUser" -> {
                        MobclickAgent.onProfileSignOff()
                        result.success(null)
                    }
                    "trackEvent" -> {
                        // A missing event name or properties map defaults to empty; an empty name
                        // skips tracking but still succeeds.
                        var name = call.getArgument<String?>("event")
                        if (name == null) {
                            name = ""
                        }
                        var props = call.getArgument<Map<String?, Any?>?>("properties")
                        if (props == null) {
                            props = emptyMap()
                        }
                        if (name.length > 0) {
                            MobclickAgent.onEventObject(activity.applicationContext, name, props)
                        }
                        result.success(null)
                    }
                    "setBadge" -> {
                        val pushAgent = PushAgent.getInstance(activity.applicationContext)
                        // A missing or non-Int argument sets the badge number to 0.
                        pushAgent.setBadgeNum((args as? Int) ?: 0)
                        result.success(null)
                    }
                    "enablePush" -> {
                        // A missing or non-Boolean argument means enable; the callback receives
                        // result, so no reply is sent from this branch.
                        val enable = (args as? Boolean) ?: true
                        val callback = EnablePushCallback(registrar, result)
                        if (enable) {
                            PushAgent.getInstance(activity.applicationContext).enable(callback)
                        } else {
                            PushAgent.getInstance(activity.applicationContext).disable(callback)
                        }
                    }
                    else -> {
                        // Any method name not listed above is reported as not implemented.
                        result.notImplemented()
                    }
                }
            }
        }
    }
}
