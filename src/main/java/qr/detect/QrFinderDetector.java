package qr.detect;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.common.detector.MathUtils;
import barcode.Cell;
import com.google.zxing.NotFoundException;

/**
 * Grows a box outward from a seed rectangle until it encloses a dark region, then returns four
 * points near its corners. Throws NotFoundException when the box leaves the image or a corner has
 * no dark pixel.
 */
public final class QrFinderDetector {
    public final BitMatrix image;
    public final int height;
    public final int width;

    public final int bottom;
    public final int top;
    public final int right;
    public final int left;

    public QrFinderDetector(BitMatrix image) throws NotFoundException {
        // The default seed is a 10-pixel box centred on the image.
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    public QrFinderDetector(BitMatrix image, int initSize, int x, int y) throws NotFoundException {
        this.image = image;
        this.height = image.getHeight();
        this.width = image.getWidth();

        // Integer halving: with initSize 10, halfSize is 5, so x = 100 gives left 95 and right
        // 105. An odd initSize loses one pixel.
        int halfSize = initSize / 2;
        this.left = x - halfSize;
        this.right = x + halfSize;
        this.top = y - halfSize;
        this.bottom = y + halfSize;

        // The seed box must lie wholly inside the image. Otherwise the edge scans would read
        // outside the matrix.
        if (this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    // horizontal true walks a row (x varies), false walks a column (y varies)
    public final boolean hasDarkRun(int from, int to, int constant, boolean horizontal) {
        if (horizontal) {
            for (int i = from; i <= to; i++) {
                if (this.image.get(i, constant)) {
                    return true;
                }
            }
        } else {
            for (int i = from; i <= to; i++) {
                if (this.image.get(constant, i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Samples `length` points from (x1,y1) toward (x2,y2) and returns the first dark pixel, or
     * null. The end point itself is never sampled. For example, a distance of 4.2 rounds to 4
     * steps of a quarter of the delta each. If the distance rounds to 0, the loop does not run and
     * the result is null.
     */
    public final Cell findEdgePoint(float x1, float y1, float x2, float y2) {
        float dist = MathUtils.distance(x1, y1, x2, y2);
        int length = MathUtils.round(dist);

        float xStep = (x2 - x1) / length;
        float yStep = (y2 - y1) / length;

        for (int i = 0; i < length; i++) {
            int x = MathUtils.round(x1 + i * xStep);
            int y = MathUtils.round(y1 + i * yStep);

            if (this.image.get(x, y)) {
                return new Cell(x, y);
            }
        }
        return null;
    }

    // Grows the box until every border line is free of dark pixels, then looks for a corner point on each diagonal.
    public final Cell[] findCorners() throws NotFoundException {
        int left_new = this.left;
        int right_new = this.right;
        int top_new = this.top;
        int bottom_new = this.bottom;

        boolean allDarkLines = true;
        boolean sizeExceeded = false;

        boolean rightDark = false;
        boolean bottomDark = false;
        boolean leftDark = false;
        boolean topDark = false;

        // Passes repeat until a full round of all four sides finds no dark pixel on any border
        // line.
        while (allDarkLines) {
            allDarkLines = false;

            boolean borderLine = true;
            // Each side keeps moving outward over blank lines until it has met dark pixels once.
            // After that it stops at the first blank line.
            while ((borderLine || !rightDark) && right_new < width) {
                borderLine = hasDarkRun(top_new, bottom_new, right_new, false);
                if (borderLine) {
                    right_new += 1;
                    allDarkLines = true;
                    rightDark = true;
                } else if (!rightDark) {
                    right_new += 1;
                }
            }

            // Reaching the image edge means the region touches the border, so the search fails
            // below.
            if (right_new >= width) {
                sizeExceeded = true;
                break;
            }

            borderLine = true;
            while ((borderLine || !bottomDark) && bottom_new < height) {
                borderLine = hasDarkRun(left_new, right_new, bottom_new, true);
                if (borderLine) {
                    bottom_new += 1;
                    allDarkLines = true;
                    bottomDark = true;
                } else if (!bottomDark) {
                    bottom_new += 1;
                }
            }

            if (bottom_new >= height) {
                sizeExceeded = true;
                break;
            }

            borderLine = true;
            while ((borderLine || !leftDark) && left_new >= 0) {
                borderLine = hasDarkRun(top_new, bottom_new, left_new, false);
                if (borderLine) {
                    left_new -= 1;
                    allDarkLines = true;
                    leftDark = true;
                } else if (!leftDark) {
                    left_new -= 1;
                }
            }

            if (left_new < 0) {
                sizeExceeded = true;
                break;
            }

            borderLine = true;
            while ((borderLine || !topDark) && top_new >= 0) {
                borderLine = hasDarkRun(left_new, right_new, top_new, true);
                if (borderLine) {
                    top_new -= 1;
                    topDark = true;
                    allDarkLines = true;
                } else if (!topDark) {
                    top_new -= 1;
                }
            }

            if (top_new < 0) {
                sizeExceeded = true;
                break;
            }
        }

        if (sizeExceeded) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The box width bounds the diagonal length tried for all four corners.
        int maxSize = right_new - left_new;

        Cell topLeft = null;
        Cell bottomLeft = null;
        Cell topRight = null;
        Cell bottomRight = null;

        // Each corner search tries diagonal segments of growing length i next to one box corner.
        // The first dark pixel hit is kept, and the search fails once i reaches maxSize.
        int i = 1;
        while (true) {
            if (topLeft != null || i >= maxSize) break;
            topLeft = this.findEdgePoint(left_new, bottom_new - i, left_new + i, bottom_new);
            i++;
        }

        if (topLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        i = 1;
        while (true) {
            if (bottomLeft != null || i >= maxSize) break;
            bottomLeft = this.findEdgePoint(left_new, top_new + i, left_new + i, top_new);
            i++;
        }

        if (bottomLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        i = 1;
        while (true) {
            if (topRight != null || i >= maxSize) break;
            topRight = this.findEdgePoint(right_new, top_new + i, right_new - i, top_new);
            i++;
        }

        if (topRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        i = 1;
        while (true) {
            if (bottomRight != null || i >= maxSize) break;
            bottomRight = this.findEdgePoint(right_new, bottom_new - i, right_new - i, bottom_new);
            i++;
        }

        if (bottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        float bottomRightX = bottomRight.getX();
        float topLeftX = topLeft.getX();
        float topRightX = topRight.getX();
        float bottomLeftX = bottomLeft.getX();

        float bottomRightY = bottomRight.getY();
        float topLeftY = topLeft.getY();
        float topRightY = topRight.getY();
        float bottomLeftY = bottomLeft.getY();

        // Each point is nudged by one pixel. The signs depend on whether bottomRight lies left of
        // the image centre.
        if (bottomRightX < (this.width / 2.0F)) {
            return new Cell[]{
                    new Cell(bottomLeftX - 1, bottomLeftY + 1),
                    new Cell(topLeftX + 1, topLeftY + 1),
                    new Cell(topRightX - 1, topRightY - 1),
                    new Cell(bottomRightX + 1, bottomRightY - 1)
            };
        }

        return new Cell[]{
                new Cell(bottomLeftX + 1, bottomLeftY + 1),
                new Cell(topLeftX + 1, topLeftY - 1),
                new Cell(topRightX - 1, topRightY + 1),
                new Cell(bottomRightX - 1, bottomRightY - 1),
        };
    }
}
