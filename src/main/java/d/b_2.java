package d;

import android.content.Context;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContract;
import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves three contracts selected by i at construction, and every override switches on
 * it.
 */
public final class b_2 extends ActivityResultContract<Object, Object> {
    // 0: content picker, 1: single permission request, otherwise: intent sender request
    public final int i;

    public b_2(int i) {
        this.i = i;
    }

    /**
     * Any i other than 0 builds the permission request with a single-element permission array.
     */
    public final Intent P1(Context componentContext, String str) {
        switch (this.i) {
            case 0:
                Intrinsics.checkNotNullParameter(componentContext, "context");
                Intrinsics.checkNotNullParameter(str, "input");
                Intent type = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE").setType(str);
                Intrinsics.checkNotNullExpressionValue(type, "Intent(Intent.ACTION_GET\u2026          .setType(input)");
                return type;
            default:
                Intrinsics.checkNotNullParameter(componentContext, "context");
                Intrinsics.checkNotNullParameter(str, "input");
                String[] strArr = {str};
                Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", strArr);
                Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
                return putExtra;
        }
    }

    /**
     * Case 0 never has an early result. Otherwise, when b7.a_2.O returns 0, a SynchronousResult
     * wrapping Boolean.TRUE is returned, the same value parseResult gives for a grant. Any other value returns null.
     */
    public final ActivityResultContract.SynchronousResult<Object> Q1(Context componentContext, String str) {
        int i = this.i;
        ActivityResultContract.SynchronousResult<Object> contractCompat = null;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(componentContext, "context");
                Intrinsics.checkNotNullParameter(str, "input");
                return null;
            default:
                Intrinsics.checkNotNullParameter(componentContext, "context");
                Intrinsics.checkNotNullParameter(str, "input");
                if (b7.a_2.O(componentContext, str) == 0) {
                    contractCompat = new ActivityResultContract.SynchronousResult<>(Boolean.TRUE);
                }
                return contractCompat;
        }
    }

    @Override
    public final ActivityResultContract.SynchronousResult<Object> getSynchronousResult(Context componentContext, Object obj) {
        switch (this.i) {
            case 0:
                String str = (String) obj;
                return Q1(componentContext, str);
            case 1:
                String str2 = (String) obj;
                return Q1(componentContext, str2);
            default:
                // For the intent sender contract, the result of super is discarded and null is
                // always returned.
                super.getSynchronousResult(componentContext, obj);
                return null;
        }
    }

    @Override
    public final Intent createIntent(Context componentContext, Object obj) {
        switch (this.i) {
            case 0:
                String str = (String) obj;
                return P1(componentContext, str);
            case 1:
                String str2 = (String) obj;
                return P1(componentContext, str2);
            default:
                IntentSenderRequest intentSenderRequest = (IntentSenderRequest) obj;
                Intent intent = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST");
                Intent intent2 = intentSenderRequest.getFillInIntent();
                if (intent2 != null) {
                    // The options bundle is moved, not copied: it goes onto the outer intent and
                    // is then removed from the fill-in intent.
                    Bundle bundleExtra = intent2.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                    if (bundleExtra != null) {
                        intent.putExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE", bundleExtra);
                        intent2.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                        // When this flag is set, the request is rebuilt without its fill-in
                        // intent, keeping the sender and both flags. The fill-in intent has
                        // already lost its options bundle by this point.
                        if (intent2.getBooleanExtra("androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE", false)) {
                            IntentSender intentSender = intentSenderRequest.getIntentSender();
                            Intrinsics.checkNotNullParameter(intentSender, "intentSender");
                            intentSenderRequest = new IntentSenderRequest.Builder(intentSender).setFlags(intentSenderRequest.getFlagsValues(), intentSenderRequest.getFlagsMask()).build();
                        }
                    }
                }
                intent.putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", intentSenderRequest);
                // Level 2 is VERBOSE, so the intent is logged only when that tag is enabled at
                // verbose.
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "CreateIntent created the following intent: " + intent);
                }
                return intent;
        }
    }

    @Override
    public final Object parseResult(int i, Intent intent) {
        switch (this.i) {
            case 0:
                Uri uri = null;
                // Any result code other than -1 gives a null Uri, and so does a null intent.
                if (i != -1) {
                    intent = null;
                }
                return intent != null ? intent.getData() : uri;
            case 1:
                boolean z = false;
                // The result is true if any grant result is 0. A null intent, a code other than
                // -1, or a missing array gives false. For example, [-1, 0] gives true.
                if (intent != null && i == -1) {
                    int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                    if (intArrayExtra != null) {
                        int length = intArrayExtra.length;
                        int i2 = 0;
                        while (true) {
                            if (i2 >= length) {
                                break;
                            }
                            if (intArrayExtra[i2] == 0) {
                                z = true;
                                break;
                            }
                            i2++;
                        }
                    }
                }
                return Boolean.valueOf(z);
            default:
                // The raw result code and intent are wrapped unchanged.
                return new ActivityResult(i, intent);
        }
    }
}
