/*
 * Calls sectionList with the given service's id and hands the raw reply to the callback.
 */
package flipboard.service;

import flipboard.model.ConfigService;

/**
 * Fetches the sections a service offers.
 */
public class ConfigRequest extends FlapRequest {

    ConfigRequest(Flap flap, User user) {
        super(flap, user);
    }

    ConfigRequest fetch(ConfigService service, ConfigCallback callback) {
        start(flap.buildServerUrl("/v1/social/sectionList", user, "service", service.id), callback);
        return this;
    }
}
