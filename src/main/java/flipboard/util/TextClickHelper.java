package flipboard.util;

import android.content.Intent;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LoginActivity;

/**
 * Where the app's clickable texts lead.
 */
public final class TextClickHelper {

    /** Opens the sign-in screen. */
    public static void launch(FlipboardActivity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** Makes the annotated part of the view's text (the string's <annotation>) tappable. */
    public static void applySpan(TextView view, ClickableSpan span) {
        // The text is copied into a SpannableString so spans can be added; the annotations come
        // from the string resource.
        SpannableString text = new SpannableString(view.getText());
        // Every annotation gets the same span object. Text without annotations gets no tappable
        // part.
        for (Annotation annotation : text.getSpans(0, text.length(), Annotation.class)) {
            text.setSpan(span, text.getSpanStart(annotation), text.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
