package app.store;

public final class StoreContinuation extends U3.c_2 {
    public int label;
    public Object result;
    public final AppManagerStore this$0;

    public StoreContinuation(AppManagerStore appManagerStore, U3.c_2 continuation) {
        super(continuation);
        this.this$0 = appManagerStore;
    }

    @Override
    public final Object n(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, then re-enters resumeOperation with the stored result.
        this.label |= Integer.MIN_VALUE;
        return AppManagerStore.resumeOperation(this.this$0, this);
    }
}
