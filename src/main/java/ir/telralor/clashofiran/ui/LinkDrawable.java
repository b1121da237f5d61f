/*
 * Draws three straight strokes whose ends slide along pairs of precomputed curves as progress
 * moves from 0 to 1. Each Segment pairs two PathMeasurers, one per line end. Each PathMeasurer
 * spans two Paths: the first covers progress 0–0.5 and the second covers 0.5–1. `draw` renders the
 * outer, middle and inner segments in turn, optionally flipped vertically, and the setters change
 * progress, colour, alpha, filter or mirroring and then invalidate. All segments write into the
 * same point arrays and scratch fields, so they have to be computed one after another.
 */
package ir.telralor.clashofiran.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class LinkDrawable extends Drawable {

    /**
     * Scratch storage reused by every Segment. Each `drawSegment` call overwrites the previous
     * segment's points before drawing.
     */
    private final float[] startPoint = {0f, 0f};
    private final float[] endPoint = {0f, 0f};
    private final boolean roundCap;
    /**
     * A fixed square sized from density. It is only reported as the intrinsic size and is never
     * applied to the canvas.
     */
    private final Rect bounds;
    private Segment outerLink;
    private Segment middleLink;
    private Segment innerLink;
    private boolean mirrored;
    private float startRatio;
    private final Paint paint;
    private float progress;
    /**
     * Half the stroke width, in pixels; at density 3 the stroke is 6 px, so the radius is 3.
     */
    private final float radius;
    /**
     * These four fields are scratch values written only by `updateEndpoints`.
     */
    private float deltaX;
    private float deltaY;
    private float endRatio;
    private float distance;

    public LinkDrawable(Resources resources) {
        this(resources, false);
    }

    public LinkDrawable(Resources res, boolean roundCap) {
        this.roundCap = roundCap;

        final float density = res.getDisplayMetrics().density;
        float strokeWidth = 2 * density;
        radius = (strokeWidth / 2);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // The size is truncated to an int; density 2 gives 47 px, and density 1.5 gives 35.25,
        // which becomes 35.
        int size = (int) (23.5f * density);

        bounds = new Rect(0, 0, size, size);
        // Coordinates are in pixels for density 3. The second path of each pair starts where the
        // first ends: 5.042 + 55.49 ≈ 60.531 and 20 − 2.765 = 17.235. That keeps each line end
        // continuous as progress crosses 0.5.
        Path outerLink_1_1 = new Path();
        outerLink_1_1.moveTo(5.042f, 20f);
        outerLink_1_1.rCubicTo(8.125f, -16.317f, 39.753f, -27.851f, 55.49f, -2.765f);
        Path outerLink_1_2 = new Path();
        outerLink_1_2.moveTo(60.531f, 17.235f);
        outerLink_1_2.rCubicTo(11.301f, 18.015f, -3.699f, 46.083f, -23.725f, 43.456f);
        scalePath(outerLink_1_1, density);
        scalePath(outerLink_1_2, density);
        PathMeasurer outerLink_1 = new PathMeasurer(outerLink_1_1, outerLink_1_2);

        // The same hand-off applies here: 64.959 − 22.557 = 42.402 and 20 + 42.699 = 62.699, which
        // is where the absolute `cubicTo` path begins.
        Path outerLink_2_1 = new Path();
        outerLink_2_1.moveTo(64.959f, 20f);
        outerLink_2_1.rCubicTo(4.457f, 16.75f, 1.512f, 37.982f, -22.557f, 42.699f);
        Path outerLink_2_2 = new Path();
        outerLink_2_2.moveTo(42.402f, 62.699f);
        outerLink_2_2.cubicTo(18.333f, 67.418f, 8.807f, 45.646f, 8.807f, 32.823f);
        scalePath(outerLink_2_1, density);
        scalePath(outerLink_2_2, density);
        PathMeasurer outerLink_2 = new PathMeasurer(outerLink_2_1, outerLink_2_2);

        outerLink = new Segment(outerLink_1, outerLink_2);

        // The middle stroke's ends start at y = 35 on the left and right edges, between the outer
        // stroke's y = 20 and the inner stroke's y = 50.
        Path middleLink_1_1 = new Path();
        middleLink_1_1.moveTo(5.042f, 35f);
        middleLink_1_1.cubicTo(5.042f, 20.333f, 18.625f, 6.791f, 35f, 6.791f);
        Path middleLink_1_2 = new Path();
        middleLink_1_2.moveTo(35f, 6.791f);
        middleLink_1_2.rCubicTo(16.083f, 0f, 26.853f, 16.702f, 26.853f, 28.209f);
        scalePath(middleLink_1_1, density);
        scalePath(middleLink_1_2, density);
        PathMeasurer middleLink_1 = new PathMeasurer(middleLink_1_1, middleLink_1_2);

        Path middleLink_2_1 = new Path();
        middleLink_2_1.moveTo(64.959f, 35f);
        middleLink_2_1.rCubicTo(0f, 10.926f, -8.709f, 26.416f, -29.958f, 26.416f);
        Path middleLink_2_2 = new Path();
        middleLink_2_2.moveTo(35f, 61.416f);
        middleLink_2_2.rCubicTo(-7.5f, 0f, -23.946f, -8.211f, -23.946f, -26.416f);
        scalePath(middleLink_2_1, density);
        scalePath(middleLink_2_2, density);
        PathMeasurer middleLink_2 = new PathMeasurer(middleLink_2_1, middleLink_2_2);

        middleLink = new Segment(middleLink_1, middleLink_2);

        // The inner stroke's ends start lowest, at y = 50, and their two curves join at (9.475,
        // 17.346) and (27.598, 62.699).
        Path innerLink_1_1 = new Path();
        innerLink_1_1.moveTo(5.042f, 50f);
        innerLink_1_1.cubicTo(2.5f, 43.312f, 0.013f, 26.546f, 9.475f, 17.346f);
        Path innerLink_1_2 = new Path();
        innerLink_1_2.moveTo(9.475f, 17.346f);
        innerLink_1_2.rCubicTo(9.462f, -9.2f, 24.188f, -10.353f, 27.326f, -8.245f);
        scalePath(innerLink_1_1, density);
        scalePath(innerLink_1_2, density);
        PathMeasurer innerLink_1 = new PathMeasurer(innerLink_1_1, innerLink_1_2);

        Path innerLink_2_1 = new Path();
        innerLink_2_1.moveTo(64.959f, 50f);
        innerLink_2_1.rCubicTo(-7.021f, 10.080f, -20.584f, 19.699f, -37.361f, 12.740f);
        Path innerLink_2_2 = new Path();
        innerLink_2_2.moveTo(27.598f, 62.699f);
        innerLink_2_2.rCubicTo(-15.723f, -6.521f, -18.800f, -23.543f, -18.800f, -25.642f);
        scalePath(innerLink_2_1, density);
        scalePath(innerLink_2_2, density);
        PathMeasurer innerLink_2 = new PathMeasurer(innerLink_2_1, innerLink_2_2);

        innerLink = new Segment(innerLink_1, innerLink_2);


    }

    // Path coordinates are authored for a density of 3; rescale them for any other density
    private static void scalePath(Path path, float density) {
        // The scale is about the origin, so every point shrinks or grows together. At density 2
        // the factor is 2/3, and (60.531, 17.235) becomes about (40.354, 11.49). The transform is
        // skipped at density 3, where it would change nothing.
        if (density != 3f) {
            Matrix matrix = new Matrix();
            matrix.setScale(density / 3f, density / 3f, 0f, 0f);
            path.transform(matrix);
        }
    }

    public void setProgress(float progress) {
        // Only values in [0, 1] are accepted; anything outside throws and leaves the current
        // progress as it was.
        if (progress > 1 || progress < 0) {
            throw new IllegalArgumentException("Value must be between 1 and zero inclusive!");
        }
        this.progress = progress;
        invalidateSelf();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mirrored) {
            canvas.save();
            // Flips vertically about the centre of the intrinsic size, computed by integer
            // division; at density 3 that is 70 / 2 = 35. The save here is paired with the restore
            // below under the same flag.
            canvas.scale(1, -1, getIntrinsicWidth() / 2, getIntrinsicHeight() / 2);
        }

        // The order matters where strokes overlap, because later strokes paint over earlier ones.
        outerLink.drawSegment(canvas);
        middleLink.drawSegment(canvas);
        innerLink.drawSegment(canvas);

        if (mirrored) {
            canvas.restore();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return bounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.width();
    }

    @Override
    public int getOpacity() {
        // The drawable is reported as translucent because it draws only thin strokes and leaves
        // the rest of its bounds untouched.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    private class Segment {
        private final PathMeasurer start;
        private final PathMeasurer end;

        private Segment(PathMeasurer start, PathMeasurer end) {
            this.start = start;
            this.end = end;
        }

        // Pulls both line ends in by half the stroke width, used with round caps
        private void updateEndpoints() {
            // Pulls each end inward by `radius` along the line, so the round cap stops at the
            // sampled point. Example: start (0, 0), end (10, 0), radius 3 gives distance 10,
            // startRatio 0.7 and endRatio 0.3. The new start is 10 − 10 × 0.7 = 3 and the new end
            // is 10 − 10 × 0.3 = 7.
            deltaX = endPoint[0] - startPoint[0];
            deltaY = endPoint[1] - startPoint[1];

            distance = (float) Math.sqrt((deltaX * deltaX + deltaY * deltaY));

            startRatio = (distance - radius) / distance;
            endRatio = radius / distance;

            // Both new ends are computed from the old `endPoint`, so the start must be updated
            // before `endPoint` is overwritten on the next lines.
            startPoint[0] = endPoint[0] - deltaX * startRatio;
            startPoint[1] = endPoint[1] - deltaY * startRatio;

            endPoint[0] = endPoint[0] - deltaX * endRatio;
            endPoint[1] = endPoint[1] - deltaY * endRatio;
        }

        private void drawSegment(Canvas canvas) {

            // Both ends are sampled at the same progress, each along its own curve, so the line
            // stretches and turns as they move.
            start.getPosition(progress, startPoint);
            end.getPosition(progress, endPoint);

            // With butt caps the stroke already ends at the sampled points, so the ends are
            // adjusted only for round caps.
            if (roundCap)
                updateEndpoints();

            canvas.drawLine(startPoint[0], startPoint[1], endPoint[0], endPoint[1], paint);
        }
    }

    private static class PathMeasurer {
        private final float lengthFirst;
        private final float lengthSecond;
        private final PathMeasure measureFirst;
        private final PathMeasure measureSecond;

        private PathMeasurer(Path pathFirst, Path pathSecond) {
            // Paths are measured open (forceClosed false), so each length covers only the drawn
            // curve.
            measureFirst = new PathMeasure(pathFirst, false);
            measureSecond = new PathMeasure(pathSecond, false);

            // Both lengths are read once here, since the paths are not changed after construction.
            lengthFirst = measureFirst.getLength();
            lengthSecond = measureSecond.getLength();
        }

        /**
         * Each half of progress is stretched over one whole path. At 0.25 the end sits halfway
         * along the first path; at 0.75 it sits halfway along the second. At exactly 0.5 the first
         * path's end is used, which coincides with the second path's start.
         */
        private void getPosition(float progress, float[] position) {
            if (progress <= 0.5f) {
                measureFirst.getPosTan(progress * 2 * lengthFirst, position, null);
            } else {
                measureSecond.getPosTan((progress - 0.5f) * 2 * lengthSecond, position, null);
            }
        }
    }

}
