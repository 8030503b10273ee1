package flipboard.gui.section;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import flipboard.app.R;

/**
 * The app's text and section styles.
 */
public final class SectionStyles {

    /** Shows the links in the text in the link colour, and makes them tappable. */
    public static void applyLinkStyle(TextView view) {
        view.setLinkTextColor(view.getResources().getColor(R.color.link_blue));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
