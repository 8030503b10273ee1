/*
 * Tints drawables with a single color.
 */
package flipboard.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableUtil {

    public static void tint(Drawable drawable, int color) {
        // mutate keeps the tint off drawables that share state.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
