package app.store;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Cleans the app-manager store: provider ids that are no longer this app's widget providers are
 * removed with their entries.
 */
public final class AppManagerStore {
    public final Context context;

    public AppManagerStore(Context context) {
        this.context = context;
    }

    /**
     * The class names of the widget providers this app has installed.
     */
    public final Set<String> knownProviderIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
            if (info.provider.getPackageName().equals(context.getPackageName())) {
                ids.add(info.provider.getClassName());
            }
        }
        return ids;
    }

    /**
     * The suspend cleanup: returns Unit when done, or COROUTINE_SUSPENDED when it goes on later
     * through its StoreContinuation.
     */
    public static Object resumeOperation(AppManagerStore store, Continuation completion) {
        StoreContinuation continuation;
        if (completion instanceof StoreContinuation && (((StoreContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            continuation = (StoreContinuation) completion;
            continuation.label -= Integer.MIN_VALUE;
        } else {
            continuation = new StoreContinuation(store, completion);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (continuation.label) {
            case 0:
                kotlin.ResultKt.throwOnFailure(continuation.result);
                continuation.label = 1;
                Object updated = AppManagerDataStoreKt.getAppManagerDataStore(store.context)
                        .updateData(new RemoveStaleProvidersLambda(store.knownProviderIds(), null), continuation);
                if (updated == suspended) {
                    return suspended;
                }
                break;
            case 1:
                kotlin.ResultKt.throwOnFailure(continuation.result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return kotlin.Unit.INSTANCE;
    }
}
