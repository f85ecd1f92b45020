package com.lorvevel.club.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.funpoker.app.R;

import kotlin.collections.ArraysKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import kotlin.math.MathKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.splash.Facet;

/**
 * Splash logo built from five facets that start offset, turned and scaled, then settle into a
 * diamond. Each facet's assemblyProgress drives its own motion and fade.
 */
public final class DiamondAssemblyLogoView extends View {

    public final ArrayList animators;

    public final Paint fillPaint;

    public final List<Facet> facets;

    public final Path logoPath;

    public final Paint strokePaint;

    public final Paint glowPaint;

    public final Paint shadowPaint;

    public ValueAnimator topAnimator;

    public ValueAnimator rightAnimator;

    public ValueAnimator glowAnimator;
    public float topFacetProgress;
    public float rightFacetProgress;
    public float glowProgress;

    public DiamondAssemblyLogoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        Path topFacetPath = new Path();
        topFacetPath.moveTo(259.0f, 448.0f);
        topFacetPath.lineTo(253.0f, 448.0f);
        topFacetPath.lineTo(196.0f, 336.0f);
        topFacetPath.lineTo(316.0f, 336.0f);
        topFacetPath.close();
        int[] topFacetColors = {Color.rgb(0xF5, 0xE2, 0x9A), Color.rgb(0xC6, 0x9D, 0x30), Color.rgb(0x79, 0x60, 0x1C)};
        // onDraw matches facet names as strings to pick the top and main-right pulses, so renaming
        // a facet silently drops its pulse.
        Facet topFacet = new Facet("diamondFacetTop", topFacetPath, topFacetColors, 0.0f, 138.0f, -9.0f, 0.74f);

        Path shoulderRightPath = new Path();
        shoulderRightPath.moveTo(351.0f, 336.0f);
        shoulderRightPath.lineTo(461.0f, 336.0f);
        shoulderRightPath.lineTo(417.0f, 424.0f);
        shoulderRightPath.cubicTo(410.0f, 439.0f, 395.0f, 448.0f, 379.0f, 448.0f);
        shoulderRightPath.lineTo(295.0f, 448.0f);
        shoulderRightPath.close();
        int[] rightIn = {Color.rgb(0x67, 0x51, 0x1B), Color.rgb(0xBC, 0x90, 0x2A), Color.rgb(0xEF, 0xD8, 0x83)};
        Facet rightIn2 = new Facet("diamondFacetShoulderRight", shoulderRightPath, rightIn, 178.0f, 52.0f, 15.0f, 0.78f);

        Path mainRightPath = new Path();
        mainRightPath.moveTo(456.0f, 304.0f);
        mainRightPath.lineTo(272.0f, 304.0f);
        mainRightPath.lineTo(272.0f, 83.0f);
        mainRightPath.close();
        int[] rightOut = {Color.rgb(0x5C, 0x49, 0x16), Color.rgb(0xC1, 0x97, 0x2C), Color.rgb(0xF8, 0xE2, 0x92)};
        Facet rightOut2 = new Facet("diamondFacetMainRight", mainRightPath, rightOut, 152.0f, -152.0f, 20.0f, 0.72f);

        Path mainLeftPath = new Path();
        mainLeftPath.moveTo(240.0f, 83.0f);
        mainLeftPath.lineTo(240.0f, 304.0f);
        mainLeftPath.lineTo(56.0f, 304.0f);
        mainLeftPath.close();
        int[] leftOut = {Color.rgb(0xF6, 0xDF, 0x94), Color.rgb(0xBE, 0x91, 0x28), Color.rgb(0x56, 0x44, 0x15)};
        Facet leftOut2 = new Facet("diamondFacetMainLeft", mainLeftPath, leftOut, -152.0f, -152.0f, -20.0f, 0.72f);

        Path shoulderLeftPath = new Path();
        shoulderLeftPath.moveTo(161.0f, 336.0f);
        shoulderLeftPath.lineTo(217.0f, 448.0f);
        shoulderLeftPath.lineTo(133.0f, 448.0f);
        shoulderLeftPath.cubicTo(117.0f, 448.0f, 102.0f, 439.0f, 95.0f, 424.0f);
        shoulderLeftPath.lineTo(51.0f, 336.0f);
        shoulderLeftPath.close();
        int[] leftIn = {Color.rgb(0x63, 0x4E, 0x18), Color.rgb(0xB1, 0x86, 0x24), Color.rgb(0xF0, 0xD6, 0x7E)};
        Facet leftIn2 = new Facet("diamondFacetShoulderLeft", shoulderLeftPath, leftIn, -178.0f, 52.0f, -15.0f, 0.78f);

