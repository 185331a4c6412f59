package coroutines.impl;

import S3.f_2;

import U3.h_2;

public final class UnitSuspendLambda extends h_2 {
    @Override
    public final Object n(Object obj) {
        p2.b_2.v(obj);
        return obj;
    }

    public UnitSuspendLambda(f_2 continuation) {
        super(continuation);
    }
}
