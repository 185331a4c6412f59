package coroutines.impl;

import S3.f_2;
import S3.k_2;

public final class ReceiverSuspendLambda extends U3.c_2 {
    @Override
    public final Object n(Object obj) {
        p2.b_2.v(obj);
        return obj;
    }

    /**
     * Unlike UnitSuspendLambda, this one is given an explicit coroutine context.
     */
    public ReceiverSuspendLambda(f_2 continuation, k_2 coroutineContext) {
        super(continuation, coroutineContext);
    }
}
