/*
 * Supplies the small layout and tags its launch intents with type "small" for FlipboardWidget.
 */
package flipboard.widget;

import flipboard.app.R;

/**
 * The small home-screen widget.
 */
public class FlipboardWidgetSmall extends FlipboardWidget {
    @Override
    int getLayout() {
        return R.layout.widget_small;
    }

    @Override
    String getType() {
        return "small";
    }
}
