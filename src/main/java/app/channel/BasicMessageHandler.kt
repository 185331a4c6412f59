package app.channel

import io.flutter.plugin.common.BasicMessageChannel

/**
 * Handles the messages of one message channel; each message is answered once through [reply].
 */
interface BasicMessageHandler {
    fun handleRequest(args: Any?, reply: BasicMessageChannel.Reply<Any?>)
}
