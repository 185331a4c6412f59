/*
 * Stand-in for the Meizu push SDK's notification builder settings; the project's builders only
 * carry it.
 */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
