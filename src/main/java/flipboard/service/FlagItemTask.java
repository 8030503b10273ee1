/*
 * Calls flagItem with the section id, the social id as oid, the action as type, and the URL and
 * comment. The raw reply goes to the callback.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Reports an item to the server.
 */
public class FlagItemTask extends FlapRequest {

    FlagItemTask(Flap flap, User user) {
        super(flap, user);
    }

    void flag(String sectionId, String socialId, String action, String url, String comment, FlapCallback<FLObject> callback) {
        start(flap.buildServerUrl("/v1/social/flagItem", user, "section", sectionId, "oid", socialId, "type", action,
                "url", url, "comment", comment), callback);
    }
}
