/*
 * Starts a coroutine built from f with r and completion c. The coroutine is intercepted and then
 * resumed with Unit.
 */
package coroutines;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import intrinsics.ContinuationUtils;
import h9.ResultContinuation;
import dispatch.CoroutineIntrinsics;

public abstract class CoroutineStarter {

    public static void startCoroutine(Function2 f, ResultContinuation r, ResultContinuation c) {
        try {
            Continuation createdInstance = ContinuationUtils.createCoroutine(r, c, f);
            Continuation intercepted = ContinuationUtils.intercepted(
                    createdInstance
            );
            Result.Companion companion = Result.Companion;
            Unit unitValue = Unit.INSTANCE;
            CoroutineIntrinsics.resume(unitValue, intercepted);
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            Object obj = ResultKt.createFailure(e);
            c.resumeWith(obj);
            throw e;
        }
    }
}
