package d;

import android.content.Context;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;
import kotlin.jvm.internal.Intrinsics;

/**
 * The input intent is returned unchanged as the intent to start, and the result code and data are
 * wrapped as they arrive.
 */
public final class d_2 extends ActivityResultContract<Object, Object> {
    @Override
    public final Intent createIntent(Context componentContext, Object obj) {
        Intent intent = (Intent) obj;
        Intrinsics.checkNotNullParameter(componentContext, "context");
        Intrinsics.checkNotNullParameter(intent, "input");
        return intent;
    }

    @Override
    public final Object parseResult(int i, Intent intent) {
        return new ActivityResult(i, intent);
    }
}
