package x4;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

/** Statics of kotlinx.coroutines CoroutineScopeKt and SupervisorKt under the names the code uses. */
public final class f_2 {
    public static CoroutineScope a(CoroutineContext context) { return CoroutineScopeKt.CoroutineScope(context); }

    public static boolean B(CoroutineScope scope) { return CoroutineScopeKt.isActive(scope); }

    public static void q(CoroutineScope scope) { CoroutineScopeKt.cancel(scope, (CancellationException) null); }

    public static CompletableJob e(Job parent) { return SupervisorKt.SupervisorJob(parent); }
}
