package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the app's list rows.
 */
public class FLTextView2 extends TextView {
    /**
     * Only the constructor used when inflating from a layout is declared.
     */
    public FLTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
