/*
 * Static wrappers for single platform calls: asking an ImageDecoder for immutable output, letting
 * a window draw into short-edge display cutouts, and creating a TracingConfig builder or
 * PrecomputedText parameters.
 */
package app.network;

import android.graphics.ImageDecoder;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.WindowManager;
import android.webkit.TracingConfig;

public abstract class TextAndDisplayCompat {
    public static void setImmutable(ImageDecoder imageDecoder) {
        imageDecoder.setMutableRequired(false);
    }

    public static void enableCutoutOverlay(WindowManager.LayoutParams layoutParams) {
        // SHORT_EDGES lets the window extend into cutouts on the short edges of the screen.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    public static void createTracingBuilder() {
        new TracingConfig.Builder();
    }
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }
    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
