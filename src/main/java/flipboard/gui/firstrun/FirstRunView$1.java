package flipboard.gui.firstrun;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import flipboard.activities.LoginActivity;

/**
 * The cover's sign-in link: opens the sign-in screen.
 */
final class FirstRunView$1 extends ClickableSpan {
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
