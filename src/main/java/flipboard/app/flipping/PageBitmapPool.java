package flipboard.app.flipping;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Page bitmaps for reuse: a released one is handed out again for a page of its size.
 */
public final class PageBitmapPool {
    static final List<PageBitmap> free = new ArrayList<>();

    public static synchronized PageBitmap obtain(int width, int height) {
        for (PageBitmap page : free) {
            if (page.bitmap.getWidth() == width && page.bitmap.getHeight() == height) {
                // Removing inside the loop is sound only because the method returns right after.
                free.remove(page);
                return page;
            }
        }
        // With no free page of that size, a new ARGB_8888 bitmap is made at 4 bytes a pixel; for
        // example, 1080×1920 takes about 8.3 MB.
        return new PageBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public static synchronized void release(PageBitmap page) {
        // A caller must not use a page after releasing it, since obtain may hand it out again.
        free.add(page);
    }
}
