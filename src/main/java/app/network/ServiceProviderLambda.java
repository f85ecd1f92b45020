package app.network;

import app.update2.ValidationTracker;
import com.lorvevel.club.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Kind 0 builds a new ValidationTracker on every call. Any other kind returns the activity's
 * existing stateStore.
 */
public final class ServiceProviderLambda extends Lambda implements Function0 {
    public final int switching_field;
    public final MainActivity this$0;

    public ServiceProviderLambda(MainActivity mainActivity, int kind) {
        super(0);
        this.switching_field = kind;
        this.this$0 = mainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.switching_field) {
            case 0:
                return new ValidationTracker(this.this$0);
            default:
                return this.this$0.webViewState;
        }
    }
}
