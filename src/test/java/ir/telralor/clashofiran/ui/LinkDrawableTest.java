/*
 * Renders LinkDrawable at its intrinsic size into a bitmap and counts the pixels with non-zero
 * alpha; more than 20 painted pixels show that the indicator draws inside its bounds. The NATIVE
 * graphics mode is needed because Robolectric's legacy mode does not rasterise drawing into
 * bitmaps.
 */
package ir.telralor.clashofiran.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkDrawableTest {

    @Test
    public void indicatorDrawsInsideItsBoundsAtTheDefaultDensity() {
        LinkDrawable drawable = new LinkDrawable(RuntimeEnvironment.getApplication().getResources());
        // Bitmap.createBitmap throws for a zero width or height, so the drawable's intrinsic size
        // must be positive.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        int painted = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                painted += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue(painted > 20);
    }
}
