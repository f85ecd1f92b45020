package i0;

import d.a_2;

/** The API 26 form of j_2 (androidx's AccessibilityNodeProviderApi26); d.a_2 adds no extra data. */
public class k_2 extends j_2 {
    public k_2(a_2 compat) {
        super(compat);
    }
}
