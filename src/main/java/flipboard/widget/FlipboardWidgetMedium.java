/*
 * Supplies the medium layout and tags its launch intents with type "medium" for FlipboardWidget.
 */
package flipboard.widget;

import flipboard.app.R;

/**
 * The medium home-screen widget.
 */
public class FlipboardWidgetMedium extends FlipboardWidget {
    @Override
    int getLayout() {
        return R.layout.widget_medium;
    }

    @Override
    String getType() {
        return "medium";
    }
}
