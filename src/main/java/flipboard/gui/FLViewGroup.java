package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Measuring help for the app's layouts.
 */
public final class FLViewGroup {

    /** The measured width of the view with its left and right margins. */
    public static int getMeasuredWidthWithMargins(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = view.getMeasuredWidth();
        // Without margin params only the measured width counts; for example, 100 wide with margins
        // 8 and 12 gives 120.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            width += ((ViewGroup.MarginLayoutParams) params).leftMargin + ((ViewGroup.MarginLayoutParams) params).rightMargin;
        }
        return width;
    }
}
