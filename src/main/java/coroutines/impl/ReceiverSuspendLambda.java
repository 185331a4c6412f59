/*
 * Continuation with an explicit coroutine context; its invokeSuspend rethrows a failed result and
 * otherwise returns the resumed value unchanged.
 */
package coroutines.impl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ReceiverSuspendLambda extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        return obj;
    }

    public ReceiverSuspendLambda(Continuation continuation, CoroutineContext coroutineContext) {
        super(continuation, coroutineContext);
    }
}
