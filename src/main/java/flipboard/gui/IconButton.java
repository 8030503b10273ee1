package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button with text, used for the app's bar buttons.
 */
public class IconButton extends Button {
    /**
     * Only the constructor used when inflating from a layout is declared.
     */
    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
