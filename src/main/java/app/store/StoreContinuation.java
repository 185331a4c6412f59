/*
 * Holds the saved state of a suspended AppManagerStore operation. On resume it stores the result,
 * sets the sign bit of label as the resume flag, and re-enters resumeOperation with itself.
 */
package app.store;

public final class StoreContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public final AppManagerStore this$0;

    public StoreContinuation(AppManagerStore appManagerStore, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.this$0 = appManagerStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return AppManagerStore.resumeOperation(this.this$0, this);
    }
}
