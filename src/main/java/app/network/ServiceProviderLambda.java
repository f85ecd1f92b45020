/*
 * Supplier chosen by kind: kind 0 builds a fresh ValidationTracker for the activity on every call,
 * and any other kind returns the activity's webViewState field as it stands when invoked.
 */
package app.network;

import app.update2.ValidationTracker;
import com.lorvevel.club.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ServiceProviderLambda extends Lambda implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public ServiceProviderLambda(MainActivity mainActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new ValidationTracker(this.activity);
            default:
                return this.activity.webViewState;
        }
    }
}
