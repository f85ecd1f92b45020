/*
 * Draws a five-facet diamond logo and animates it. Each facet flies in from an offset, a rotation
 * and a scale to its rest spot; after that the top and main-right facets can wobble briefly and a
 * highlight band can sweep across the finished shape. The constructor builds the facet outlines in
 * a 512-unit logo space, caches their bounds and merges them into one outline used for the shadow,
 * the glow and clipping. onDraw maps that space onto the view each frame and places everything
 * from each facet's assemblyProgress and the three progress fields. Tracked animators are
 * cancelled, and their references dropped, when the view leaves the window.
 */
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

public final class DiamondAssemblyLogoView extends View {

    /**
     * Animators tracked so they can all be cancelled at once; cancelAnimations casts each entry to
     * Animator, so anything added here must be one.
     */
    public final ArrayList animators;

    /**
     * Reused for every facet fill and for the sweeping highlight; onDraw replaces its shader and
     * alpha before each use, so no earlier state carries over.
     */
    public final Paint fillPaint;

    /**
     * Fixed list in draw order: top, right shoulder, main right, main left, left shoulder. Later
     * facets paint over earlier ones where they overlap.
     */
    public final List<Facet> facets;

    /**
     * Union of all facet outlines, filled in by the constructor loop; it is the shape for the
     * shadow, the glow stroke and the highlight clip.
     */
    public final Path logoPath;

    /**
     * Thin outline drawn around each facet; its alpha is rescaled each frame so it fades in with
     * the fill, reaching 72 of 255 at full opacity.
     */
    public final Paint strokePaint;

    /**
     * Wide blurred stroke drawn once around the whole logo outline, beneath the facets, as a halo.
     */
    public final Paint glowPaint;

    /**
     * Blurred fill of the whole outline, drawn 10 logo units lower so it acts as a drop shadow.
     */
    public final Paint shadowPaint;

    /**
     * cancelAnimations sets this to null together with the other two animator references.
     */
    public ValueAnimator topAnimator;

    public ValueAnimator rightAnimator;

    public ValueAnimator glowAnimator;
    /**
     * Drives the top-facet wobble; only values from 0.02 to 0.24 have an effect, with the peak at
     * 0.13.
     */
    public float topFacetProgress;
    /**
     * Drives the main-right facet nudge; only values from 0.08 to 0.3 have an effect, with the
     * peak at 0.19.
     */
    public float rightFacetProgress;
    /**
     * Drives the highlight sweep; only values from 0.06 to 0.42 have an effect, with the peak at
     * 0.24.
     */
    public float glowProgress;

    public DiamondAssemblyLogoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        Path topFacetPath = new Path();
        // Coordinates are in the 512-unit logo space with y pointing up, because onDraw flips the
        // canvas; a larger y sits higher on screen.
        topFacetPath.moveTo(259.0f, 448.0f);
        topFacetPath.lineTo(253.0f, 448.0f);
        topFacetPath.lineTo(196.0f, 336.0f);
        topFacetPath.lineTo(316.0f, 336.0f);
        topFacetPath.close();
        int[] topFacetColors = {Color.rgb(0xF5, 0xE2, 0x9A), Color.rgb(0xC6, 0x9D, 0x30), Color.rgb(0x79, 0x60, 0x1C)};
        Facet topFacet = new Facet("diamondFacetTop", topFacetPath, topFacetColors, 0.0f, 138.0f, -9.0f, 0.74f);

        Path shoulderRightPath = new Path();
        shoulderRightPath.moveTo(351.0f, 336.0f);
        shoulderRightPath.lineTo(461.0f, 336.0f);
        shoulderRightPath.lineTo(417.0f, 424.0f);
        shoulderRightPath.cubicTo(410.0f, 439.0f, 395.0f, 448.0f, 379.0f, 448.0f);
        shoulderRightPath.lineTo(295.0f, 448.0f);
        shoulderRightPath.close();
        int[] rightInColors = {Color.rgb(0x67, 0x51, 0x1B), Color.rgb(0xBC, 0x90, 0x2A), Color.rgb(0xEF, 0xD8, 0x83)};
        Facet rightInFacet = new Facet("diamondFacetShoulderRight", shoulderRightPath, rightInColors, 178.0f, 52.0f, 15.0f, 0.78f);