        // Facets draw in this order, so later ones paint over earlier ones where they overlap.
        this.facets = ArraysKt.asList(new Facet[]{topFacet, rightIn2, rightOut2, leftOut2, leftIn2});
        this.logoPath = new Path();
        Paint fillPaint = new Paint(1);
        fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint = fillPaint;
        Paint strokePaint = new Paint(1);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.2f);
        strokePaint.setColor(Color.argb(92, 76, 55, 12));
        this.strokePaint = strokePaint;
        Paint glowPaint = new Paint(1);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(18.0f);
        glowPaint.setColor(Color.argb(42, 194, 143, 34));
        glowPaint.setMaskFilter(new BlurMaskFilter(18.0f, BlurMaskFilter.Blur.NORMAL));
        this.glowPaint = glowPaint;
        Paint shadowPaint = new Paint(1);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.argb(26, 54, 43, 15));
        shadowPaint.setMaskFilter(new BlurMaskFilter(24.0f, BlurMaskFilter.Blur.NORMAL));
        this.shadowPaint = shadowPaint;
        this.animators = new ArrayList<>();
        // Software layer (type 1) so the BlurMaskFilter on the glow and shadow paints renders;
        // hardware-accelerated canvases skip mask filters on older API levels.
        setLayerType(1, null);
        setContentDescription(getResources().getString(R.string.splash_logo_content_description));
        // Bounds are cached once in logo units and used every frame as rotate and scale pivots and
        // gradient ends. logoPath is the union used for the shadow, the glow and the highlight
        // clip.
        for (Facet facet : this.facets) {
            facet.path.computeBounds(facet.bounds, true);
            this.logoPath.addPath(facet.path);
        }
    }

    /**
     * Each animator is cancelled before the list is cleared, so none keeps calling back into the
     * view. The three named references are dropped too.
     */
    public final void cancelAnimations() {
        Iterator it = this.animators.iterator();
        while (it.hasNext()) {
            ((Animator) it.next()).cancel();
        }
        this.animators.clear();
        this.topAnimator = null;
        this.rightAnimator = null;
        this.glowAnimator = null;
    }

    /**
     * Sine hump over the window [f2, f3]: 0 outside it, 1 at its midpoint. E.g. pulse(0.13, 0.02,
     * 0.24) = sin(0.5π) = 1, and pulse(0.30, 0.02, 0.24) = 0. f3 must be greater than f2.
     */
    public static float pulse(float f, float f2, float f3) {
        if (f < f2 || f > f3) {
            return 0.0f;
        }
        float clamp = RangesKt.coerceAtMost((f - f2) / (f3 - f2), 1.0f);
        float fSin = (float) Math.sin(clamp * 3.141592653589793d);
        if (fSin < 0.0f) {
            return 0.0f;
        }
        return fSin;
    }

    @Override
    public final void onDetachedFromWindow() {
        cancelAnimations();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        // Fits the 512-unit box to 94% of the shorter side and centres it. E.g. 368×368 px gives a
        // scale of about 0.676, a box of about 346 px and an 11 px margin on each side.
        float fMin = (Math.min(getWidth(), getHeight()) * 0.94f) / 512.0f;
        float width = getWidth();
        float f = 512.0f * fMin;
        float height = (getHeight() - f) / 2.0f;
        boolean assembling = false;
        // This save is matched by the restore before the early return and by the final restore.
        // Any new exit path must restore it too.
        canvas.save();
        // Logo is drawn in a 512-unit box with the y axis pointing up
        canvas.translate((width - f) / 2.0f, height + f);
        canvas.scale(fMin, -fMin);
        canvas.save();
        // With y flipped, -10 units moves the shadow down on screen by 10 × scale pixels.
        canvas.translate(0.0f, -10.0f);
        canvas.drawPath(this.logoPath, this.shadowPaint);
        canvas.restore();
        canvas.drawPath(this.logoPath, this.glowPaint);
        for (Facet facet : this.facets) {
            // Ease-out-back curve over the facet's assembly progress
            float fClamp = RangesKt.coerceAtMost((1.70158f * (facet.assemblyProgress - 1.0f) * (facet.assemblyProgress - 1.0f)) + ((2.70158f * (facet.assemblyProgress - 1.0f) * (facet.assemblyProgress - 1.0f) * (facet.assemblyProgress - 1.0f)) + 1.0f), 1.08f);
            RectF bounds = facet.bounds;
            float fCenterX = bounds.centerX();
            float fCenterY = bounds.centerY();
            // Opacity reaches 255 at a progress of about 0.74 and stays there. E.g. progress 0.5
            // gives 172.
            int i2 = MathKt.roundToInt(Math.min(1.0f, facet.assemblyProgress * 1.35f) * 255.0f);
            // At progress 0 the curve is 0, so the facet sits at its full start offset, rotation
            // and scale. At 1 it is the identity. In between, the curve peaks near 1.10 around
            // progress 0.58, which is held to 1.08. That makes f2 dip below zero, so the facet
            // briefly overshoots its rest spot.
            float f2 = 1.0f - fClamp;
            float startDx = facet.startDx * f2;
            float startDy = facet.startDy * f2;
            float startRotation = f2 * facet.startRotation;
            float startScale = facet.startScale;
            float startScale2 = (fClamp * (1.0f - startScale)) + startScale;
            canvas.save();
            canvas.translate(startDx, startDy);
            canvas.rotate(startRotation, fCenterX, fCenterY);
            canvas.scale(startScale2, startScale2, fCenterX, fCenterY);
            // Pulses apply only after a facet has fully landed, so they never mix with the
            // assembly motion.
            if (facet.assemblyProgress >= 1.0f) {
                if (Intrinsics.areEqual(facet.name, "diamondFacetTop")) {
                    // At the pulse peak the top facet widens by 3.5%, squashes 13% vertically and
                    // tilts 2.2 degrees.
                    float fPulse = pulse(this.topFacetProgress, 0.02f, 0.24f);
                    if (fPulse > 0.0f) {
                        canvas.scale((fPulse * 0.035f) + 1.0f, 1.0f - (fPulse * 0.13f), fCenterX, fCenterY);
                        canvas.rotate((-2.2f) * fPulse, fCenterX, fCenterY);
                        canvas.translate(0.0f, fPulse * 5.5f);
                    }
                } else if (Intrinsics.areEqual(facet.name, "diamondFacetMainRight")) {
                    float fPulse2 = pulse(this.rightFacetProgress, 0.08f, 0.3f);
                    if (fPulse2 > 0.0f) {
                        canvas.translate(4.5f * fPulse2, (-5.5f) * fPulse2);
                        canvas.rotate(2.6f * fPulse2, fCenterX, fCenterY);
                        float f3 = (fPulse2 * 0.025f) + 1.0f;
                        canvas.scale(f3, f3, fCenterX, fCenterY);
                    }
                }
            }
            this.fillPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom, facet.colors, (float[]) null, Shader.TileMode.CLAMP));
            this.fillPaint.setAlpha(i2);
            // The stroke fades together with the fill and tops out at alpha 72.
            this.strokePaint.setAlpha(MathKt.roundToInt((72 * i2) / 255.0f));
            canvas.drawPath(facet.path, this.fillPaint);
            canvas.drawPath(facet.path, this.strokePaint);
            canvas.restore();
        }
        // The sweeping highlight is only drawn once every facet has assembled
        if (!this.facets.isEmpty()) {
            Iterator<Facet> it = this.facets.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Facet next = it.next();
                if (next.assemblyProgress < 1.0f) {
                    assembling = true;
                    break;
                }
            }
            if (assembling) {
                canvas.restore();
                return;
            }
        }
        // pulse is a hump, so the band centre moves from x = -90 out to 610 at the peak and then
        // back. Its alpha tops out at 150.
        float fPulse3 = pulse(this.glowProgress, 0.06f, 0.42f);
        if (fPulse3 > 0.0f) {
            float f4 = -90.0f + (700.0f * fPulse3);
            this.fillPaint.setShader(new LinearGradient(f4 - 70.0f, 80.0f, f4 + 70.0f, 448.0f, new int[]{0, Color.argb(58, 255, 246, 198), Color.argb(120, 219, 176, 62), 0}, new float[]{0.0f, 0.34f, 0.52f, 1.0f}, Shader.TileMode.CLAMP));
            this.fillPaint.setAlpha(MathKt.roundToInt(fPulse3 * 150.0f));
            canvas.save();
            // Clipping to logoPath keeps the highlight rectangle inside the facets.
            canvas.clipPath(this.logoPath);
            canvas.drawRect(0.0f, 64.0f, 512.0f, 462.0f, this.fillPaint);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is a 184 dp square, and resolveSize still honours exact and at-most specs.
        // E.g. a density of 2.625 gives 483 px.
        int iRoundToInt = MathKt.roundToInt(getResources().getDisplayMetrics().density * 184.0f);
        setMeasuredDimension(View.resolveSize(iRoundToInt, widthMeasureSpec), View.resolveSize(iRoundToInt, heightMeasureSpec));
    }
}
