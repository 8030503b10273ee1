package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/**
 * The account the server signed in or created.
 */
public class UserInfo extends FlipboardBaseResponse {
    public String userid;
    public String username;
}
