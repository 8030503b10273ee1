/*
 * Reuses LoginActivity's screen for sign-up. After the parent builds the layout, it shows the
 * email field and points the login button at account creation instead of sign-in. It also shows a
 * switch button that hands control back to the caller.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.service.AccountCallback;
import flipboard.service.FlipboardManager;

/**
 * The account screen: creates an account, or sends the user to sign in instead (result 101).
 */
public class CreateAccountActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.login_email).setVisibility(View.VISIBLE);
        // This listener replaces the one LoginActivity.onCreate set, so the button creates an
        // account instead of logging in.
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlipboardManager manager = FlipboardManager.instance;
                manager.createAccount(manager.user, text(R.id.login_email), text(R.id.login_username), text(R.id.login_password),
                        null, null, new AccountSignInCallback(CreateAccountActivity.this));
            }
        });
        findViewById(R.id.login_switch_button).setVisibility(View.VISIBLE);
        findViewById(R.id.login_switch_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MagazinePickerFragment.onActivityResult checks for RESULT_CANCELED with "result"
                // 101 and then opens LoginActivity instead.
                setResult(RESULT_CANCELED, new Intent().putExtra("result", 101));
                finish();
            }
        });
    }

    /**
     * This callback is passed to createAccount and reuses SignInCallback's handling. On success it
     * signs in and finishes with RESULT_OK; on failure it shows a warning toast.
     */
    static class AccountSignInCallback extends SignInCallback implements AccountCallback {
        AccountSignInCallback(FlipboardActivity activity) {
            super(activity);
        }
    }
}
