/*
 * View and keyboard helpers for shaking a view, finding an activity behind a context, setting
 * backgrounds and hiding the soft keyboard.
 */
package flipboard.toolbox;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard and view helpers.
 */
public final class KeyboardHelper {

    /** A short side-to-side shake of the view, telling that its input was refused. */
    public static Animator shakeAnimator(View view) {
        // The offsets shrink from 20 to 6 pixels and end at 0, so over 400 ms the view returns to
        // where it started.
        return ObjectAnimator.ofFloat(view, "translationX", 0, 20, -20, 15, -15, 6, -6, 0).setDuration(400);
    }

    /** The activity behind the context, or null. */
    public static Activity getActivity(Context context) {
        // Unwraps one base context at a time until it reaches an Activity or a context that is not
        // a wrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void hideKeyboard(Activity activity) {
        // With no activity or no focused view, nothing is done, since hiding needs the focused
        // view's window token.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
