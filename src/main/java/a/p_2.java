package a;

import android.content.Intent;

/** The API 33 form of reading the intent that Intent.EXTRA_INTENT carries. */
public final class p_2 {
    public static Intent f(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }
}
