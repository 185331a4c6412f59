/*
 * Answers named method calls from the channel on behalf of the activity, with mode choosing the
 * method set. Mode 0 reports capabilities, opens the app settings screen, requests calendar
 * permissions and queues a projection job; any other mode only drains the pending link. Each
 * branch either replies on result at once or hands result to a ProjectionTask or to the stored
 * permission callback. Unknown names get notImplemented.
 */
package app.calendar;

import app.bridge.ProjectionTask;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ralrabex.schedule.MainActivity;

import app.platform.PlatformHandler;

import java.util.List;
import java.util.Objects;

public final class CalendarMethodHandler implements channel.MethodCallHandler {
    public final int mode;
    public final MainActivity activity;

    /**
     * mode 0 selects the calendar method set; every other value selects the pending-link set.
     */
    public CalendarMethodHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(PlatformHandler call, common.SuspendResultHolder result) {
        int currentMode = mode;
        MainActivity mainActivity = activity;
        // Shared fallback, used when the alarms argument is absent and when no link is pending.
        List emptyList = kotlin.collections.CollectionsKt.emptyList();
        switch (currentMode) {
            case 0:
                int initial = MainActivity.initialValue;
                mainActivity.getClass();
                // host carries the method name. A null or unmatched name falls through to
                // notImplemented below.
                String method = (String) call.host;
                if (method != null) {
                    switch (method) {
                        case "getCapabilities":
                            kotlin.Pair supported = new kotlin.Pair("supported", Boolean.TRUE);
                            boolean calendarGranted = true;
                            // Calendar access counts as granted only when both READ_CALENDAR and
                            // WRITE_CALENDAR are granted to this process. Read granted with write
                            // denied yields calendar=false.
                            boolean bothGranted = mainActivity.checkPermission("android.permission.READ_CALENDAR", android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED && mainActivity.checkPermission("android.permission.WRITE_CALENDAR", android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
                            if (!bothGranted) {
                                calendarGranted = false;
                            }
                            kotlin.Pair[] entries = new kotlin.Pair[3];
                            entries[0] = supported;
                            entries[1] = new kotlin.Pair("platform", "android");
                            entries[2] = new kotlin.Pair("calendar", Boolean.valueOf(calendarGranted));
                            result.success(kotlin.collections.MapsKt.mapOf(entries));
                            return;
                        case "openCalendarSettings":
                            // Opens this app's details page in system settings through a package:
                            // URI built from the package name.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mainActivity.getPackageName()));
                            Object outcome = kotlin.Unit.INSTANCE;
                            // A throw from startActivity, such as when no activity handles the
                            // intent, is captured as a Result failure. It is then reported as
                            // "settings_unavailable" with its message instead of propagating.
                            try {
                                mainActivity.startActivity(intent);
                            } catch (Throwable e) {
                                outcome = kotlin.ResultKt.createFailure(e);
                            }
                            if (!(outcome instanceof kotlin.Result.Failure)) {
                                result.success(null);
                            }
                            Throwable failure = outcome instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) outcome).exception : null;
                            if (failure != null) {
                                result.error("settings_unavailable", failure.getMessage(), null);
                                return;
                            }
                            return;
                        case "replaceProjection":
                            // A null or absent enabled means false and absent alarms means an
                            // empty list, so the task always gets non-null inputs.
                            Boolean enabled = (Boolean) call.getArgument("enabled");
                            boolean enabledValue = enabled != null ? enabled.booleanValue() : false;
                            List list = (List) call.getArgument("alarms");
                            if (list == null) {
                                list = emptyList;
                            }
                            // The work runs on the activity's executor, not the calling thread.
                            // This branch does not reply itself; result is handed to the task.
                            mainActivity.executor.execute(new ProjectionTask(mainActivity, list, enabledValue, result));
                            return;
                        case "requestCalendarPermission":
                            if (mainActivity.checkPermission("android.permission.READ_CALENDAR", android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED && mainActivity.checkPermission("android.permission.WRITE_CALENDAR", android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                                result.success(Boolean.TRUE);
                                return;
                            } else if (mainActivity.permissionCallback != null) {
                                result.error("permission_in_progress", "已有权限请求正在进行", null);
                                return;
                            } else {
                                // Stored before requestPermissions is called; when invoked it
                                // replies with the granted flag it receives.
                                mainActivity.permissionCallback = granted -> result.success(granted);
                                mainActivity.requestPermissions(new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"}, 4812);
                                return;
                            }
                    }
                }
                result.notImplemented();
                return;
            default:
                int initialValue = MainActivity.initialValue;
                // Marks the link path ready, returns the pending link as a one-element list (or an
                // empty list if none), then clears it so it is delivered once. For example,
                // pendingLink "x" gives ["x"] and a repeat call gives [].
                if (Objects.equals((String) call.host, "drainPending")) {
                    mainActivity.linkReady = true;
                    String link = mainActivity.pendingLink;
                    List links = link != null ? kotlin.collections.CollectionsKt.listOf(link) : emptyList;
                    mainActivity.pendingLink = null;
                    result.success(links);
                    return;
                }
                result.notImplemented();
                return;
        }
    }
}