        Path mainRightPath = new Path();
        mainRightPath.moveTo(456.0f, 304.0f);
        mainRightPath.lineTo(272.0f, 304.0f);
        mainRightPath.lineTo(272.0f, 83.0f);
        mainRightPath.close();
        int[] rightOutColors = {Color.rgb(0x5C, 0x49, 0x16), Color.rgb(0xC1, 0x97, 0x2C), Color.rgb(0xF8, 0xE2, 0x92)};
        Facet rightOutFacet = new Facet("diamondFacetMainRight", mainRightPath, rightOutColors, 152.0f, -152.0f, 20.0f, 0.72f);

        Path mainLeftPath = new Path();
        mainLeftPath.moveTo(240.0f, 83.0f);
        mainLeftPath.lineTo(240.0f, 304.0f);
        mainLeftPath.lineTo(56.0f, 304.0f);
        mainLeftPath.close();
        int[] leftOutColors = {Color.rgb(0xF6, 0xDF, 0x94), Color.rgb(0xBE, 0x91, 0x28), Color.rgb(0x56, 0x44, 0x15)};
        Facet leftOutFacet = new Facet("diamondFacetMainLeft", mainLeftPath, leftOutColors, -152.0f, -152.0f, -20.0f, 0.72f);

        Path shoulderLeftPath = new Path();
        shoulderLeftPath.moveTo(161.0f, 336.0f);
        shoulderLeftPath.lineTo(217.0f, 448.0f);
        shoulderLeftPath.lineTo(133.0f, 448.0f);
        shoulderLeftPath.cubicTo(117.0f, 448.0f, 102.0f, 439.0f, 95.0f, 424.0f);
        shoulderLeftPath.lineTo(51.0f, 336.0f);
        shoulderLeftPath.close();
        int[] leftInColors = {Color.rgb(0x63, 0x4E, 0x18), Color.rgb(0xB1, 0x86, 0x24), Color.rgb(0xF0, 0xD6, 0x7E)};
        Facet leftInFacet = new Facet("diamondFacetShoulderLeft", shoulderLeftPath, leftInColors, -178.0f, 52.0f, -15.0f, 0.78f);

