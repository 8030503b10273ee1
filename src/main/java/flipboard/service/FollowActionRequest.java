package flipboard.service;

import flipboard.model.FLObject;

/**
 * Follows or unfollows a user of the app: the action names the flap method.
 */
public class FollowActionRequest extends FlapRequest {

    FollowActionRequest(Flap flap, User user) {
        super(flap, user);
    }

    /**
     * The action becomes the last segment of the path as given. Returns this so the caller can
     * keep the request.
     */
    FollowActionRequest send(String serviceUserid, String action, FlapCallback<FLObject> callback) {
        start(flap.buildServerUrl("/v1/social/" + action, user, "serviceUserid", serviceUserid, "service", "flipboard"), callback);
        return this;
    }
}
