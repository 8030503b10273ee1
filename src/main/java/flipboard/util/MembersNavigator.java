package flipboard.util;

import android.content.Intent;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FlipboardActivity;

/**
 * Opens the screens about the app's members: their accounts.
 */
public final class MembersNavigator {

    /** The account screen, which creates an account, for the given sign-up flow. */
    public static Intent createIntent(FlipboardActivity activity, boolean createAccount, String email, String navFrom) {
        return new Intent(activity, CreateAccountActivity.class)
                .putExtra("create_account", createAccount).putExtra("email", email).putExtra("nav_from", navFrom);
    }
}
