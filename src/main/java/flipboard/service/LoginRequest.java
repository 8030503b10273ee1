package flipboard.service;

import flipboard.model.UserInfo;

/**
 * Signs a user in, with a service token or a name and password.
 */
public class LoginRequest extends FlapRequest {

    public LoginRequest(Flap flap, User user) {
        super(flap, user);
    }

    /**
     * The path chooses the login method. The reply is read as UserInfo before the callback sees
     * it.
     */
    public LoginRequest login(String service, String token, String password, String path, FlapCallback<UserInfo> callback) {
        start(flap.buildServerUrl(path, user, "service", service, "token", token, "password", password), as(UserInfo.class, callback));
        return this;
    }
}
