package flipboard.app.flipping;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A page drawn into a bitmap, taken from the PageBitmapPool.
 */
public class PageBitmap {
    public final Bitmap bitmap;
    public final int width;

    PageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Width is read once; the bitmap reference never changes.
        width = bitmap.getWidth();
    }

    /** A copy of the page, transformed by the matrix when one is given. */
    public Bitmap toBitmap(Matrix matrix) {
        // Covers the whole page. With filtering on, a scaled or rotated copy is smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
