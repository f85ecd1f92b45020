package app.network;

import app.update2.ValidationTracker;
import com.lorvevel.club.MainActivity;

import functions.Callback;
import lambdas.KotlinLambda;

/**
 * Kind 0 builds a new ValidationTracker on every call. Any other kind returns the activity's
 * existing stateStore.
 */
public final class ServiceProviderLambda extends KotlinLambda implements Callback {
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
