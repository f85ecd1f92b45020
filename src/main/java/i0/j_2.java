package i0;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import d.a_2;

/**
 * The framework provider that hands on to a d.a_2: androidx's AccessibilityNodeProviderApi19, which
 * androidx keeps package-private. a, b and c are createAccessibilityNodeInfo, findFocus and
 * performAction.
 */
public class j_2 extends AccessibilityNodeProvider {
    public final a_2 compat;

    public j_2(a_2 compat) {
        this.compat = compat;
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        AccessibilityNodeInfoCompat info = compat.a(virtualViewId);
        return info == null ? null : info.unwrap();
    }

    @Override
    public AccessibilityNodeInfo findFocus(int focus) {
        AccessibilityNodeInfoCompat info = compat.b(focus);
        return info == null ? null : info.unwrap();
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return compat.c(virtualViewId, action, arguments);
    }
}
