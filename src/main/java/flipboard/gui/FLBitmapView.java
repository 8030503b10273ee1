package flipboard.gui;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a bitmap; loaded once it has one.
 */
public class FLBitmapView extends ImageView {
    /**
     * Set by whoever gives the view its bitmap; nothing in this class changes it.
     */
    public boolean loaded;

    public FLBitmapView(Context context) {
        super(context);
    }
}