        this.facets = ArraysKt.asList(new Facet[]{topFacet, rightInFacet, rightOutFacet, leftOutFacet, leftInFacet});
        this.logoPath = new Path();
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint = fillPaint;
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.2f);
        strokePaint.setColor(Color.argb(92, 76, 55, 12));
        this.strokePaint = strokePaint;
        Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(18.0f);
        glowPaint.setColor(Color.argb(42, 194, 143, 34));
        glowPaint.setMaskFilter(new BlurMaskFilter(18.0f, BlurMaskFilter.Blur.NORMAL));
        this.glowPaint = glowPaint;
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.argb(26, 54, 43, 15));
        shadowPaint.setMaskFilter(new BlurMaskFilter(24.0f, BlurMaskFilter.Blur.NORMAL));
        this.shadowPaint = shadowPaint;
        this.animators = new ArrayList<>();
        // Mask filters such as BlurMaskFilter are not drawn by hardware-accelerated rendering on
        // older Android versions, so a software layer keeps the shadow and glow blurs visible.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setContentDescription(getResources().getString(R.string.splash_logo_content_description));
        // Bounds are computed once from the untransformed paths. onDraw uses their centers as
        // pivots and their corners as gradient end points, so they must match the paths at rest.
        for (Facet facet : this.facets) {
            facet.path.computeBounds(facet.bounds, true);
            this.logoPath.addPath(facet.path);
        }
    }

    /**
     * Cancels every tracked animator, then empties the list and drops the three references. The
     * progress fields keep their last values.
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
     * Sine hump over the window [start, end]: 0 outside it, 1 at its midpoint. E.g. pulse(0.13, 0.02,
     * 0.24) = sin(0.5π) = 1, and pulse(0.30, 0.02, 0.24) = 0. end must be greater than start.
     */
    public static float pulse(float value, float start, float end) {
        if (value < start || value > end) {
            return 0.0f;
        }
        // E.g. with start 0.02 and end 0.24, a value of 0.07 gives position 0.227 and a hump of
        // sin(0.713) ≈ 0.65.
        float position = RangesKt.coerceAtMost((value - start) / (end - start), 1.0f);
        float hump = (float) Math.sin(position * 3.141592653589793d);
        if (hump < 0.0f) {
            return 0.0f;
        }
        return hump;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops every tracked animator when the view leaves the window, so none keeps running
        // after detach.
        cancelAnimations();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        // Fits the 512-unit logo into 94% of the smaller side. E.g. a 400×300 view gives scale
        // 282/512 ≈ 0.551 and a 282-pixel box, with the origin moved to (59, 291), the box's
        // bottom-left corner.
        float scale = (Math.min(getWidth(), getHeight()) * 0.94f) / 512.0f;
        float width = getWidth();
        float boxSize = 512.0f * scale;
        float top = (getHeight() - boxSize) / 2.0f;
        boolean assembling = false;
        canvas.save();
        // Logo is drawn in a 512-unit box with the y axis pointing up
        canvas.translate((width - boxSize) / 2.0f, top + boxSize);
        canvas.scale(scale, -scale);
        canvas.save();
        // Because y points up, -10 moves the shadow 10 logo units down on screen.
        canvas.translate(0.0f, -10.0f);
        canvas.drawPath(this.logoPath, this.shadowPaint);
        canvas.restore();
        canvas.drawPath(this.logoPath, this.glowPaint);
        for (Facet facet : this.facets) {
            // Ease-out-back curve over the facet's assembly progress
            float eased = RangesKt.coerceAtMost((1.70158f * (facet.assemblyProgress - 1.0f) * (facet.assemblyProgress - 1.0f)) + ((2.70158f * (facet.assemblyProgress - 1.0f) * (facet.assemblyProgress - 1.0f) * (facet.assemblyProgress - 1.0f)) + 1.0f), 1.08f);
            RectF bounds = facet.bounds;
            float centerX = bounds.centerX();
            float centerY = bounds.centerY();
            // Opacity is full from progress 1/1.35 ≈ 0.74 onward; at progress 0.5 it is
            // round(0.675 × 255) = 172.
            int alpha = MathKt.roundToInt(Math.min(1.0f, facet.assemblyProgress * 1.35f) * 255.0f);
            // At progress 0 the curve is 0, so the facet sits at its full start offset, rotation
            // and scale. At 1 it is the identity. In between, the curve peaks near 1.10 around
            // progress 0.58, which is held to 1.08. That makes remaining dip below zero, so the facet
            // briefly overshoots its rest spot.
            float remaining = 1.0f - eased;
            float startDx = facet.startDx * remaining;
            float startDy = facet.startDy * remaining;
            float startRotation = remaining * facet.startRotation;
            float startScale = facet.startScale;
            // Scale runs linearly from startScale when eased is 0 to 1 when eased is 1, and goes
            // slightly past 1 during the overshoot.
            float facetScale = (eased * (1.0f - startScale)) + startScale;
            canvas.save();
            // Order matters: the offset moves the facet in logo space, while rotation and scale
            // pivot on the center of the facet's rest bounds.
            canvas.translate(startDx, startDy);
            canvas.rotate(startRotation, centerX, centerY);
            canvas.scale(facetScale, facetScale, centerX, centerY);
            // Wobbles stack on top of the assembly transform and apply only to a fully assembled
            // facet, so they never mix with the fly-in.
            if (facet.assemblyProgress >= 1.0f) {
                if (Intrinsics.areEqual(facet.name, "diamondFacetTop")) {
                    float topPulse = pulse(this.topFacetProgress, 0.02f, 0.24f);
                    if (topPulse > 0.0f) {
                        // At the window's midpoint (topFacetProgress 0.13, pulse 1) the facet
                        // widens to 1.035, squashes to 0.87 of its height, tilts by -2.2 degrees
                        // and moves about 5.5 units upward.
                        canvas.scale((topPulse * 0.035f) + 1.0f, 1.0f - (topPulse * 0.13f), centerX, centerY);
                        canvas.rotate((-2.2f) * topPulse, centerX, centerY);
                        canvas.translate(0.0f, topPulse * 5.5f);
                    }
                } else if (Intrinsics.areEqual(facet.name, "diamondFacetMainRight")) {
                    float rightPulse = pulse(this.rightFacetProgress, 0.08f, 0.3f);
                    if (rightPulse > 0.0f) {
                        // At pulse 1 (rightFacetProgress 0.19) the facet shifts 4.5 units right
                        // and 5.5 down, tilts by 2.6 degrees and grows by 2.5%.
                        canvas.translate(4.5f * rightPulse, (-5.5f) * rightPulse);
                        canvas.rotate(2.6f * rightPulse, centerX, centerY);
                        float end = (rightPulse * 0.025f) + 1.0f;
                        canvas.scale(end, end, centerX, centerY);
                    }
                }
            }
            // The gradient runs diagonally across the rest bounds from (left, top) to (right,
            // bottom); since y points up, the first color lands at the facet's lower-left on
            // screen. A new shader is built for every facet on every frame.
            this.fillPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom, facet.colors, (float[]) null, Shader.TileMode.CLAMP));
            this.fillPaint.setAlpha(alpha);
            // Keeps the outline in step with the fill: 72 at full opacity, 49 when the fill alpha
            // is 172.
            this.strokePaint.setAlpha(MathKt.roundToInt((72 * alpha) / 255.0f));
            canvas.drawPath(facet.path, this.fillPaint);
            canvas.drawPath(facet.path, this.strokePaint);
            canvas.restore();
        }
        // The sweeping highlight is only drawn once every facet has assembled
        if (!this.facets.isEmpty()) {
            // An empty facet list skips this check and goes straight to the highlight.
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
                // Restores the outer save before returning early, so the canvas save stack stays
                // balanced.
                canvas.restore();
                return;
            }
        }
        float glowPulse = pulse(this.glowProgress, 0.06f, 0.42f);
        if (glowPulse > 0.0f) {
            // The band center follows the pulse out and back: -90 at the window edges and 610 at
            // glowProgress 0.24, so the band crosses the 512-wide box twice.
            float bandCenterX = -90.0f + (700.0f * glowPulse);
            // Transparent at both ends with two tinted stops between, over a 140-unit-wide
            // diagonal running from y 80 to y 448.
            this.fillPaint.setShader(new LinearGradient(bandCenterX - 70.0f, 80.0f, bandCenterX + 70.0f, 448.0f, new int[]{0, Color.argb(58, 255, 246, 198), Color.argb(120, 219, 176, 62), 0}, new float[]{0.0f, 0.34f, 0.52f, 1.0f}, Shader.TileMode.CLAMP));
            // Highlight alpha peaks at 150 when the pulse is 1.
            this.fillPaint.setAlpha(MathKt.roundToInt(glowPulse * 150.0f));
            canvas.save();
            // Clipping to the merged outline keeps the highlight rectangle inside the facets' rest
            // shapes.
            canvas.clipPath(this.logoPath);
            canvas.drawRect(0.0f, 64.0f, 512.0f, 462.0f, this.fillPaint);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 184 dp in pixels, e.g. 506 px at density 2.75. resolveSize keeps it
        // unless the parent's spec is exact or caps it at a smaller size.
        int defaultSize = MathKt.roundToInt(getResources().getDisplayMetrics().density * 184.0f);
        setMeasuredDimension(View.resolveSize(defaultSize, widthMeasureSpec), View.resolveSize(defaultSize, heightMeasureSpec));
    }
}
