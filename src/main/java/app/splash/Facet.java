/*
 * Value object for one named shape: its Path, a color array, starting offset, rotation and scale,
 * plus a mutable assembly progress and a bounds rectangle. equals, hashCode and toString cover all
 * nine fields, including the two that change after construction.
 */
package app.splash;

import android.graphics.Path;
import android.graphics.RectF;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class Facet {
    /**
     * Final reference to a mutable RectF that starts empty; its contents can change and they take
     * part in equals and hashCode.
     */
    public final RectF bounds;
    /**
     * Starts at 0; because it feeds equals and hashCode, changing it while the Facet sits in a
     * hash-based collection leaves it filed under its old hash.
     */
    public float assemblyProgress;
    public final String name;
    public final Path path;
    public final int[] colors;
    public final float startDx;
    public final float startDy;
    public final float startRotation;
    public final float startScale;

    public Facet(String name, Path path, int[] colors, float startDx, float startDy, float startRotation, float startScale) {
        this.name = name;
        this.path = path;
        this.colors = colors;
        this.startDx = startDx;
        this.startDy = startDy;
        this.startRotation = startRotation;
        this.startScale = startScale;
        this.assemblyProgress = 0.0f;
        this.bounds = new RectF();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Facet)) {
            return false;
        }
        Facet facet = (Facet) obj;
        // Floats are compared with Float.compare, so NaN equals NaN and 0.0f differs from -0.0f;
        // colors goes through Intrinsics.areEqual, which for arrays compares references, not
        // contents.
        return Intrinsics.areEqual(this.name, facet.name) && Intrinsics.areEqual(this.path, facet.path) && Intrinsics.areEqual(this.colors, facet.colors) && Float.compare(this.startDx, facet.startDx) == 0 && Float.compare(this.startDy, facet.startDy) == 0 && Float.compare(this.startRotation, facet.startRotation) == 0 && Float.compare(this.startScale, facet.startScale) == 0 && Float.compare(this.assemblyProgress, facet.assemblyProgress) == 0 && Intrinsics.areEqual(this.bounds, facet.bounds);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, adding bounds last; e.g. a
        // name hash of 2 and path hash of 5 give 2*31 + 5 = 67, which is then multiplied by 31
        // before the colors hash is added. int overflow wraps silently.
        return this.bounds.hashCode() + ((Float.hashCode(this.assemblyProgress) + ((Float.hashCode(this.startScale) + ((Float.hashCode(this.startRotation) + ((Float.hashCode(this.startDy) + ((Float.hashCode(this.startDx) + ((Arrays.hashCode(this.colors) + ((this.path.hashCode() + (this.name.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        String name = this.name;
        Path path = this.path;
        String colorsText = Arrays.toString(this.colors);
        float startDx = this.startDx;
        float startDy = this.startDy;
        float startRotation = this.startRotation;
        float startScale = this.startScale;
        float assemblyProgress = this.assemblyProgress;
        RectF bounds = this.bounds;
        StringBuilder sb = new StringBuilder("Facet(name=");
        sb.append(name);
        sb.append(", path=");
        sb.append(path);
        sb.append(", colors=");
        sb.append(colorsText);
        sb.append(", startDx=");
        sb.append(startDx);
        sb.append(", startDy=");
        sb.append(startDy);
        sb.append(", startRotation=");
        sb.append(startRotation);
        sb.append(", startScale=");
        sb.append(startScale);
        sb.append(", assemblyProgress=");
        sb.append(assemblyProgress);
        sb.append(", bounds=");
        sb.append(bounds);
        sb.append(")");
        return sb.toString();
    }
}
