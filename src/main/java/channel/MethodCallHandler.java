package channel;

import app.platform.PlatformHandler;

import common.SuspendResultHolder;

/**
 * Handles the method calls of one method channel; call.method names the method and call.arguments
 * holds its arguments.
 */
public interface MethodCallHandler {
    void onMethodCall(PlatformHandler call, SuspendResultHolder result);
}
