package flipboard.gui.firstrun;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import flipboard.activities.LoginActivity;

/**
 * The cover's sign-in link, or the tablet cover's sign-in text: opens the sign-in screen.
 */
final class FirstRunView$1 extends ClickableSpan implements View.OnClickListener {
    final FirstRunView firstRunView;
    final Context context;

    FirstRunView$1(FirstRunView firstRunView, Context context) {
        this.firstRunView = firstRunView;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }
}
