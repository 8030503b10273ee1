package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/**
 * The account the server signed in or created.
 */
public class UserInfo extends FlipboardBaseResponse {
    /**
     * Also carries the base response's success flag and error message.
     */
    public String userid;
    public String username;
    /** What the server keeps of the user, asked for with states=user. */
    public UserState state;
}
