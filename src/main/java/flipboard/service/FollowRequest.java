package flipboard.service;

/**
 * Fetches the subsections of a service's section through the service's subsection method.
 */
public class FollowRequest extends FlapRequest {

    FollowRequest(Flap flap, User user) {
        super(flap, user);
    }

    /**
     * The method name becomes the last segment of the path, and the section id is sent as the
     * sectionid parameter.
     */
    void fetch(String methodName, String sectionId, ConfigCallback callback) {
        start(flap.buildServerUrl("/v1/social/" + methodName, user, "sectionid", sectionId), callback);
    }
}
