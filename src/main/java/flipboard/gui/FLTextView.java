/*
 * A TextView that can be built only with an AttributeSet, as layout inflation supplies.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view.
 */
public class FLTextView extends TextView {
    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
