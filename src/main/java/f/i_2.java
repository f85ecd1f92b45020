package f;

import android.view.View;

/** The parameters of an m_2 (appcompat's AlertParams): j is the custom view, f whether it cancels. */
public final class i_2 {
    public View j;
    public boolean f = true;
}
