package flipboard.util;

import android.content.Intent;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.MembersActivity;

/**
 * Opens the screens about the app's members: their accounts.
 */
public final class MembersNavigator {

    /** Opens the screen that lists the members of the magazine section. */
    public static void showMembers(FlipboardActivity activity, String sectionId, String navFrom) {
        // The section id travels as "sectionid", and navFrom as "nav_from", the same key
        // createIntent uses.
        activity.startActivity(new Intent(activity, MembersActivity.class).putExtra("sectionid", sectionId).putExtra("nav_from", navFrom));
    }

    /** The account screen, which creates an account, for the given sign-up flow. */
    public static Intent createIntent(FlipboardActivity activity, boolean createAccount, String email, String navFrom) {
        // The three values go in as extras unchanged; a null email is stored as a null extra.
        return new Intent(activity, CreateAccountActivity.class)
                .putExtra("create_account", createAccount).putExtra("email", email).putExtra("nav_from", navFrom);
    }
}
