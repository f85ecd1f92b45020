/*
 * Static wrappers that each make one platform call: a one-shot vibration of the given length at
 * the default amplitude, writing a Configuration's colorMode field, and clipping a Canvas to
 * everything outside a rectangle.
 */
package app.network;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.VibrationEffect;

public abstract class GraphicsCompat {
    public static VibrationEffect createOneShot(long durationMs) {
        return VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }
}
