/*
 * Wraps a context in the Material theme overlay named by a view's materialThemeOverlay attribute,
 * which is looked up from the attribute set, the default style attribute and the default style
 * resource. The view's own android:theme, or the app theme attribute when that is unset, is then
 * applied on top of the overlay so that it still wins.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.funpoker.app.R;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlays {

    // First = Android theme attribute
    // Second = app theme attribute, used when the first is not set
    public static final int[] THEME_ATTRS = new int[]{android.R.attr.theme, R.attr.theme};

    public static final int[] MATERIAL_OVERLAY_ATTRS = new int[]{R.attr.materialThemeOverlay};

    public static Context wrapWithThemeOverlay(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray overlayAttributes = context.obtainStyledAttributes(attributeSet, MATERIAL_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int resourceId = overlayAttributes.getResourceId(0, 0);
        overlayAttributes.recycle();
        // Skips rewrapping when the context is already a wrapper for this same overlay, so nested
        // views do not stack it twice.
        boolean alreadyApplied = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == resourceId;
        if (resourceId == 0 || alreadyApplied) {
            return context;
        }
        Context overlayContext = new ContextThemeWrapper(context, resourceId);
        TypedArray themeAttributes = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
        int androidTheme = themeAttributes.getResourceId(0, 0);
        int appTheme = themeAttributes.getResourceId(1, 0);
        themeAttributes.recycle();
        if (androidTheme != 0) {
            appTheme = androidTheme;
        }
        if (appTheme != 0) {
            // Force is true, so this theme's values replace any that the overlay set.
            overlayContext.getTheme().applyStyle(appTheme, true);
        }
        return overlayContext;
    }
}
