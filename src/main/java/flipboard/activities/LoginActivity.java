/*
 * Sets up the login_screen layout and sends the username and password fields to a LoginRequest
 * when the button is pressed. The answer comes back through SignInCallback, which
 * CreateAccountActivity also reuses for sign-up.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import flipboard.app.R;
import flipboard.gui.MessageToast;
import flipboard.model.UserInfo;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.LoginRequest;

/**
 * Signs a user in with a username and password.
 */
public class LoginActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlipboardManager manager = FlipboardManager.instance;
                // The request gets the service name, the two field values and the login path. The
                // callback keeps this activity so it can finish it or show a warning on it.
                new LoginRequest(manager, manager.user).login("flipboard", text(R.id.login_username), text(R.id.login_password),
                        "/v1/flipboard/login", new SignInCallback(LoginActivity.this));
            }
        });
    }

    String text(int id) {
        // Reads the current text of the EditText with this id; an empty field gives an empty
        // string.
        return ((EditText) findViewById(id)).getText().toString();
    }

    /** Signs in the account the server answers with and closes the screen; else shows why not. */
    static class SignInCallback implements FlapCallback<UserInfo> {
        final FlipboardActivity activity;

        SignInCallback(FlipboardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void notifySuccess(final UserInfo result) {
            // Both outcomes run through FlipboardManager.post instead of directly inside the
            // callback.
            FlipboardManager.instance.post(new Runnable() {
                @Override
                public void run() {
                    FlipboardManager.instance.signIn(result.userid);
                    // FlipboardActivity.onActivityResult checks for RESULT_OK on request 10612,
                    // the code MagazinePickerFragment uses to open this screen, and then builds
                    // the app.
                    activity.setResult(RESULT_OK);
                    activity.finish();
                }
            });
        }

        @Override
        public void notifyFailure(final String message) {
            FlipboardManager.instance.post(new Runnable() {
                @Override
                public void run() {
                    // The server's message is shown as a warning, and the screen stays open for
                    // another try.
                    MessageToast.showWarning(activity, message);
                }
            });
        }
    }
}
