package d;

import a.o_2;

import android.content.Intent;

/**
 * The input intent is returned unchanged as the intent to start, and the result code and data are
 * wrapped as they arrive.
 */
public final class d_2 extends y4.b_2 {
    @Override
    public final Intent l0(o_2 componentContext, Object obj) {
        Intent intent = (Intent) obj;
        y4.b_2.R("context", componentContext);
        y4.b_2.R("input", intent);
        return intent;
    }

    @Override
    public final Object l1(int i, Intent intent) {
        return new c.b_2(i, intent);
    }
}
