/*
 * The caller fills the fields first. start then sends them with the user to createAccount on the
 * executor, and the JSON reply reaches the callback as a UserInfo.
 */
package flipboard.service;

import flipboard.model.UserInfo;

/**
 * Creates an account on the server.
 */
public class AccountCreator extends FlapRequest {
    AccountCallback callback;
    String email;
    String username;
    String password;
    String firstname;
    String service;

    AccountCreator(Flap flap, User user) {
        super(flap, user);
    }

    void start() {
        start(flap.buildServerUrl("/v1/flipboard/createAccount", user, "email", email, "username", username,
                "password", password, "realName", firstname, "service", service), as(UserInfo.class, callback));
    }
}
