/*
 * Pass-through continuation that rethrows a failed result and otherwise returns it, built on
 * RestrictedContinuationImpl and so carrying an empty coroutine context.
 */
package coroutines.impl;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;

public final class UnitSuspendLambda extends RestrictedContinuationImpl {
    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        return obj;
    }

    public UnitSuspendLambda(Continuation continuation) {
        super(continuation);
    }
}
