package d;

import android.os.Build;
import android.os.Bundle;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import i0.j_2;
import i0.k_2;

public class a_2 {
    public final Object a;

    public a_2() {
        // On API 26 and later a holds a k_2, otherwise a j_2, each built with this instance.
        this.a = Build.VERSION.SDK_INT >= 26 ? new k_2(this) : new j_2(this);
    }

    public AccessibilityNodeInfoCompat a(int i) {
        return null;
    }

    public AccessibilityNodeInfoCompat b(int i) {
        return null;
    }

    public boolean c(int i, int i2, Bundle bundle) {
        return false;
    }

    /**
     * Stores obj as given.
     */
    public a_2(Object obj) {
        this.a = obj;
    }
}
