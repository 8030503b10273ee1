package flipboard.service;

/**
 * A user of the app; uid "0" is the anonymous user.
 */
public class User {
    public final String uid;

    public User(String uid) {
        this.uid = uid;
    }
}
