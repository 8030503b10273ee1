/*
 * Builds a centered vertical layout holding one centered TextView, hidden at first. The
 * constructor adds it to the activity's content frame, centered and sized to its content. showIcon
 * puts the icon above the text and makes the overlay visible.
 */
package flipboard.gui;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An icon and a short text shown over an activity's content.
 */
public class StatusOverlay extends LinearLayout {
    public final TextView textView;

    public StatusOverlay(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
        setVisibility(GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows the message on the bar; the same as showIcon. */
    public void showMessage(int iconId, String text) {
        showIcon(iconId, text);
    }

    public void showIcon(int iconId, String text) {
        // A 0 for the other three sides clears any drawables there, and an iconId of 0 clears the
        // top icon as well.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        textView.setText(text);
        setVisibility(VISIBLE);
    }
}
