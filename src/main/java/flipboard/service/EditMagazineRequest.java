/*
 * Sends magazine edits through the curator editMagazine method, pairing each argument with its
 * parameter name. magazineTarget goes out as target, and the visibility enum and the boolean are
 * passed to the URL builder unchanged.
 */
package flipboard.service;

/**
 * Saves a magazine's title, description, visibility and invite setting on the server.
 */
public class EditMagazineRequest extends CuratorRequest {

    public EditMagazineRequest(FlipboardManager manager, User user) {
        super(manager, user);
    }

    public void submit(String magazineTarget, Section.MagazineVisibility visibility, String title, String description,
                       String category, boolean contributorsCanInviteOthers, FlapCallback callback) {
        send("editMagazine", callback, "target", magazineTarget, "magazineVisibility", visibility, "title", title,
                "description", description, "category", category, "magazineContributorsCanInviteOthers", contributorsCanInviteOthers);
    }
}
