/*
 * The message and optional section are fixed at construction. send adds the service, target user,
 * links and URL, and includes the section's remoteid only when a section was given.
 */
package flipboard.service;

import java.util.List;

/**
 * Posts a status, to a service or into a section.
 */
public class ComposeRequest extends FlapRequest {
    final String message;
    final Section section;

    ComposeRequest(Flap flap, User user, String message, Section section) {
        super(flap, user);
        this.message = message;
        this.section = section;
    }

    /**
     * The raw FLObject reply goes to the callback unconverted.
     */
    void send(String service, String serviceUserid, List<String> pins, String sourceURL, ComposeCallback callback) {
        start(flap.buildServerUrl("/v1/social/compose", user, "message", message, "service", service, "target", serviceUserid,
                "link", pins, "url", sourceURL, "sectionid", section == null ? null : section.meta.remoteid), callback);
    }
}
