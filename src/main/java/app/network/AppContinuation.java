/*
 * Suspended-state holder for App.checkForUpdate: its fields carry values across suspensions, and
 * invokeSuspend stores the resumed value and calls checkForUpdate again with this object.
 */
package app.network;

import com.lorvevel.club.App;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AppContinuation extends ContinuationImpl {
    public App app;
    public String name;
    public final App owner;
    public String phase;
    public String token;
    public int label;
    public Object result;

    public AppContinuation(App app, Continuation completion) {
        super(completion);
        this.owner = app;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit marks a resumption, while the lower bits keep the step index.
        this.label |= Integer.MIN_VALUE;
        return this.owner.checkForUpdate(null, null, null, this);
    }
}
